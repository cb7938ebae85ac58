package com.ixletor.vstb7.heartbeat

import com.ixletor.vstb7.player.ComposablePlayer

/**
 * Sends periodic heartbeats for the content playing on [player] and acts on the answers
 * (blackout, program boundary, stop). Created by [HeartbeatFactory.createHeartbeatManager].
 */
interface HeartbeatManager {
    val player: ComposablePlayer
    var heartbeatToken: String
    var streamConcurrencyService: StreamConcurrencyService?
    var heartbeatService: HeartbeatService
    var multiStreamMode: Boolean

    /** Replaces the token sent with the next heartbeats. */
    fun updateHeartbeatToken(heartbeatToken: String)
}
