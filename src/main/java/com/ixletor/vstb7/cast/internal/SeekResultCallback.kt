/*
 * Handles a seek request's outcome, reporting event 108 on success; a failure is logged and sent
 * to the listener as an error carrying the status code and message.
 */
package com.ixletor.vstb7.cast.internal

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.PlayerAdapter

internal class SeekResultCallback(
    private val adapter: CastPlayerAdapter
) : ResultCallback<RemoteMediaClient.MediaChannelResult> {

    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (result.status.isSuccess) {
            adapter.listener.onEvent(PlayerAdapter.EV_PLAYBACK_SEEK_START)
        } else {
            adapter.logRemoteMediaClientCallStatus(result)

            adapter.listener.onError(
                Error.create(
                    result.status.statusCode,
                    result.status.statusMessage ?: "seek call failed"
                )
            )
        }
    }
}
