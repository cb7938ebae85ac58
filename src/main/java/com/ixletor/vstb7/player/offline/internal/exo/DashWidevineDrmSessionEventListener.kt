/*
 * Logs each DRM session event that ExoPlayer reports (session acquired, keys loaded, restored or
 * removed, session released, manager error) as a trace line, and keeps no state of its own.
 */
package com.ixletor.vstb7.player.offline.internal.exo

import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId
import com.ixletor.vstb7.logging.Logger

/**
 * Listens to DRM session events -- intended for DASH Widevine media types.
 */
internal class DashWidevineDrmSessionEventListener(
    private val logger: Logger
) : DrmSessionEventListener {

    /**
     * Each callback runs the interface's own default first, then logs the same fixed "enter"
     * message, so the window index, period id and state are not logged.
     */
    override fun onDrmSessionAcquired(windowIndex: Int, mediaPeriodId: MediaPeriodId?, state: Int) {
        super.onDrmSessionAcquired(windowIndex, mediaPeriodId, state)
        logger.trace { "enter" }
    }

    override fun onDrmKeysLoaded(windowIndex: Int, mediaPeriodId: MediaPeriodId?) {
        super.onDrmKeysLoaded(windowIndex, mediaPeriodId)
        logger.trace { "enter" }
    }

    /**
     * The error is handed to the interface default but is neither logged nor rethrown here, so a
     * failure leaves only an "enter" trace.
     */
    override fun onDrmSessionManagerError(windowIndex: Int, mediaPeriodId: MediaPeriodId?, error: Exception) {
        super.onDrmSessionManagerError(windowIndex, mediaPeriodId, error)
        logger.trace { "enter" }
    }

    override fun onDrmKeysRestored(windowIndex: Int, mediaPeriodId: MediaPeriodId?) {
        super.onDrmKeysRestored(windowIndex, mediaPeriodId)
        logger.trace { "enter" }
    }

    override fun onDrmKeysRemoved(windowIndex: Int, mediaPeriodId: MediaPeriodId?) {
        super.onDrmKeysRemoved(windowIndex, mediaPeriodId)
        logger.trace { "enter" }
    }

    override fun onDrmSessionReleased(windowIndex: Int, mediaPeriodId: MediaPeriodId?) {
        super.onDrmSessionReleased(windowIndex, mediaPeriodId)
        logger.trace { "enter" }
    }
}
