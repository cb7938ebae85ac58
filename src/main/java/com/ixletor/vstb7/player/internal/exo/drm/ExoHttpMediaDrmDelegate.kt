/*
 * Answers ExoPlayer's DRM key requests by passing each one to the app's DRMDelegate and blocking
 * the calling thread until the delegate's callback delivers license bytes or an error. An error is
 * rethrown, and an empty response falls back to a plain HTTP license request through
 * HttpMediaDrmCallback against defaultLicenseUrl. Provisioning requests skip the delegate and go
 * straight to that HTTP callback.
 */
package com.ixletor.vstb7.player.internal.exo.drm

import androidx.media3.common.C
import androidx.media3.common.util.ConditionVariable
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException

import com.ixletor.vstb7.error.ExceptionalError
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.drm.DRMKeyRequest
import com.ixletor.vstb7.player.internal.exo.error.ErrorfulException

import java.util.UUID

internal class ExoHttpMediaDrmDelegate(
    private val contentUrl: String,
    private val defaultLicenseUrl: String,
    dataSourceFactory: HttpDataSource.Factory,
    private val drmRequestDelegate: DRMDelegate,
    private val listener: PlayerAdapter.Listener? = null,
    private val httpMediaDrmCallback: HttpMediaDrmCallback = HttpMediaDrmCallback(
        defaultLicenseUrl,
        dataSourceFactory
    )
) : MediaDrmCallback {

    /**
     * Closed before each delegate call and opened by its callback; block() returns only while it
     * is open.
     */
    private val conditionVariable = ConditionVariable()

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {

        var keyResponse: ByteArray = byteArrayOf()
        var keyError: Any? = null

        // Closing first makes block() wait for this request's callback; if the delegate answers
        // synchronously, the open has already happened and block() returns at once.
        conditionVariable.close()
        drmRequestDelegate.onKeyResponseRequired(
            contentUrl,
            request.toDRMKeyRequest(uuid)
        ) { licenseData, error ->
            keyResponse = licenseData ?: byteArrayOf()
            keyError = error
            conditionVariable.open()
        }
        // Waits until the delegate has delivered a license response or an error
        conditionVariable.block()

        // An error wins over any license data returned alongside it.
        if (keyError != null) {
            if (keyError is ExceptionalError) {
                (keyError as ExceptionalError).run {
                    val error = internalException
                    // A MediaDrmCallbackException wrapped in an ExceptionalError is rethrown
                    // unchanged, so ExoPlayer receives its own exception type.
                    if (error is MediaDrmCallbackException) {
                        throw error
                    }
                }
            }

            (keyError as com.ixletor.vstb7.error.Error).run {
                // The listener is told only when the error carries an internalError;
                // ErrorfulException is thrown in both cases.
                internalError?.let {
                    listener?.onError(this)
                }
                throw ErrorfulException(this)
            }
        }

        // Empty bytes, including a null licenseData mapped to empty in the callback, mean the
        // delegate gave no license, so the default HTTP request runs.
        if (keyResponse.isEmpty()) {
            val exoKeyRequest = httpMediaDrmCallback.executeKeyRequest(uuid, request)
            return exoKeyRequest
        }
        return keyResponse
    }

    /**
     * Builds the delegate's request with the request's data, a scheme-specific header set and a
     * license URL.
     */
    private fun ExoMediaDrm.KeyRequest.toDRMKeyRequest(uuid: UUID): DRMKeyRequest {

        val headers = mutableMapOf<String, String>()
        // PlayReady gets text/xml, ClearKey gets JSON, and any other scheme such as Widevine gets
        // application/octet-stream.
        headers["Content-Type"] = when (uuid) {
            C.PLAYREADY_UUID -> "text/xml"
            C.CLEARKEY_UUID -> "application/json"
            else -> "application/octet-stream"
        }

        // Only PlayReady requests also carry a SOAPAction header.
        if (uuid == C.PLAYREADY_UUID) {
            headers["SOAPAction"] = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense"
        }

        // Uses the URL carried in the request unless it is empty, in which case defaultLicenseUrl
        // is used.
        return DRMKeyRequest(
            defaultLicenseURL = this.licenseServerUrl.ifEmpty { defaultLicenseUrl },
            data = this.data,
            headers = headers
        )
    }

    @Throws(MediaDrmCallbackException::class)
    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        return httpMediaDrmCallback.executeProvisionRequest(uuid, request)
    }
}
