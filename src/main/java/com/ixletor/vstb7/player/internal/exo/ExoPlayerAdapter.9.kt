package com.ixletor.vstb7.player.internal.exo

import android.os.CountDownTimer

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

private const val MIN_PLAYBACK_RATE = 0.0f
private const val MAX_PLAYBACK_RATE = 1.0f
private const val THREAD_SYNC_TIMEOUT = 5L
private const val BASE_MEDIA_SESSION_ID = "EXO_ADAPTER_MEDIA_SESSION"
/**
 * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
 */
private const val HR_TO_MS_CONVERSION_FACTOR = 3600000L
private const val DEFAULT_TIMER_INTERVAL_MS = 1000L
private const val SECOND_POSITION_IN_LAYOUT = 1
private const val VIDEO_SURFACE_TAG = "QPVideoRenderingSurface"
internal const val EXO_ADAPTER_TAG = "EXO_ADAPTER"

/**
 * Built on first access and then shared by every user of this file's logger.
 */
internal val defaultAdapterLogger: Logger by lazy {
    FoundationFactory.defaultPlatformFactory().loggerWith {
        tag(EXO_ADAPTER_TAG)
        prefixCallSiteInfo(true)
        maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    }
}

/**
 * A single top-level timer for the module, not one per adapter.
 */
internal var bufferTimeoutWatch: CountDownTimer? = null
