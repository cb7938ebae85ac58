/*
 * Holds the five integer playback rules that AdPlaybackPolicy exposes. Each read-only getter
 * returns a private backing variable that starts at a fixed default, and the values change only
 * through setAdPlaybackRules.
 */
package com.ixletor.vstb7.player.promo

import com.ixletor.vstb7.player.ad.AdPlaybackPolicy

/**
 * The Promo implementation of the [AdPlaybackPolicy] class.
 *
 * This class provides the default playback policy rules for playing Promos.
 */
class PromoAdPlaybackPolicy: AdPlaybackPolicy {

    override val fastForwardRule: Int
        get() = innerFastForwardRule
    override val rewindRule: Int
        get() = innerRewindRule
    override val interruptRule: Int
        get() = innerInterruptRule
    override val autoSeekRule: Int
        get() = innerAutoSeekRule
    override val repeatRule: Int
        get() = innerRepeatRule

    private var innerFastForwardRule: Int = 100
    private var innerRewindRule: Int = 200
    private var innerInterruptRule: Int = 302
    private var innerAutoSeekRule: Int = 403
    private var innerRepeatRule: Int = 501

    /**
     * Overwrites all five rules in one call with no range check, so the getters return exactly
     * what was passed; no single rule can be changed on its own.
     */
    override fun setAdPlaybackRules(
        fastForwardRule: Int,
        rewindRule: Int,
        interruptRule: Int,
        autoSeekRule: Int,
        repeatRule: Int,
    ) {
        innerFastForwardRule = fastForwardRule
        innerRewindRule = rewindRule
        innerInterruptRule = interruptRule
        innerAutoSeekRule = autoSeekRule
        innerRepeatRule = repeatRule
    }
}
