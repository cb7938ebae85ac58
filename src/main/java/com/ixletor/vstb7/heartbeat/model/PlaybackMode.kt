/*
 * Playback modes, each read and written under its lowercase @Json name.
 */
package com.ixletor.vstb7.heartbeat.model

import com.squareup.moshi.Json

public enum class PlaybackMode {
    @Json(name = "live")
    LIVE,
    @Json(name = "restart")
    RESTART,
    @Json(name = "catchup")
    CATCHUP,
    @Json(name = "live360")
    LIVE360,
}
