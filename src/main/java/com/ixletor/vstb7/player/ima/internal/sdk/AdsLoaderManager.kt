package com.ixletor.vstb7.player.ima.internal.sdk

private const val STREAM_LOAD_TIMEOUT_MS = 10000L // 10 seconds

/**
 * These are fixed strings and do not change with the Media3 library linked at runtime.
 */
private const val PLAYER_TYPE = "ExoPlayer"

private const val PLAYER_VERSION = "Media3-1.6.1"

private const val MAX_AUDIO_VOLUME = 100
