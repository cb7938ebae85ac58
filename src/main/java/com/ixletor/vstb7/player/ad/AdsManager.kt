package com.ixletor.vstb7.player.ad

/**
 * The ad side of an [AdComposedPlayer]: the content positions (ms) of its ad cue points.
 */
interface AdsManager {
    var cuePoints: List<Long>
}
