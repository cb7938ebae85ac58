package com.ixletor.vstb7.heartbeat.model

/**
 * How heartbeats proceed: carry on, stop gracefully, or abort for one of three stated reasons.
 */
enum class HeartbeatAction {
    /**
     * Try to shut down heartbeats gracefully
     */
    GRACEFUL_STOP,

    /**
     * Take no actions, continue as before
     */
    CONTINUE,

    /**
     * Abort the heartbeat due to roaming restrictions
     */
    ABORT_ROAMING,

    /**
     * Abort the heartbeat due to user not entitled
     */
    ABORT_NOT_ENTITLED,

    /**
     * Abort the heartbeat due to blackout
     */
    ABORT_BLACKOUT
}
