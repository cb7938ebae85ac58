/*
 * Handles a play request's outcome, reporting event 103 on success. On failure it logs the status
 * and sends the listener an error with the status code and message.
 */
package com.ixletor.vstb7.cast.internal

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.PlayerAdapter

internal class PlayResultCallback(
    private val adapter: CastPlayerAdapter
) : ResultCallback<RemoteMediaClient.MediaChannelResult> {

    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (result.status.isSuccess) {
            adapter.listener.onEvent(PlayerAdapter.EV_PLAYBACK_RENDER_START)
        } else {
            adapter.logRemoteMediaClientCallStatus(result)

            adapter.listener.onError(
                Error.create(
                    result.status.statusCode,
                    result.status.statusMessage ?: "play call failed"
                )
            )
        }
    }
}
