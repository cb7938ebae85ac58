/*
 * Handles the status request sent after a stop completes, reporting event 101 on success and an
 * error otherwise.
 */
package com.ixletor.vstb7.cast.internal

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.PlayerAdapter

internal class StopResultCallback(
    private val adapter: CastPlayerAdapter
) : ResultCallback<RemoteMediaClient.MediaChannelResult> {

    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        // Logging runs first for both outcomes, though it prints only for a failed status.
        adapter.logRemoteMediaClientCallStatus(result)

        if (result.status.isSuccess) {
            adapter.listener.onEvent(PlayerAdapter.EV_PLAYBACK_IDLE)
        } else {
            adapter.listener.onError(
                Error.create(
                    result.status.statusCode,
                    result.status.statusMessage ?: "stop call failed"
                )
            )
        }
    }
}
