/*
 * Holds the notification constants passed to DownloadService's base constructor and the lazily
 * built logger that the service writes its traces to.
 */
@file:JvmName("DownloadServiceKt")

package com.ixletor.vstb7.player.offline.service

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

internal const val FOREGROUND_NOTIFICATION_ID = 100
internal const val FOREGROUND_NOTIFICATION_UPDATE_INTERVAL_MS = 1000L
private const val DOWNLOAD_SERVICE_TAG = "DOWNLOAD_SERVICE"

/**
 * Default logger of the download service.
 */
internal val defaultLogger by lazy {
    // Built on first access. Kotlin's default lazy is synchronized, so concurrent first uses share
    // one logger.
    FoundationFactory.defaultPlatformFactory().loggerWith {
        tag(DOWNLOAD_SERVICE_TAG)
        prefixCallSiteInfo(true)
        maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    }
}
