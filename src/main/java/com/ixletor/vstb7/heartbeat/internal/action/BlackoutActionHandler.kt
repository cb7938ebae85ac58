/*
 * Turns a blackout decision into BlackoutMetadata plus an optional Error and passes both to a
 * finalizer supplied by the caller, synchronously within handleAction. DENY and ALLOW_WITH_UPGRADE
 * carry the blackout URL together with an error from createBlackoutError. ALLOW carries only the
 * action and a null error. The class keeps no state, and its code lives in the companion so that
 * Java callers can use it statically.
 */
package com.ixletor.vstb7.heartbeat.internal.action

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.heartbeat.error.HeartbeatErrorCodes
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.event.BlackoutAction
import com.ixletor.vstb7.player.event.BlackoutMetadata
import kotlin.jvm.JvmStatic

internal class BlackoutActionHandler {

    companion object {
        @JvmStatic
        fun handleAction(action: BlackoutAction,
                         blackoutUrl: String?,
                         logger: Logger,
                         actionFinalizer: ((BlackoutMetadata, Error?) -> Unit)) {

            logger.trace { "BlackoutAction: ${action.name}" }

            when (action) {
                BlackoutAction.DENY, BlackoutAction.ALLOW_WITH_UPGRADE -> {
                    actionFinalizer.invoke(BlackoutMetadata(action, blackoutUrl), createBlackoutError(action))
                }
                BlackoutAction.ALLOW -> {
                    actionFinalizer.invoke(BlackoutMetadata(action), null)
                }
            }
        }

        /**
         * The code and message come from HeartbeatErrorCodes. ALLOW_WITH_UPGRADE maps to
         * BLACKOUT_ALLOW_UPGRADE_FAILURE, and every other action maps to BLACKOUT_DENY_FAILURE,
         * with 0x20000 ORed into the code.
         */
        private fun createBlackoutError(blackoutAction: BlackoutAction) : Error {

            val errorCode = when(blackoutAction) {
                BlackoutAction.ALLOW_WITH_UPGRADE -> HeartbeatErrorCodes.BLACKOUT_ALLOW_UPGRADE_FAILURE.errorCode
                else -> HeartbeatErrorCodes.BLACKOUT_DENY_FAILURE.errorCode
            }
            return when (blackoutAction) {
                    BlackoutAction.ALLOW_WITH_UPGRADE -> Error(
                            errorCode or 0x20000,
                            HeartbeatErrorCodes.BLACKOUT_ALLOW_UPGRADE_FAILURE.errorMessage
                    )
                    else -> Error(errorCode or 0x20000,
                            HeartbeatErrorCodes.BLACKOUT_DENY_FAILURE.errorMessage
                    )
                }
        }
    }
}
