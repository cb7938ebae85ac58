package com.ixletor.vstb7.player.ad

/**
 * Rules for seeking, interrupting and repeating around ads; each rule is a numeric rule code.
 */
interface AdPlaybackPolicy {
    val fastForwardRule: Int
    val rewindRule: Int
    val interruptRule: Int
    val autoSeekRule: Int
    val repeatRule: Int

    fun setAdPlaybackRules(
        fastForwardRule: Int,
        rewindRule: Int,
        interruptRule: Int,
        autoSeekRule: Int,
        repeatRule: Int,
    )
}
