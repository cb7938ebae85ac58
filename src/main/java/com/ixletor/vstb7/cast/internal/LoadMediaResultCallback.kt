/*
 * Handles the outcome of a load request. On success it reports event 101 and caches the receiver's
 * tracks so that track queries work; on failure it only logs the status.
 */
package com.ixletor.vstb7.cast.internal

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.ixletor.vstb7.player.PlayerAdapter

internal class LoadMediaResultCallback(
    private val adapter: CastPlayerAdapter
) : ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (result.status.isSuccess) {
            adapter.listener.onEvent(PlayerAdapter.EV_PLAYBACK_IDLE)
            // Retrieve the track information available on the receiver.
            adapter.getAllAvailableTracksFromReceiver()
        } else {
            adapter.logRemoteMediaClientCallStatus(result)
        }
    }
}
