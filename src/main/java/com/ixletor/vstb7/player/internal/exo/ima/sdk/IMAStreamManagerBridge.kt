package com.ixletor.vstb7.player.internal.exo.ima.sdk

import com.ixletor.vstb7.player.ad.cuepoint.AdCuePoint

/**
 * Time mapping and cue points of a server-side (DAI) stream, answered from the IMA stream manager.
 */
internal interface IMAStreamManagerBridge {
    fun getContentTimeForStreamTimeMs(streamTimeMs: Long): Long

    fun getStreamTimeForContentTimeMs(contentTimeMs: Long): Long

    fun getCuePoints(): List<AdCuePoint>

    fun getPreviousCuePointForStreamTimeMs(streamTimeMs: Long): AdCuePoint?

    fun replaceAdTagParameters(adTagParameters: Map<String, String>)
}
