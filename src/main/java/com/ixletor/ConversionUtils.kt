/*
 * Converts between the player SDK's values and the maps and arrays that cross the React Native bridge, for
 * the QPNxg modules.
 */
package com.ixletor

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.performance.DecoderInfo
import com.ixletor.vstb7.platform.DefaultDeviceInfoPlatformClient
import com.ixletor.vstb7.platform.PlatformAuthConfig
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.platform.model.ContentAuthorizationToken
import com.ixletor.vstb7.platform.model.Delivery
import com.ixletor.vstb7.platform.model.PartnerAuthorizationData
import com.ixletor.vstb7.platform.model.PartnerPlatformAsset
import com.ixletor.vstb7.platform.model.PlatformAsset
import com.ixletor.vstb7.platform.model.PlaybackMode
import com.ixletor.vstb7.platform.model.Quality
import com.squareup.moshi.Json

/** The content authorizer's device and endpoints, as QPNxgContentAuthorizer.initWithConfig receives them. */
class ContentAuthConfig(
    val platformClient: PlatformClient,
    val clientRegistrationEndpointURL: String,
    val contentAuthEndpointURL: String,
    val licenseRefreshEndpointURL: String?,
    val syndicationSSOEndPointURL: String?,
)

object ConversionUtils {
    private val gson = Gson()

    private fun ReadableMap.optString(key: String): String? = if (hasKey(key) && !isNull(key)) getString(key) else null

    /** The map's values as text; JS numbers come as doubles, and a whole one is written without ".0". */
    fun textValues(map: Map<String, Any?>): Map<String, String> = map.mapValues {
        (it.value as? Double)?.takeIf { d -> d % 1.0 == 0.0 }?.toLong()?.toString() ?: "${it.value}"
    }

    /** {errorCode, componentErrorCode, errorMessage, contextDescription, internalError} (nested the same way). */
    fun toErrorJS(error: Error): WritableMap = Arguments.createMap().apply {
        putInt("errorCode", error.errorCode)
        putInt("componentErrorCode", error.componentErrorCode)
        putString("errorMessage", error.errorMessage)
        putString("contextDescription", error.contextDescription)
        error.internalError?.let { putMap("internalError", toErrorJS(it)) }
    }

    /**
     * The cast request {mediaID, consumptionType, catalogType, mediaType, playbackMode?, eventId?, startTime?,
     * endTime?, urlParameters?, headers?, metadata?, bookmarkData?, title, imageURL}, drm {drmType},
     * analytics {flAnalyticsData?, videoAnalyticsData?} and options {initialPlaybackPositionMs?}; no drm map
     * means a clear item.
     */
    @Suppress("UNCHECKED_CAST")
    fun castAuthConfigFrom(request: ReadableMap, drm: ReadableMap?, analytics: ReadableMap?, options: ReadableMap?,
                           chapterHelper: ReadableMap?): CastAuthConfig {
        fun ReadableMap.map(key: String) = if (hasKey(key) && !isNull(key)) getMap(key)?.toHashMap() as Map<String, Any> else null
        return CastAuthConfig(
            mediaId = requireNotNull(request.optString("mediaID")) { "mediaID missing" },
            consumptionType = requireNotNull(request.optString("consumptionType")) { "consumptionType missing" },
            catalogType = requireNotNull(request.optString("catalogType")) { "catalogType missing" },
            mediaType = enumFrom(request.optString("mediaType")),
            drmType = enumFrom(drm?.optString("drmType") ?: "none"),
            playbackMode = request.optString("playbackMode")?.let { enumFrom<PlaybackMode>(it) },
            eventId = request.optString("eventId"),
            startTime = request.optString("startTime"),
            endTime = request.optString("endTime"),
            initialPlaybackPositionMs = options?.takeIf { it.hasKey("initialPlaybackPositionMs") }?.getDouble("initialPlaybackPositionMs")?.toLong() ?: -1,
            urlParameters = request.map("urlParameters")?.let(::textValues),
            headers = request.map("headers")?.let(::textValues),
            flAnalyticsData = analytics?.map("flAnalyticsData"),
            videoAnalyticsData = analytics?.map("videoAnalyticsData"),
            metadata = request.map("metadata"),
            bookmarkData = request.map("bookmarkData"),
            title = requireNotNull(request.optString("title")) { "title missing" },
            uri = requireNotNull(request.optString("imageURL")) { "imageURL missing" },
        )
    }

    /** The map's entries as plain Kotlin values (nested maps and arrays included). */
    fun readableToMap(map: ReadableMap): Map<String, Any?>? = map.toHashMap()

    fun toJsonString(value: Any?): String = gson.toJson(value)

    /** The JSON as an instance of the class (null for JSON null). */
    fun toNativeObject(json: String, type: Class<*>): Any? = gson.fromJson(json, type)

    /** {fontSize, backgroundColor, foregroundColor}: the size in sp, the colours as Color.parseColor reads them. */
    fun subtitleStyleParamsFrom(map: ReadableMap) = SubtitleStyle(
        map.getInt("fontSize"),
        requireNotNull(map.optString("backgroundColor")) { "backgroundColor missing" },
        requireNotNull(map.optString("foregroundColor")) { "foregroundColor missing" },
    )

    /** {isSecure, reason}: the reason is the failed security check, null on a secure device. */
    fun toDeviceSecurityJS(security: Pair<Boolean, String?>): WritableMap = Arguments.createMap().apply {
        putBoolean("isSecure", security.first)
        putString("reason", security.second)
    }

    /** The comma-separated codec names as a JS array of names. */
    fun toSupportedCodecsJS(codecs: String): WritableArray = Arguments.createArray().apply {
        codecs.split(',').filter { it.isNotEmpty() }.forEach { pushString(it) }
    }

    /** {mimeType: {name, count, width, height}} for each secure decoder. */
    fun convertNativeMapToWritableMapDecoderInstance(decoders: Map<String, DecoderInfo>): WritableMap =
        Arguments.createMap().apply {
            decoders.forEach { (mimeType, info) ->
                putMap(mimeType, Arguments.createMap().apply {
                    putString("name", info.name)
                    putInt("count", info.count)
                    putInt("width", info.displayDimensions.width)
                    putInt("height", info.displayDimensions.height)
                })
            }
        }

    /** {platformClient?, clientRegistrationEndpointURL, contentAuthEndpointURL, licenseRefreshEndpointURL?, syndicationSSOEndPointURL?} */
    fun contentAuthConfigFrom(config: ReadableMap) = ContentAuthConfig(
        platformClientFrom(if (config.hasKey("platformClient")) config.getMap("platformClient") else null),
        requireNotNull(config.optString("clientRegistrationEndpointURL")) { "clientRegistrationEndpointURL missing" },
        requireNotNull(config.optString("contentAuthEndpointURL")) { "contentAuthEndpointURL missing" },
        config.optString("licenseRefreshEndpointURL"),
        config.optString("syndicationSSOEndPointURL"),
    )

    /** {clientID, clientSecret, xClientID, tokenEndPointURL}: the platform client and where its access token comes from. */
    fun platformAuthConfigFrom(config: ReadableMap): PlatformAuthConfig = PlatformAuthConfig.Builder()
        .id(requireNotNull(config.optString("clientID")) { "clientID missing" })
        .secret(requireNotNull(config.optString("clientSecret")) { "clientSecret missing" })
        .xClientId(requireNotNull(config.optString("xClientID")) { "xClientID missing" })
        .tokenEndPointURL(requireNotNull(config.optString("tokenEndPointURL")) { "tokenEndPointURL missing" })
        .build()

    /** The device as JS describes it {id, type, deviceManufacturer, …}; what it leaves out is this device's. */
    fun platformClientFrom(map: ReadableMap?): PlatformClient {
        val device = DefaultDeviceInfoPlatformClient(map?.optString("id") ?: PlatformClient.Default.id)
        return device.copy(
            type = map?.optString("type") ?: device.type,
            deviceManufacturer = map?.optString("deviceManufacturer") ?: device.deviceManufacturer,
            deviceModelName = map?.optString("deviceModelName") ?: device.deviceModelName,
            deviceModelNumber = map?.optString("deviceModelNumber"),
            deviceYear = map?.optString("deviceYear"),
            deviceOs = map?.optString("deviceOs") ?: device.deviceOs,
            deviceOsVersion = map?.optString("deviceOsVersion") ?: device.deviceOsVersion,
        )
    }

    /** {mediaID, mediaType, consumptionType, catalogType, drmType, and optionally the other asset fields}. */
    fun platformAssetFrom(map: ReadableMap) = PlatformAsset(
        mediaID = requireNotNull(map.optString("mediaID")) { "mediaID missing" },
        mediaType = enumFrom(map.optString("mediaType")),
        consumptionType = enumFrom(map.optString("consumptionType")),
        catalogType = requireNotNull(map.optString("catalogType")) { "catalogType missing" },
        drmType = enumFrom(map.optString("drmType")),
        delivery = map.optString("delivery")?.let { enumFrom<Delivery>(it) } ?: Delivery.STREAMING,
        quality = map.optString("quality")?.let { enumFrom<Quality>(it) },
        playbackMode = map.optString("playbackMode")?.let { enumFrom<PlaybackMode>(it) },
        primaryContentId = map.optString("primaryContentId"),
        eventId = map.optString("eventId"),
        startTime = map.optString("startTime"),
        endTime = map.optString("endTime"),
        disableSsai = map.hasKey("disableSsai") && map.getBoolean("disableSsai"),
        urlParameters = if (map.hasKey("urlParameters")) map.getMap("urlParameters")?.toHashMap()?.let(::textValues) else null,
        custom = if (map.hasKey("custom")) map.getMap("custom")?.toHashMap() else null,
    )

    /** {mediaID, consumptionType, catalogType}, or null when one of them is missing or unknown. */
    fun partnerPlatformAssetFrom(map: ReadableMap): PartnerPlatformAsset? = runCatching {
        PartnerPlatformAsset(map.optString("mediaID")!!, enumFrom(map.optString("consumptionType")), map.optString("catalogType")!!)
    }.getOrNull()

    fun toContentAuthTokenJS(token: ContentAuthorizationToken): WritableMap = toWritableMap(token)

    fun toPartnerAuthorizationDataJS(data: PartnerAuthorizationData): WritableMap = toWritableMap(data)

    /** An SDK value's fields, under their Kotlin names, as a bridge map (through JSON). */
    private fun toWritableMap(value: Any): WritableMap = toWritable(gson.fromJson(gson.toJson(value), Map::class.java)) as WritableMap

    /** Maps, lists, strings, numbers and booleans as the bridge carries them. */
    fun toWritable(value: Any?): Any? = when (value) {
        is Map<*, *> -> Arguments.createMap().apply {
            value.forEach { (key, item) ->
                when (val v = toWritable(item)) {
                    null -> putNull("$key")
                    is Boolean -> putBoolean("$key", v)
                    is Number -> putDouble("$key", v.toDouble())
                    is String -> putString("$key", v)
                    is WritableArray -> putArray("$key", v)
                    else -> putMap("$key", v as WritableMap)
                }
            }
        }
        is Iterable<*> -> Arguments.createArray().apply {
            value.forEach { item ->
                when (val v = toWritable(item)) {
                    null -> pushNull()
                    is Boolean -> pushBoolean(v)
                    is Number -> pushDouble(v.toDouble())
                    is String -> pushString(v)
                    is WritableArray -> pushArray(v)
                    else -> pushMap(v as WritableMap)
                }
            }
        }
        is Boolean, is Number, is String, null -> value
        else -> value.toString()
    }

    /** A constant by its API name ("dash", "ss") or by its own name, in any case. */
    inline fun <reified E : Enum<E>> enumFrom(name: String?): E = enumValues<E>().first { e ->
        name != null && (e.name.equals(name, true) || E::class.java.getField(e.name).getAnnotation(Json::class.java)?.name == name)
    }
}
