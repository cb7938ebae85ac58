package com.ixletor.vstb7.heartbeat.error

/**
 * Contains the specific error codes for Heartbeat.
 */
enum class HeartbeatErrorCodes constructor(val errorCode: Int, val errorMessage: String) {
    /**
     * This error is signalled upon receiving the "deny" blackout action from Heartbeat.
     */
    BLACKOUT_DENY_FAILURE(
            1025,
            "Playback aborted when heartbeat signalled the blackout deny action."
    ),

    /**
     * This error is signalled upon receiving the "allow upgrade" blackout action from Heartbeat.
     */
    BLACKOUT_ALLOW_UPGRADE_FAILURE(
            1026,
            "Playback aborted when heartbeat signalled the blackout with playback allowed for upgrade action."
    ),

    /**
     * This error is signalled upon receiving an abort action for the roaming precondition check.
     */
    ACTION_ABORT_ROAMING(
            1027,
            "Playback aborted when heartbeat signalled the roaming check precondition failure."
    ),

    /**
     * This error is signalled upon receiving an abort action for the entitlement precondition check.
     */
    ACTION_ABORT_NOT_ENTITLED(
            1028,
            "Playback aborted when heartbeat signalled the entitlement check precondition failure."
    ),

    /**
     * This error is signalled upon receiving an abort action for the blackout precondition check.
     */
    ACTION_ABORT_BLACKOUT(
            1029,
            "Playback aborted when heartbeat signalled the blackout."
    );
}
