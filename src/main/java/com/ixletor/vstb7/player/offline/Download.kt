/*
 * Read-only view of one offline download's identity, progress and state; only its expiration can
 * be reassigned.
 */
package com.ixletor.vstb7.player.offline

import com.ixletor.vstb7.player.offline.model.DownloadState

interface Download {
    val id: String
    val mediaURL: String
    val metadata: String
    val progressPercent: Float
    val state: DownloadState
    var expiration: Long
}
