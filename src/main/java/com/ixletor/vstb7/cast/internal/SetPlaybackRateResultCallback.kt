/*
 * Handles a playback rate request's outcome; nothing happens on success, while a failure is logged
 * and reported to the listener as an error.
 */
package com.ixletor.vstb7.cast.internal

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.ixletor.vstb7.error.Error

internal class SetPlaybackRateResultCallback(
    private val adapter: CastPlayerAdapter
) : ResultCallback<RemoteMediaClient.MediaChannelResult> {

    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (!result.status.isSuccess) {
            adapter.logRemoteMediaClientCallStatus(result)

            // The status code is kept as the error code; a missing message gets a fixed text.
            adapter.listener.onError(
                Error.create(
                    result.status.statusCode,
                    result.status.statusMessage ?: "setPlaybackRate call failed"
                )
            )
        }
    }
}
