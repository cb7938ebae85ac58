@file:JvmName("FoundationInternals")

package com.ixletor.vstb7.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

internal val isDebugBuild: Boolean = false

/**
 * Built when this file is initialised, so defaultPlatformFactory() runs once at that point.
 */
internal val logger: Logger = FoundationFactory.defaultPlatformFactory().loggerWith { builder ->
    builder.tag("FL-FOUNDATION")
    builder.maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
}
