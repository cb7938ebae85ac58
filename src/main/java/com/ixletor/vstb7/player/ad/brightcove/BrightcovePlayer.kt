package com.ixletor.vstb7.player.ad.brightcove

import com.ixletor.vstb7.player.ad.AdComposedPlayer

/**
 * A player of a Brightcove stream with its VMAP ads stitched in, which reports those ads as it
 * plays them.
 */
interface BrightcovePlayer : AdComposedPlayer
