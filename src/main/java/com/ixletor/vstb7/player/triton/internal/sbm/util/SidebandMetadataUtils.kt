package com.ixletor.vstb7.player.triton.internal.sbm.util

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * A new sideband metadata session id, put in the stream and metadata URLs in place of `~sbmid~`
 * so the two connections are paired.
 */
internal fun generateSBMSessionID(): String = UUID.randomUUID().toString()

/**
 * Brings a millisecond time to the whole-second precision that stream positions are compared in.
 */
internal fun normalizeTimestamp(timestampMs: Long): Long = TimeUnit.MILLISECONDS.toSeconds(timestampMs)
