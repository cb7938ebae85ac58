package com.ixletor.vstb7.platform.model

import com.ixletor.vstb7.player.promo.Promo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model for a content authorization token.
 *
 * This token usually contains all information about current piece of playing/to-be-playing content.
 * It contains authorization information, DRM configurations, content URL(s) and etc.
 */
@JsonClass(generateAdapter = true)
data class ContentAuthorizationToken(
    /**
     * Gets the unique identifier for the content.
     */
    @Json(name = "contentId")
    val contentID: String,

    /**
     * Gets the playback URL of the content
     */
    @Json(name = "contentUrl")
    val contentURL: String,

    /**
     * Gets the URL for DRM license acquisition
     */
    @Json(name = "licenseUrl")
    val licenseURL: String = "",

    /**
     * Gets the list of license tokens.
     * @see LicenseToken
     */
    @Json(name = "licenseToken")
    val licenseTokens: List<LicenseToken>?,

    /**
     * Gets the Media format for playback
     */
    @Json(name = "mediaFormat")
    val mediaType: MediaType,

    /**
     * Gets the type of drm to be used for decryption
     */
    @Json(name = "drm")
    val drmType: DrmType = DrmType.NONE,

    /**
     * Gets the type of media license provider
     */
    @Json(name = "licenseProvider")
    val licenseProvider: LicenseProvider?,

    /**
     * Gets the time (in milliseconds) when the user will lose access to rented content
     */
    @Json(name = "rentalExpiryTime")
    val rentalExpiryTimeMs: Long?,

    /**
     * If true then send heart beat requests
     */
    @Json(name = "heartbeatFlag")
    val heartbeatFlag: Boolean?,

    /**
     * Heartbeat request authorization token
     */
    @Json(name = "heartbeatToken")
    val heartbeatToken: String?,

    /**
     * Gets the heartbeat frequency (in milliseconds between each request)
     */
    @Json(name = "heartbeatFreq")
    val heartbeatFrequencyMs: Long?,

    /**
     * Gets the content blackout url
     */
    @Json(name = "blackoutUrl")
    val blackoutUrl: String?,

    /**
     * Gets the content blackout action
     */
    @Json(name = "blackoutAction")
    val blackoutAction: BlackoutAction?,

    /**
     * Gets whether SSAI is enabled for the content
     */
    @Json(name = "ssaiEnabled")
    val ssaiEnabled: Boolean?,

    /**
     * Gets the asset key
     */
    @Json(name = "assetKey")
    val assetKey: String?,

    /**
     * Gets the CMS ID
     */
    @Json(name = "cmsID")
    val contentSourceId: String?,

    /**
     * Gets the event starting time
     */
    @Json(name = "liveStartTime")
    val liveStartTime: String?,

    /**
     * Gets the event ending time
     */
    @Json(name = "liveEndTime")
    val liveEndTime: String?,

    /**
     * Gets the program ID
     */
    @Json(name = "pgmId")
    val programId: String?,

    /**
     * Gets the program start time
     */
    @Json(name = "pgmStartTime")
    val programStartTime: String?,

    /**
     * Gets the program end time
     */
    @Json(name = "pgmEndTime")
    val programEndTime: String?,

    /**
     * Whether the program is blacked out or not
     */
    @Json(name = "pgmBlackout")
    val programBlackout: Boolean = false,

    /**
     * Gets the live playback mode
     */
    @Json(name = "livePlaybackMode")
    val livePlaybackMode: PlaybackMode?,

    /**
     * Gets the live event type
     */
    @Json(name = "liveEventType")
    val liveEventType: String?,

    /**
     * Gets the preslate start time
     */
    @Json(name = "preSlateStartTime")
    val preSlateStartTime: String?,

    /**
     * Gets the preslate end time
     */
    @Json(name = "preSlateEndTime")
    val preSlateEndTime: String?,

    /**
     * Gets the preslate content url
     */
    @Json(name = "preSlateContentUrl")
    val preSlateContentUrl: String?,

    /**
     * Gets the post slate start time
     */
    @Json(name = "postSlateStartTime")
    val postSlateStartTime: String?,

    /**
     * Gets the post slate end time
     */
    @Json(name = "postSlateEndTime")
    val postSlateEndTime: String?,

    /**
     * Get the postslate content url
     */
    @Json(name = "postSlateContentUrl")
    val postSlateContentUrl: String?,

    /**
     * Gets the license refresh token
     */
    @Json(name = "licenseRefreshToken")
    val licenseRefreshToken: String?,

    /**
     * Gets the keyframe metadata.
     */
    @Json(name = "keyframe")
    val keyframeMetadata: KeyframeMetadata? = null,

    /**
     * Gets the Id of the current stream
     */
    @Json(name = "streamId")
    val streamID: String?,

    /**
     * Gets the bumper segment
     */
    @Json(name = "bumperSegment")
    val bumperSegment: List<Promo>? = null,

    /**
     * Gets the current ad type
     */
    @Json(name = "adType")
    val adType: AdInsertionType?,

    /**
     * Gets the SSAI ads provider
     */
    @Json(name = "ssaiAdProvider")
    val ssaiAdProvider: String?,

    /**
     * Gets the CSAI ads provider
     */
    @Json(name = "csaiAdProvider")
    val csaiAdProvider: String?,

    /**
     * Gets the CSAI ad cue point VMAP
     */
    @Json(name = "csaiAdCuePointVmap")
    val csaiAdCuePointVmap: String?,

    /**
     * Gets the list of CSAI ad cue point VAST metadata
     */
    @Json(name = "csaiAdCuePointVast")
    val csaiAdCuePointVast: List<AdMetadata>?,

    /**
     * Gets whether 360 is enabled for the asset
     */
    @Json(name = "live360Enabled")
    val live360Enabled: Boolean?,

    /**
     * Gets the start time of the 360 event
     */
    @Json(name = "live360StartTime")
    val live360StartTime: String?,

    /**
     * Gets the end time of the 360 event
     */
    @Json(name = "live360EndTime")
    val live360EndTime: String?,

    /**
     * Gets the 360 stream Id to be used
     */
    @Json(name = "live360ContentId")
    val live360ContentId: String?,

    /**
     * Gets the playback expiry duration.
     */
    @Json(name = "playbackDuration")
    val playbackExpiryDuration: Long?,

    /**
     * Gets the extra info bundle.
     */
    @Json(name = "custom")
    val custom: Map<String, Any>?
)
