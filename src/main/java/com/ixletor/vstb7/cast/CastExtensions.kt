package com.ixletor.vstb7.cast

/**
 * The playback rate the receiver's media client takes for a player rate factor: the factor as a
 * double, within the 0.5–2.0 range a cast receiver plays.
 */
internal fun Float.computeRemoteMediaClientPlaybackRate(): Double = toDouble().coerceIn(0.5, 2.0)
