/*
 * Converts a heartbeat action into an Error and reports it through the caller's finalizer, but
 * only for the three abort actions. Any other action is logged at trace level and nothing more, so
 * the finalizer is not called. The class keeps no state, and handleAction sits in the companion
 * with @JvmStatic for static use from Java.
 */
package com.ixletor.vstb7.heartbeat.internal.action

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.heartbeat.error.HeartbeatErrorCodes
import com.ixletor.vstb7.heartbeat.model.HeartbeatAction
import com.ixletor.vstb7.logging.Logger
import kotlin.jvm.JvmStatic

internal class HeartbeatActionHandler {

    companion object {
        @JvmStatic
        fun handleAction(action: HeartbeatAction,
                         logger: Logger,
                         actionFinalizer: ((Error) -> Unit)) {

            logger.trace { "HeartbeatAction: ${action.name}" }

            when (action) {
                HeartbeatAction.ABORT_ROAMING, HeartbeatAction.ABORT_NOT_ENTITLED, HeartbeatAction.ABORT_BLACKOUT -> {
                    actionFinalizer.invoke(createHeartbeatActionError(action))
                }
                else -> {}
            }
        }

        /**
         * Each abort action maps to its matching HeartbeatErrorCodes entry, with 0x20000 ORed into
         * the code. handleAction calls this only for those three actions, so it never reaches the
         * Error(-1) branch.
         */
        private fun createHeartbeatActionError(heartbeatAction: HeartbeatAction) : Error {

            return when (heartbeatAction) {
                HeartbeatAction.ABORT_ROAMING -> Error(
                        HeartbeatErrorCodes.ACTION_ABORT_ROAMING.errorCode or 0x20000,
                        HeartbeatErrorCodes.ACTION_ABORT_ROAMING.errorMessage
                )
                HeartbeatAction.ABORT_NOT_ENTITLED -> Error(
                        HeartbeatErrorCodes.ACTION_ABORT_NOT_ENTITLED.errorCode or 0x20000,
                        HeartbeatErrorCodes.ACTION_ABORT_NOT_ENTITLED.errorMessage
                )
                HeartbeatAction.ABORT_BLACKOUT -> Error(
                        HeartbeatErrorCodes.ACTION_ABORT_BLACKOUT.errorCode or 0x20000,
                        HeartbeatErrorCodes.ACTION_ABORT_BLACKOUT.errorMessage
                )
                else -> Error(-1)
            }
        }
    }
}
