/*
 * Converts between the maps the JS player calls send and the player SDK's builders and values, and back
 * into bridge maps for what the player reports. Keys are the ones QpNxgPlayerModule itself reads from a
 * player config (mediaURL, mediaType, drmType, drmLicenseURL, contentID, mediaMetadata, …).
 */
package com.ixletor.playback

import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.view.View
import androidx.media3.common.MediaMetadata
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.google.gson.GsonBuilder
import com.ixletor.ConversionUtils
import com.ixletor.vstb7.bookmarks.BookmarksFactory
import com.ixletor.vstb7.bookmarks.BookmarksManager
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.heartbeat.HeartbeatFactory
import com.ixletor.vstb7.heartbeat.HeartbeatManager
import com.ixletor.vstb7.heartbeat.model.HeartbeatConfiguration
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.ad.AdOverlayUIScope
import com.ixletor.vstb7.player.ad.AdPlaybackPolicy
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicy
import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties
import com.ixletor.vstb7.player.composablePlayerWith
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.BlackoutAction
import com.ixletor.vstb7.player.event.BlackoutMetadata
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.promo.Promo
import com.ixletor.vstb7.player.triton.model.AdCuePointMetadata
import com.ixletor.vstb7.shorts.internal.model.ImageProvider
import java.io.ByteArrayOutputStream

/**
 * The ad playback rules for a player: the config's adPlaybackPolicy map {fastForwardRule, rewindRule,
 * interruptRule, autoSeekRule, repeatRule} where it gives one, else the caller's defaults.
 */
fun createAdPlaybackPolicy(playerConfig: ReadableMap, fastForwardRule: Int, rewindRule: Int, interruptRule: Int,
                           autoSeekRule: Int, repeatRule: Int): AdPlaybackPolicy {
    val rules = if (playerConfig.hasKey("adPlaybackPolicy")) playerConfig.getMap("adPlaybackPolicy") else null
    fun rule(key: String, default: Int) = rules?.takeIf { it.hasKey(key) }?.getInt(key) ?: default
    return DefaultAdCuePointPlaybackPolicy().apply {
        setAdPlaybackRules(rule("fastForwardRule", fastForwardRule), rule("rewindRule", rewindRule),
            rule("interruptRule", interruptRule), rule("autoSeekRule", autoSeekRule), rule("repeatRule", repeatRule))
    }
}

object PlaybackConversionUtils {
    private val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()

    private fun ReadableMap.optString(key: String): String? = if (hasKey(key) && !isNull(key)) getString(key) else null
    private fun ReadableMap.optInt(key: String): Int? = if (hasKey(key) && !isNull(key)) getInt(key) else null
    private fun ReadableMap.optLong(key: String): Long? = if (hasKey(key) && !isNull(key)) getDouble(key).toLong() else null
    private fun ReadableMap.optBoolean(key: String): Boolean? = if (hasKey(key) && !isNull(key)) getBoolean(key) else null
    private fun ReadableMap.optMap(key: String): ReadableMap? = if (hasKey(key) && !isNull(key)) getMap(key) else null

    /**
     * A builder for the config's content: mediaURL, mediaType, drmType (DRMScheme name; NONE when neither it
     * nor drmLicenseURL is given) and drmLicenseURL, then what updatePlayerBuilderFrom applies. A config
     * without mediaURL is refused.
     */
    fun playerBuilderFrom(playerConfig: ReadableMap): PlayerBuilder {
        val builder = PlayerBuilder().mediaURL(requireNotNull(playerConfig.optString("mediaURL")) { "mediaURL missing" })
        playerConfig.optString("mediaType")?.let { builder.mediaType(toPlayerMediaType(it)) }
        val licenseURL = playerConfig.optString("drmLicenseURL")
        licenseURL?.let { builder.drmLicenseURL(it) }
        builder.drmScheme(playerConfig.optString("drmType")?.let { DRMScheme.valueOf(it) } ?: if (licenseURL == null) DRMScheme.NONE else DRMScheme.WIDEVINE)
        return updatePlayerBuilderFrom(builder, playerConfig)
    }

    /**
     * Applies the config's other settings to a builder whose content is set: downloadID, userAgent,
     * mediaMetadata, playbackProperties, repeatPlaybackOnStreamEnd, thumbnailPreviewEndpointURL, preferred languages.
     */
    fun <T : PlayerBuilder> updatePlayerBuilderFrom(builder: T, playerConfig: ReadableMap): T = builder.apply {
        playerConfig.optString("downloadID")?.let { downloadID(it) }
        playerConfig.optString("userAgent")?.let { userAgent(it) }
        playerConfig.optMap("mediaMetadata")?.let { mediaMetadata(toMediaMetadata(it)) }
        playerConfig.optMap("playbackProperties")?.let { playbackProperties(playbackPropertiesFrom(it)) }
        playerConfig.optBoolean("repeatPlaybackOnStreamEnd")?.let { repeatPlaybackOnStreamEnd(it) }
        playerConfig.optString("thumbnailPreviewEndpointURL")?.let { thumbnailPreviewProperties(it) }
        playerConfig.optString("preferredAudioLanguage")?.let { preferredAudioLanguage(it) }
        playerConfig.optString("preferredSubtitleLanguage")?.let { preferredSubtitleLanguage(it) }
    }

    /** The playback properties JS sets, under PlaybackProperties' names (initialStartTimeMillis for the start). */
    fun playbackPropertiesFrom(map: ReadableMap): PlaybackProperties {
        val d = PlaybackProperties()
        return d.copy(
            autoPlayOnLoad = map.optBoolean("autoPlayOnLoad") ?: d.autoPlayOnLoad,
            initialStartTimeMs = map.optLong("initialStartTimeMillis") ?: d.initialStartTimeMs,
            preferredInitialBufferDurationMs = map.optInt("preferredInitialBufferDurationMs") ?: d.preferredInitialBufferDurationMs,
            preferredMinBufferDurationMs = map.optInt("preferredMinBufferDurationMs") ?: d.preferredMinBufferDurationMs,
            preferredMaxBufferDurationMs = map.optInt("preferredMaxBufferDurationMs") ?: d.preferredMaxBufferDurationMs,
            preferredMaxBitrate = map.optInt("preferredMaxBitrate") ?: d.preferredMaxBitrate,
            preferredMinBitrate = map.optInt("preferredMinBitrate") ?: d.preferredMinBitrate,
            preferredSeekForwardIncrementMs = map.optLong("preferredSeekForwardIncrementMs") ?: d.preferredSeekForwardIncrementMs,
            preferredSeekBackIncrementMs = map.optLong("preferredSeekBackIncrementMs") ?: d.preferredSeekBackIncrementMs,
            monitorLiveStream = map.optBoolean("monitorLiveStream") ?: d.monitorLiveStream,
            handleAudioFocus = map.optBoolean("handleAudioFocus") ?: d.handleAudioFocus,
        )
    }

    /** "DASH", "HLS", "SS"/"SMOOTH_STREAMING" in any case; anything else is OTHER (progressive files). */
    fun toPlayerMediaType(mediaType: String): MediaType = when (mediaType.uppercase()) {
        "DASH" -> MediaType.DASH
        "HLS" -> MediaType.HLS
        "SS", "SMOOTH_STREAMING" -> MediaType.SMOOTH_STREAMING
        else -> MediaType.OTHER
    }

    fun toPlayerMediaTypeJS(mediaType: MediaType): String = mediaType.name

    /** The microdrama playback state by name (PLAYING, PAUSED, BUFFERING, ERROR, ENDED). */
    fun toPlayerStateJS(state: com.ixletor.vstb7.shorts.model.PlaybackState): String = state.name

    /** The microdrama action by name (EXPLORE_PLANS, EXPLORE_MORE). */
    fun toAction(action: com.ixletor.vstb7.shorts.model.Action): String = action.name

    /** "QUICKPLAY" in any case is the platform's image service; anything else is OTHER. */
    fun toImageProvider(provider: String?): ImageProvider =
        if (provider.equals(ImageProvider.QUICKPLAY.name, true)) ImageProvider.QUICKPLAY else ImageProvider.OTHER

    /** {title, artist, albumTitle, description, artworkUri} */
    fun toMediaMetadata(map: ReadableMap): MediaMetadata = MediaMetadata.Builder()
        .setTitle(map.optString("title"))
        .setArtist(map.optString("artist"))
        .setAlbumTitle(map.optString("albumTitle"))
        .setDescription(map.optString("description"))
        .setArtworkUri(map.optString("artworkUri")?.let { Uri.parse(it) })
        .build()

    private fun toMediaMetadataJS(metadata: MediaMetadata): WritableMap = Arguments.createMap().apply {
        putString("title", metadata.title?.toString())
        putString("artist", metadata.artist?.toString())
        putString("albumTitle", metadata.albumTitle?.toString())
        putString("description", metadata.description?.toString())
        putString("artworkUri", metadata.artworkUri?.toString())
    }

    /** A queue item {mediaURL, mediaType, contentID?, mediaMetadata?, customMetadata?, drmType?, drmLicenseURL?, adTagUrl?}. */
    fun toMediaPlaylistItem(item: ReadableMap): MediaPlaylistItem {
        val licenseURL = item.optString("drmLicenseURL")
        return MediaPlaylistItem(
            MediaPlaylistItem.BaseConfiguration(
                contentURL = requireNotNull(item.optString("mediaURL")) { "mediaURL missing" },
                mediaType = toPlayerMediaType(item.optString("mediaType") ?: ""),
                mediaId = item.optString("contentID"),
                mediaMetadata = item.optMap("mediaMetadata")?.let { toMediaMetadata(it) },
                customMetadata = item.optString("customMetadata"),
            ),
            drmConfiguration = licenseURL?.let {
                MediaPlaylistItem.DRMConfiguration(item.optString("drmType")?.let { DRMScheme.valueOf(it) } ?: DRMScheme.WIDEVINE, it)
            },
            adsConfiguration = item.optString("adTagUrl")?.let {
                MediaPlaylistItem.AdsConfiguration(MediaPlaylistItem.AdsConfiguration.AdRequest(adTagUrl = it))
            },
        )
    }

    /** The item under the keys toMediaPlaylistItem reads. */
    fun toMediaPlaylistItemInfoJS(item: MediaPlaylistItem): WritableMap = Arguments.createMap().apply {
        val base = item.baseConfiguration
        putString("mediaURL", base.contentURL)
        putString("mediaType", base.mediaType.name)
        putString("contentID", base.mediaId)
        putString("customMetadata", base.customMetadata)
        base.mediaMetadata?.let { putMap("mediaMetadata", toMediaMetadataJS(it)) }
        item.drmConfiguration?.let {
            putString("drmType", it.drmScheme.name)
            putString("drmLicenseURL", it.licenseURL)
        }
        item.adsConfiguration?.let { putString("adTagUrl", it.adRequest.adTagUrl) }
    }

    /** {id, type, languageCode, mimeType, bitRate, channelCount, codecs, sampleRate, width, height, iso3LanguageCode} */
    fun toTrackVariantInfoJS(info: TrackVariantInfo): WritableMap = Arguments.createMap().apply {
        putString("id", info.id)
        putString("type", info.type.name)
        putString("languageCode", info.languageCode)
        putString("mimeType", info.mimeType)
        putInt("bitRate", info.bitRate)
        putInt("channelCount", info.channelCount)
        putString("codecs", info.codecs)
        putInt("sampleRate", info.sampleRate)
        putInt("width", info.width)
        putInt("height", info.height)
        putString("iso3LanguageCode", info.iso3LanguageCode)
    }

    /** The variant as toTrackVariantInfoJS gives it; what the map leaves out is unknown (-1, ""). */
    fun trackVariantInfoFrom(map: ReadableMap) = TrackVariantInfo(
        map.optString("id") ?: "",
        TrackVariantInfo.Type.entries.firstOrNull { it.name == map.optString("type") } ?: TrackVariantInfo.Type.UNKNOWN,
        map.optString("languageCode") ?: "",
        map.optString("mimeType") ?: "",
        map.optInt("bitRate") ?: -1,
        map.optInt("channelCount") ?: -1,
        map.optString("codecs") ?: "",
        map.optInt("sampleRate") ?: -1,
        map.optInt("width") ?: -1,
        map.optInt("height") ?: -1,
        map.optString("iso3LanguageCode") ?: "",
    )

    /** {position}: an ad break's place in the content, in ms. */
    fun toCuePointJS(cuePoint: Long): WritableMap = Arguments.createMap().apply { putDouble("position", cuePoint.toDouble()) }

    /** The stream information's fields under their own names, plus isLive. */
    fun toStreamInfoInfoJS(streamInfo: StreamInformation, isLive: Boolean): WritableMap =
        (toWritableMap(streamInfo)).apply { putBoolean("isLive", isLive) }

    /** An SDK value's fields, under their Kotlin names, as a bridge map (through JSON). */
    internal fun toWritableMap(value: Any): WritableMap = ConversionUtils.toWritable(gson.fromJson(gson.toJson(value), Map::class.java)) as WritableMap

    /** By the event's JS string ("blackout", "liveEventStart", …) or its name; anything else is UNKNOWN. */
    fun toStreamTimelineEvent(event: String): StreamTimelineEvent =
        StreamTimelineEvent.entries.firstOrNull { it.eventString == event || it.name == event } ?: StreamTimelineEvent.UNKNOWN

    /** By the action's JS string ("startPlayback", …) or its name; anything else is NONE. */
    fun toAction(action: String): Action = Action.entries.firstOrNull { it.actionString == action || it.name == action } ?: Action.NONE

    /** {blackoutAction: ALLOW | DENY | ALLOW_WITH_UPGRADE, blackoutUrl?} */
    fun toStreamTimelineMetadata(map: ReadableMap): StreamTimelineMetadata =
        BlackoutMetadata(BlackoutAction.valueOf(requireNotNull(map.optString("blackoutAction"))), map.optString("blackoutUrl"))

    /** The map's values as text, for ad tag parameters. */
    fun convertReadableMapToMap(readableMap: ReadableMap): Map<String, String>? = ConversionUtils.textValues(readableMap.toHashMap())

    /** The bitmap as base64 PNG, or null when there is none. */
    fun convertBitmapToBase64(bitmap: Bitmap?): String? = bitmap?.let {
        val out = ByteArrayOutputStream()
        it.compress(Bitmap.CompressFormat.PNG, 100, out)
        Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /** A Triton ad cue point as the onEventReceived payload carries it {id?, title, adType, duration, vastInline?, vastRemote?}. */
    fun toAdCuepoints(map: ReadableMap) = AdCuePointMetadata(
        map.optString("id"),
        map.optString("title") ?: "",
        map.optString("adType") ?: "",
        map.optLong("duration") ?: 0L,
        map.optString("vastInline"),
        map.optString("vastRemote"),
    )

    /** A player error as JS gets every error ({errorCode, componentErrorCode, errorMessage, …}). */
    fun toPlayerErrorJS(error: Error): WritableMap = ConversionUtils.toErrorJS(error)

    /** The config's adOverlayUIScopes [{viewID, uiScope}]: views of the current screen, by id, that ads may overlay. */
    fun toAdOverlayUIScopes(playerConfig: ReadableMap, reactContext: ReactApplicationContext): List<AdOverlayUIScope> {
        val scopes = if (playerConfig.hasKey("adOverlayUIScopes")) playerConfig.getArray("adOverlayUIScopes") else null
        return (0 until (scopes?.size() ?: 0)).mapNotNull { i ->
            val scope = scopes!!.getMap(i)
            reactContext.currentActivity?.findViewById<View>(scope.getInt("viewID"))?.let { AdOverlayUIScope(it, scope.getInt("uiScope")) }
        }
    }

    fun hasPromosEnabled(playerConfig: ReadableMap): Boolean =
        playerConfig.hasKey("promos") && (playerConfig.getArray("promos")?.size() ?: 0) > 0

    /** The config's promos [{contentId, catalogType, duration, start, end, skippable?, skipOffset?}] (times in ms). */
    fun getPromos(playerConfig: ReadableMap): List<Promo> {
        val promos = playerConfig.getArray("promos")!!
        return (0 until promos.size()).map { i ->
            val p = promos.getMap(i)
            Promo(p.getString("contentId")!!, p.getString("catalogType")!!, p.getDouble("duration"), p.getDouble("start"),
                p.getDouble("end"), p.optBoolean("skippable") ?: false, if (p.hasKey("skipOffset")) p.getDouble("skipOffset") else -1.0)
        }
    }

    /**
     * The player made composable; with a heartbeatConfiguration {heartbeatEndPointURL, streamConcurrencyEndPointURL?,
     * heartbeatSyncIntervalMs?, multiStreamMode?} and a heartbeatToken in the config, a heartbeat manager for the
     * config's contentID runs on it and is kept under the player's ID.
     */
    fun composedPlayerFor(playerConfig: ReadableMap, player: Player, playerId: Int,
                          heartBeatManagerList: MutableMap<Int, HeartbeatManager>): ComposablePlayer {
        val composable = player.composablePlayerWith()
        val heartbeat = playerConfig.optMap("heartbeatConfiguration") ?: return composable
        val configuration = HeartbeatConfiguration(
            streamConcurrencyEndPointURL = heartbeat.optString("streamConcurrencyEndPointURL"),
            heartbeatEndPointURL = requireNotNull(heartbeat.optString("heartbeatEndPointURL")) { "heartbeatEndPointURL missing" },
            heartbeatSyncIntervalMs = heartbeat.optLong("heartbeatSyncIntervalMs") ?: 60000L,
            multiStreamMode = heartbeat.optBoolean("multiStreamMode") ?: false,
        )
        heartBeatManagerList[playerId] = HeartbeatFactory.createHeartbeatManager(
            contentId = requireNotNull(playerConfig.optString("contentID")) { "contentID missing" },
            deviceId = playerConfig.optString("deviceID") ?: PlatformClient.Default.id,
            heartbeatToken = requireNotNull(playerConfig.optString("heartbeatToken")) { "heartbeatToken missing" },
            heartbeatConfiguration = configuration,
            platformAuthorizer = requireNotNull(PlatformAuthorizer.getInstance()) { "PlatformAuthorizer not built" },
            player = composable,
        )
        return composable
    }

    /** Bookmarks the config's contentID on the player's progress, at the config's bookmarkServiceEndpoint. */
    fun bookmarkForRpc(playerConfig: ReadableMap, reactContext: ReactApplicationContext, player: ComposablePlayer, playerId: Int): BookmarksManager =
        BookmarksFactory.createBookmarksManager(player, requireNotNull(PlatformAuthorizer.getInstance()) { "PlatformAuthorizer not built" },
            BookmarksManager.BookmarksConfiguration(
                assetID = requireNotNull(playerConfig.optString("contentID")) { "contentID missing" },
                bookmarksEndPointURL = requireNotNull(playerConfig.optString("bookmarkServiceEndpoint")) { "bookmarkServiceEndpoint missing" },
            ))

    /** The audio notification's actions from the config's notificationProperties map (the SDK's defaults otherwise). */
    fun configurePlayerNotificationProperties(playerConfig: ReadableMap): PlayerNotificationProperties {
        val props = playerConfig.optMap("notificationProperties")
        val d = PlayerNotificationProperties()
        return d.copy(
            showRewindAction = props?.optBoolean("showRewindAction") ?: d.showRewindAction,
            showFastForwardAction = props?.optBoolean("showFastForwardAction") ?: d.showFastForwardAction,
            showPreviousAction = props?.optBoolean("showPreviousAction") ?: d.showPreviousAction,
            showNextAction = props?.optBoolean("showNextAction") ?: d.showNextAction,
            showStopAction = props?.optBoolean("showStopAction") ?: d.showStopAction,
        )
    }
}
