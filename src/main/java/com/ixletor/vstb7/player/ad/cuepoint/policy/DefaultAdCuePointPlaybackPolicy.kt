/*
 * Holds the five rule codes an AdPlaybackPolicy exposes, starting from fixed defaults. Anyone can
 * read them, but they change only through setAdPlaybackRules, which overwrites all five in one
 * call. A caller must therefore pass every rule, even to change just one.
 */
package com.ixletor.vstb7.player.ad.cuepoint.policy

import com.ixletor.vstb7.player.ad.AdPlaybackPolicy

/**
 * The ad playback rules of a cue-point ad session, settable together.
 */
class DefaultAdCuePointPlaybackPolicy : AdPlaybackPolicy {

    override var fastForwardRule: Int = 100
        private set
    override var rewindRule: Int = 200
        private set
    override var interruptRule: Int = 302
        private set
    override var autoSeekRule: Int = 403
        private set
    override var repeatRule: Int = 501
        private set

    override fun setAdPlaybackRules(
        fastForwardRule: Int,
        rewindRule: Int,
        interruptRule: Int,
        autoSeekRule: Int,
        repeatRule: Int,
    ) {
        this.fastForwardRule = fastForwardRule
        this.rewindRule = rewindRule
        this.interruptRule = interruptRule
        this.autoSeekRule = autoSeekRule
        this.repeatRule = repeatRule
    }
}
