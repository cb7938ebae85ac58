package com.ixletor.vstb7.player.ad

/** Which of the IMA ad UI elements are shown over an ad. */
enum class IMAAdUIVisibilityPreference { NONE, AD_ATTRIBUTION, AD_ATTRIBUTION_AND_COUNTDOWN }
