package com.ixletor.vstb7.heartbeat.internal

import com.ixletor.vstb7.heartbeat.model.HeartbeatConfiguration
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.platform.PlatformAuthorizer

/**
 * Context used to carry state within the managed heartbeat process.
 *
 * @property heartbeatConfiguration Contains the necessary configurable parameters applied to connect to the Heartbeat server.
 * @property platformAuthorizer The authorizer used to communicate with the Heartbeat server.
 * @property deviceId The persistent ID of the currently running device.
 * @property primaryContentId The content ID of associated primary content.
 * @property contentId The content ID linked to the Heartbeat connection.
 * @property catalogType The catalog type where the content ID is derived from.
 * @property headers The optional headers (key/value pair) to be injected into the service request.
 */
data class HeartbeatManagerContext(
        val heartbeatConfiguration: HeartbeatConfiguration,
        val platformAuthorizer: PlatformAuthorizer,
        val deviceId: String,
        val contentId: String,
        val primaryContentId : String? = null,
        val catalogType : String? = null,
        val headers: Map<String, String>? = null,
        val logger : Logger = defaultLogger
)
