/*
 * Builds the shared logger and HTTP client from the platform factory once, as top-level values,
 * for heartbeat code to use as defaults.
 */
package com.ixletor.vstb7.heartbeat.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.logging.Logger

internal val defaultLogger: Logger =
    FoundationFactory.defaultPlatformFactory(
    ).loggerWith {

                tag("HEARTBEAT")

                prefixCallSiteInfo(true)

                maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)

            }

internal val defaultHeartbeatHttpClient: HttpClient = FoundationFactory.defaultPlatformHttpClient()
