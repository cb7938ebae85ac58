package com.ixletor.vstb7.heartbeat

import com.ixletor.vstb7.heartbeat.internal.HeartbeatManagerContext
import com.ixletor.vstb7.heartbeat.internal.HeartbeatManagerImpl
import com.ixletor.vstb7.heartbeat.internal.HeartbeatServiceImpl
import com.ixletor.vstb7.heartbeat.internal.StreamConcurrencyServiceImpl
import com.ixletor.vstb7.heartbeat.internal.defaultHeartbeatHttpClient
import com.ixletor.vstb7.heartbeat.internal.defaultLogger
import com.ixletor.vstb7.heartbeat.internal.live.model.InternalProgramInfo
import com.ixletor.vstb7.heartbeat.internal.live.model.Live360DegreeStreamData
import com.ixletor.vstb7.heartbeat.internal.live.model.LiveStreamData
import com.ixletor.vstb7.heartbeat.model.HeartbeatConfiguration
import com.ixletor.vstb7.heartbeat.model.OverflowMode
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.player.ComposablePlayer

/**
 * Factory class to build virtual heartbeat manager objects
 */
class HeartbeatFactory {
    companion object {
        /**
         * Heartbeat Manager Creator.<br></br><br></br>
         *
         * This heartbeat manager is responsible for making REST API calls and keeping track of time at a periodic interval,
         * to ensure that the entity bearing the heartbeat token should be available to the user in real time.
         *
         * @param contentId
         * The catalog id related to the content
         * @param deviceId
         * The id of the device consuming the content
         * @param heartbeatToken
         * The token string specific to the consuming device and content that should be sustained
         * throughout the consumption of the same content on the device that it is originally assigned to.
         * @param heartbeatConfiguration
         * A data modal containing values required to determine when a new heartbeat needs to be made
         * @param platformAuthorizer
         * The platform authorization token to make these API calls on behalf of the user
         * @param logger
         * The logger to log events by this manager
         * @param primaryContentId
         * The main content id associated to the content, for e.g., if consuming the episode of the series, you could use the
         * episode id in the `contentId` field, and series catalog id as the `primaryContentId` field
         * @param catalogType
         * The type of catalog associated to the `contentId`. For e.g., the content specified under the `contentId` field
         * could be a TV series, episode or a movie, and this field holds that information
         * @param overflowMode
         * Used to determine how the heartbeat manager should react when the live timeline exceeds the current time. i.e.
         * [OverflowMode.EXTEND] will allow the current time to exceed the live duration, when an [PulseFailureMode.EXTEND_AND_STOP] is used
         * as the failure mode in [heartbeatConfiguration]
         * @param headers
         * The HTTP request headers to send with the heartbeat requests
         * @param liveStartTime ProgramDateTime
         * or in ISO 8601 format (yyyy-MM-ddTHH:mm:ssZ) indicating the start time of a live or live linear content consumption session.
         * Should be provided when dealing with a live/live linear content session, i.e., when the `contentType` field in the
         * `heartbeatConfiguration` is set to [ContentType.LiveATV] or [ContentType.LiveSource]. Set this field as `null`
         * if dealing with  [ContentType.OnDemand] content.
         * @param liveEndTime ProgramDateTime
         * or in ISO 8601 format (yyyy-MM-ddTHH:mm:ssZ) indicating the end time of a live or live linear content consumption session.
         * Set this value as `null`, if the live/live linear content consumption session does not have a defined end time. This value
         * will not be published if not provided.
         * @param programStartTime ProgramDateTime
         * or in ISO 8601 format (yyyy-MM-ddTHH:mm:ssZ) indicating the start time of the currently playing program/section for a live or
         * live linear content consumption session. Should be provided when dealing with a live/live linear content session, i.e.,
         * when the `contentType` field in the `heartbeatConfiguration` is set to [ContentType.LiveATV] or [ContentType.LiveSource]
         * @param programEndTime ProgramDateTime
         * or in ISO 8601 format (yyyy-MM-ddTHH:mm:ssZ) indicating the end time of the currently playing program for a live or live linear
         * content consumption session. Should be provided when dealing with a live/live linear content session, i.e., when the `contentType`
         * field in the `heartbeatConfiguration` is set to [ContentType.LiveATV] or [ContentType.LiveSource]. This value will not be
         * published if not provided.
         * @param liveEventType
         * The type of the currently playing live event/channel for a live or live linear content/stream consumption session.
         * Should be provided when dealing with a live/live linear content session, i.e., when the `contentType` field in the
         * `heartbeatConfiguration` is set to [ContentType.LiveATV] or [ContentType.LiveSource]
         * @param live360StartTime ProgramDateTime
         * or in ISO 8601 format (yyyy-MM-ddTHH:mm:ssZ) indicating the start time of a consumption session (artists' performance time)
         * for a 360 live content/stream. Should be provided when dealing with a 360 live content session/consumption.
         * @param live360EndTime ProgramDateTime
         * or in ISO 8601 format (yyyy-MM-ddTHH:mm:ssZ) indicating the end time of the artists' performance in the 360 event live or
         * live linear content/stream. Should be provided when dealing with a 360 live content session/consumption.
         */
        @JvmStatic
        fun createHeartbeatManager(
            contentId: String,
            deviceId: String,
            heartbeatToken: String,
            heartbeatConfiguration: HeartbeatConfiguration,
            platformAuthorizer: PlatformAuthorizer,
            player: ComposablePlayer,
            liveStartTime: String? = null,
            liveEndTime: String? = null,
            programStartTime: String? = null,
            programEndTime: String? = null,
            liveEventType: String? = null,
            overflowMode: OverflowMode? = null,
            headers: Map<String, String>? = null,
            logger: Logger = defaultLogger,
            catalogType: String? = null,
            primaryContentId: String? = null,
            live360StartTime: String? = null,
            live360EndTime: String? = null
        ): HeartbeatManager = HeartbeatManagerImpl(
            context = HeartbeatManagerContext(
                heartbeatConfiguration = heartbeatConfiguration,
                platformAuthorizer = platformAuthorizer,
                deviceId = deviceId,
                contentId = contentId,
                primaryContentId = primaryContentId,
                catalogType = catalogType,
                headers = headers,
                logger = logger
            ),
            heartbeatToken = heartbeatToken,
            player = player,
            liveStreamData = LiveStreamData(
                streamStartTime = liveStartTime to null,
                streamEndTime = liveEndTime to null,
                eventType = liveEventType,
                overflowMode = overflowMode
            ),
            internalProgramInfo = InternalProgramInfo(
                programStartTime = programStartTime to null,
                programEndTime = programEndTime to null
            ),
            live360DegreeStreamData = Live360DegreeStreamData(
                streamStartTime = live360StartTime to null,
                streamEndTime = live360EndTime to null
            )
        )

        /**
         * Heartbeat Service constructor.<br></br><br></br>
         *
         * Use this to construct an HTTP client that can make putHeartbeat/deleteHeartbeat REST API calls.
         *
         * @param contentId
         * The catalog id related to the content
         * @param deviceId
         * The id of the device consuming the content
         * @param heartbeatEndPointUrl
         * The HTTP endpoint where the heartbeat calls should be sent to
         * @param logger
         * The logger to log events by this manager
         * @param primaryContentId
         * The main content id associated to the content, for e.g., if consuming the episode of the series, you could use the
         * episode id in the `contentId` field, and series catalog id as the `primaryContentId` field
         * @param catalogType
         * The type of catalog associated to the `contentId`. For e.g., the content specified under the `contentId` field
         * could be a TV series, episode or a movie, and this field holds that information
         * @param headers
         * The additional headers to send with the HTTP request
         */
        @JvmStatic
        fun createHeartbeatService(
            contentId: String,
            deviceId: String,
            heartbeatEndPointUrl: String,
            platformAuthorizer: PlatformAuthorizer,
            headers: Map<String, String>? = null,
            logger: Logger = defaultLogger,
            catalogType: String? = null,
            primaryContentId: String? = null
        ): HeartbeatService = HeartbeatServiceImpl(
            contentId,
            deviceId,
            heartbeatEndPointUrl,
            platformAuthorizer,
            headers,
            logger,
            catalogType,
            primaryContentId
        )

        /**
         * This overload is kept for callers of the older signature. It builds a
         * StreamConcurrencyServiceImpl from the endpoint, authorizer and logger, as the overload
         * below does. New code should call the overload below, which has no HTTP client parameter.
         */
        @Deprecated("Use overloaded function call. Note: This API will be removed in the future release")
        @JvmStatic
        fun createStreamConcurrencyService(
            streamConcurrencyEndPointURL: String,
            platformAuthorizer: PlatformAuthorizer,
            httpClient: HttpClient = defaultHeartbeatHttpClient,
            logger: Logger = defaultLogger
        ): StreamConcurrencyService = StreamConcurrencyServiceImpl(
            streamConcurrencyEndPointURL = streamConcurrencyEndPointURL,
            platformAuthorizer = platformAuthorizer,
            logger = logger
        )

        /**
         * Stream concurrency service creator.<br></br><br></br>
         *
         * This stream concurrency service facilitates in making REST API calls that will inform the Heartbeat
         * system of any concurrent stream requests intended by a single user of a user group. If an user consumes
         * more streams than the Heartbeat system is configured for, this will likely be rejected as "forbidden".
         *
         * @param streamConcurrencyEndPointURL
         * The HTTP endpoint where the stream concurrency requests should be sent to
         * @param platformAuthorizer
         * The [PlatformAuthorizer] token object to make these API calls on behalf of the user
         * @param logger
         * The [Logger] instance to log events by this manager
         */
        @JvmStatic
        fun createStreamConcurrencyService(
            streamConcurrencyEndPointURL: String,
            platformAuthorizer: PlatformAuthorizer,
            logger: Logger = defaultLogger
        ): StreamConcurrencyService = StreamConcurrencyServiceImpl(
            streamConcurrencyEndPointURL = streamConcurrencyEndPointURL,
            platformAuthorizer = platformAuthorizer,
            logger = logger
        )

    }
}
