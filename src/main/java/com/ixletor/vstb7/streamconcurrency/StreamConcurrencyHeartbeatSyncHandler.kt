/*
 * Runs a repeating stream concurrency heartbeat on the given looper: each handled message launches
 * an asynchronous stream put, then queues the next message one interval later, so the loop
 * continues until queued messages are removed.
 */
package com.ixletor.vstb7.streamconcurrency

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.streamconcurrency.internal.logger
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class StreamConcurrencyHeartbeatSyncHandler(
    looper: Looper,
    private val streamConcurrencyService: StreamConcurrencyService,
    private val platformClient: PlatformClient,
    private val streamConcurrencySyncIntervalMs: Long,
    private val player: ComposablePlayer
) : Handler(looper) {
    /**
     * Parent of every heartbeat put coroutine; as a SupervisorJob, one failed put does not cancel
     * it, so later puts still launch and all can be cancelled together.
     */
    internal val heartbeatPutJob = SupervisorJob()

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        coroutineScope?.launch(heartbeatPutJob) {
            logger.trace { "heartbeat stream put" }
            putStreamAndHandleResult(streamConcurrencyService, platformClient, player)
        }
        // Reschedules even when the scope is null and no put launched, so the cycle keeps going.
        scheduleStreamConcurrencyHeartbeatSync()
    }

    /**
     * Use Android Handler to schedule or run stream concurrency heartbeat.
     * RemoveMessage can be used to cancel the next trigger.
     */
    internal fun scheduleStreamConcurrencyHeartbeatSync() {
        logger.trace { "Scheduling next Stream Concurrency Heartbeat" }
        sendEmptyMessageDelayed(0, streamConcurrencySyncIntervalMs)
    }
}
