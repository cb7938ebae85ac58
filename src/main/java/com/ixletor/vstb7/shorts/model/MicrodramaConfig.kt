package com.ixletor.vstb7.shorts.model

/**
 * Configuration for microdrama player behavior
 */
data class MicrodramaConfig(
    val theme: Theme? = null,
    val endBehavior: EndBehavior = EndBehavior.SWIPE,
    val autoHideDelayMs: Int = 5000,
    val initialEpisodeIndex: Int = 0,
    val uiFlags: UiFlags = UiFlags()
)
