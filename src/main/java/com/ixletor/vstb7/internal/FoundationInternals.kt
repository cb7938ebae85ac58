package com.ixletor.vstb7.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

/** Holder of the foundation's shared values; callers read it as `FoundationInternals.x`. */
internal object FoundationInternals {
internal val isDebugBuild: Boolean = false

/**
 * Built when this file is initialised, so defaultPlatformFactory() runs once at that point.
 */
internal val logger: Logger = FoundationFactory.defaultPlatformFactory().loggerWith {
    tag("FL-FOUNDATION")
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
}
}
