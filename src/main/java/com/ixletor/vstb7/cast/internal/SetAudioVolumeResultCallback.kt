/*
 * Handles the outcome of a volume or mute request; success is silent, and a failure is logged and
 * turned into a listener error with the status code.
 */
package com.ixletor.vstb7.cast.internal

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.ixletor.vstb7.error.Error

internal class SetAudioVolumeResultCallback(
    private val adapter: CastPlayerAdapter
) : ResultCallback<RemoteMediaClient.MediaChannelResult> {

    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (!result.status.isSuccess) {
            adapter.logRemoteMediaClientCallStatus(result)

            // Without a status message the error text names the call instead.
            adapter.listener.onError(
                Error.create(
                    result.status.statusCode,
                    result.status.statusMessage ?: "setAudioVolume call failed"
                )
            )
        }
    }
}
