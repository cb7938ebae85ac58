package com.ixletor.vstb7.player.promo

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.PlaybackPolicyHandler
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdPlaybackPolicy
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicy
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicyHandler
import com.ixletor.vstb7.player.internal.promo.PromoPlayer
import com.ixletor.vstb7.player.internal.promo.defaultPlayerLogger

/**
 * A [PlayerBuilder] implementation for building a [PromoPlayer] instance.
 *
 * @property promos A non-empty collection of promos.
 */
class PromoPlayerBuilder(private val promos: List<Promo>): PlayerBuilder() {

    /**
     * Constructs an [AdComposedPlayer] instance that plays back promos using the specified
     * [adPlaybackPolicy].
     *
     * The [AdPlaybackPolicy] instance determines how the player behaves when handling
     * commands like Rewind, Fast-Forward, Repeat, etc., during promo playback. Defaults to
     * [DefaultAdCuePointPlaybackPolicy].
     */
    fun build(
        player: Player,
        adPlaybackPolicy: AdPlaybackPolicy = DefaultAdCuePointPlaybackPolicy(),
        playbackPolicyHandlerListener: PlaybackPolicyHandler.Listener? = null,
        logger: Logger = defaultPlayerLogger
    ): AdComposedPlayer {
        // check throws IllegalStateException, not IllegalArgumentException, when the list is
        // empty. Note that this overload defaults to DefaultAdCuePointPlaybackPolicy, not
        // PromoAdPlaybackPolicy.
        check(promos.isNotEmpty())
        return PromoPlayer(
                contentPlayer = player,
                promos = promos,
                adPlaybackPolicy = adPlaybackPolicy,
                playbackPolicyHandlerListener = playbackPolicyHandlerListener,
                logger = logger
        )
    }

    /**
     * Constructs a [PromoPlayer] instance that plays back promos using the specified
     * [playbackPolicyHandler].
     *
     * The [playbackPolicyHandler] determines how the player behaves when handling
     * commands like Rewind, Fast-Forward, Repeat, etc., during promo playback. Defaults to a
     * [DefaultAdCuePointPlaybackPolicyHandler] using a [PromoAdPlaybackPolicy].
     */
    fun build(
        player: Player,
        playbackPolicyHandler: PlaybackPolicyHandler = DefaultAdCuePointPlaybackPolicyHandler(
            player = player,
            adPlaybackPolicy = PromoAdPlaybackPolicy()
        ),
        logger: Logger = defaultPlayerLogger,
    ): PromoPlayer {
        // The same non-empty rule applies to this overload. By default the handler is built around
        // the same player that is decorated.
        check(promos.isNotEmpty())

        // The listener is taken from the handler itself, so the handler and the player always
        // share one listener.
        return PromoPlayer(
                contentPlayer = player,
                promos = promos,
                playbackPolicyHandler = playbackPolicyHandler,
                playbackPolicyHandlerListener = playbackPolicyHandler.listener,
                logger = logger,
        )
    }
}
