/*
 * Handles a pause request's outcome; success is silent, while a failure is logged and passed to
 * the listener as an error.
 */
package com.ixletor.vstb7.cast.internal

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.ixletor.vstb7.error.Error

internal class PauseResultCallback(
    private val adapter: CastPlayerAdapter
) : ResultCallback<RemoteMediaClient.MediaChannelResult> {

    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (!result.status.isSuccess) {
            adapter.logRemoteMediaClientCallStatus(result)

            // A missing status message falls back to a fixed text naming the call.
            adapter.listener.onError(
                Error.create(
                    result.status.statusCode,
                    result.status.statusMessage ?: "pause call failed"
                )
            )
        }
    }
}
