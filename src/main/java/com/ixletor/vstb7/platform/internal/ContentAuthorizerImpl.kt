/*
 * Caches one device registration token in memory and uses its secret to sign content
 * authorization, partner authorization and licence refresh requests. Each of those three calls
 * goes through withDeviceToken, which calls ensureDeviceRegistration first. That method returns
 * the cached token while its expireInSeconds has not elapsed since registration, measured on the
 * elapsed-realtime clock, and registers again otherwise. A registration failure is logged and
 * returned, and no content service is called. invalidateDeviceToken clears the cache, so the next
 * call registers again.
 */
package com.ixletor.vstb7.platform.internal

import android.os.SystemClock
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.jwt.HMACAlgorithm
import com.ixletor.vstb7.platform.ClientRegistrationService
import com.ixletor.vstb7.platform.ContentAuthorizationService
import com.ixletor.vstb7.platform.ContentAuthorizer
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.platform.model.ClientRegistrationToken
import com.ixletor.vstb7.platform.model.ContentAuthorizationRequest
import com.ixletor.vstb7.platform.model.ContentAuthorizationToken
import com.ixletor.vstb7.platform.model.LicenseRefreshAsset
import com.ixletor.vstb7.platform.model.LicenseRefreshRequest
import com.ixletor.vstb7.platform.model.LicenseRefreshResponse
import com.ixletor.vstb7.platform.model.PartnerAuthorizationData
import com.ixletor.vstb7.platform.model.PartnerContentAuthorizationRequest
import com.ixletor.vstb7.platform.model.PartnerPlatformAsset
import com.ixletor.vstb7.platform.model.PlatformAsset
import java.util.concurrent.TimeUnit

/**
 * Registers the device once and keeps its token until it expires or is invalidated. Every content
 * call is signed with the token's secret (an HS256 device JWS valid for the token's expiry).
 */
internal class ContentAuthorizerImpl(
    private val clientRegistrationService: ClientRegistrationService,
    private val contentAuthorizationService: ContentAuthorizationService,
    private val platformClient: PlatformClient,
    private val platformProxyClient: PlatformClient?
) : ContentAuthorizer {

    /**
     * Volatile, so a token set or cleared on one thread is seen by others; registrationRealTime is
     * written just before it in the same success branch.
     */
    @Volatile
    private var clientRegistrationToken: ClientRegistrationToken? = null
    /**
     * Elapsed-realtime ms of the last successful registration. It stays 0 until then, but the
     * token is null in that state, so the expiry check does not read it.
     */
    private var registrationRealTime: Long = 0L

    override suspend fun ensureDeviceRegistration(): Result<ClientRegistrationToken, Error> {
        clientRegistrationToken?.takeIf {
            // With expireInSeconds 3600 and registration at 10_000 ms, the token is reused below
            // 3_610_000 ms; at exactly that time the difference equals the limit and a new
            // registration runs.
            SystemClock.elapsedRealtime() - registrationRealTime < TimeUnit.SECONDS.toMillis(it.expireInSeconds)
        }?.let { return Result.Success(it) }
        val result = clientRegistrationService.registerClient(platformClient, platformProxyClient)
        when (result) {
            is Result.Success -> {
                // The time is taken after the call returns, so the lifetime is counted from when
                // the answer arrived, not from when the request was sent.
                registrationRealTime = SystemClock.elapsedRealtime()
                clientRegistrationToken = result.value
            }
            is Result.Failure -> logger.error(DeviceRegistrationFailureMessage(result))
        }
        // Success and failure are both handed back unchanged, so callers see the registration
        // error itself.
        return result
    }

    /**
     * Builds the request from the client, the proxy client (set only when present) and the asset,
     * calls supportedCodec() on the builder, then sends it with an HMAC signer from the token's
     * secret and the token's expiry.
     */
    override suspend fun authorizePlayback(
        platformAsset: PlatformAsset,
        headers: Map<String, String>?
    ): Result<ContentAuthorizationToken, Error> = withDeviceToken { token ->
        val request = ContentAuthorizationRequest.Builder()
            .platformClient(platformClient)
            .apply { platformProxyClient?.let { platformProxyClient(it) } }
            .platformAsset(platformAsset)
            .supportedCodec()
            .build()
        contentAuthorizationService.authorize(request, headers, token.signingAlgorithm(), token.expireInSeconds)
    }

    /**
     * Partner requests carry only the device type and id plus the asset's media id, consumption
     * type and catalog type; the proxy client is not used here.
     */
    override suspend fun authorizePartnerPlayback(
        partnerPlatformAsset: PartnerPlatformAsset,
        headers: Map<String, String>?
    ): Result<PartnerAuthorizationData, Error> = withDeviceToken { token ->
        val request = PartnerContentAuthorizationRequest.Builder()
            .deviceType(platformClient.type)
            .deviceID(platformClient.id)
            .contentID(partnerPlatformAsset.mediaID)
            .consumptionType(partnerPlatformAsset.consumptionType)
            .catalogType(partnerPlatformAsset.catalogType)
            .build()
        contentAuthorizationService.authorizePartner(request, headers, token.signingAlgorithm(), token.expireInSeconds)
    }

    /**
     * Copies the asset's fields next to the device type and id; drmLicenseRetryCount is not part
     * of the request.
     */
    override suspend fun licenseRefresh(
        licenseRefreshAsset: LicenseRefreshAsset,
        headers: Map<String, String>?
    ): Result<LicenseRefreshResponse, Error> = withDeviceToken { token ->
        val request = LicenseRefreshRequest(
            deviceName = platformClient.type,
            deviceId = platformClient.id,
            contentId = licenseRefreshAsset.contentId,
            drm = licenseRefreshAsset.drm,
            delivery = licenseRefreshAsset.delivery,
            licenseUrl = licenseRefreshAsset.licenseUrl,
            licenseRefreshToken = licenseRefreshAsset.licenseRefreshToken
        )
        contentAuthorizationService.refreshLicense(request, headers, token.signingAlgorithm(), token.expireInSeconds)
    }

    /**
     * Only the token is cleared and registrationRealTime is left as it is; a null token alone
     * forces registration on the next call.
     */
    override fun invalidateDeviceToken() {
        clientRegistrationToken = null
    }

    /**
     * Builds a new HMACAlgorithm on each call, keyed with the UTF-8 bytes of jwaSecret.
     */
    private fun ClientRegistrationToken.signingAlgorithm() = HMACAlgorithm(jwaSecret.toByteArray(Charsets.UTF_8))

    /**
     * Runs block only with a valid token. On registration failure the same error is rewrapped as a
     * Failure of the caller's result type, and block is not called.
     */
    private suspend fun <T> withDeviceToken(
        block: suspend (ClientRegistrationToken) -> Result<T, Error>
    ): Result<T, Error> = when (val registration = ensureDeviceRegistration()) {
        is Result.Success -> block(registration.value)
        is Result.Failure -> Result.Failure(registration.value)
    }
}
