/*
 * Holds the shared PAL logger, tagged "PAL", that sessions use when no logger is supplied.
 */
package com.ixletor.vstb7.pal.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

internal val defaultLogger: Logger =
  FoundationFactory.defaultPlatformFactory().loggerWith {
    tag("PAL")
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
  }
