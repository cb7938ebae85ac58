package com.ixletor.vstb7.heartbeat.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.heartbeat.model.HeartbeatResponse
import com.ixletor.vstb7.player.Player

/**
 * Sends one heartbeat and handles its response or failure on behalf of
 * [HeartbeatManagerImpl.HeartbeatSyncHandler].
 */
internal class HeartbeatSyncAction(
    private val player: Player,
    private val handler: HeartbeatManagerImpl.HeartbeatSyncHandler,
    private val failurePlayer: Player,
) {
    suspend fun run() {
        // Live streams don't carry a bookmark; VOD only when heartbeatConfiguration.recordBookmark is set.
        val bookmark = if (!player.isLive && handler.heartbeatManager.context.heartbeatConfiguration.recordBookmark) {
            player.currentTimeInWindowMs
        } else {
            null
        }

        // Without a heartbeat service there is no result, so neither branch below runs.
        val result = handler.heartbeatManager.heartbeatService?.let { service ->
            service.heartbeat(handler.heartbeatManager.heartbeatToken, bookmark)
        }

        handler.heartbeatManager.context.logger.trace { "Heartbeat service response: $result" }

        if (result is Result.Success) {
            // Any success, even with an empty body, resets the failure count and schedules the
            // next heartbeat.
            handler.numberOfHeartbeatFailures = 0
            val response: HeartbeatResponse? = result.value
            if (response != null) {
                // Manager state is updated before the response action runs on the player.
                handler.updateHeartbeatManagerState(response)
                handler.handleHeartbeatResponseAction(response, player)
            }
            handler.heartbeatManager.context.logger.trace { "Scheduling next heartbeat on Success response" }
            handler.scheduleHeartbeatSync()
        } else if (result is Result.Failure) {
            // Counted before handleHeartbeatFailure, so it sees a count that includes this
            // failure. No next heartbeat is scheduled here.
            handler.numberOfHeartbeatFailures++
            handler.handleHeartbeatFailure(result.value, failurePlayer)
        }
    }
}
