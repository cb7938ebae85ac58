/*
 * Describes the JSON body that asks for playback authorization of one piece of content, built from
 * device facts, asset facts and codec support. Builder collects values from a PlatformClient, an
 * optional proxy PlatformClient, a PlatformAsset and single setters. build then checks the
 * required values and fills in defaults before calling the internal constructor. The bulk methods
 * and the setters write the same private fields, so the last call wins: calling platformAsset
 * after quality(...) replaces that quality, even with null. Moshi maps each Kotlin property to the
 * JSON key named in its @Json annotation.
 */
package com.ixletor.vstb7.platform.model

import com.ixletor.vstb7.platform.CodecType
import com.ixletor.vstb7.platform.DisplayResolution
import com.ixletor.vstb7.platform.PlatformClient
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentAuthorizationRequest internal constructor(

    // Client specifics
    @param:Json(name = "deviceName") val deviceType: String,
    @param:Json(name = "deviceId") val deviceID: String,
    @param:Json(name = "deviceManufacturer") val deviceManufacturer: String? = null,
    @param:Json(name = "deviceModelName") val deviceModelName: String? = null,
    @param:Json(name = "deviceModelNumber") val deviceModelNumber: String? = null,
    @param:Json(name = "deviceYear") val deviceYear: String? = null,
    @param:Json(name = "deviceOs") val deviceOs: String? = null,
    @param:Json(name = "deviceOsVersion") val deviceOsVersion: String? = null,
    @param:Json(name = "proxyDeviceId") val proxyDeviceID: String? = null,
    // Asset specifics
    @param:Json(name = "contentId") val contentID: String,
    @param:Json(name = "mediaFormat") val mediaType: MediaType,
    @param:Json(name = "contentTypeId") val consumptionType: ConsumptionType,
    @param:Json(name = "catalogType") val catalogType: String,
    @param:Json(name = "drm") val drmType: DrmType,
    @param:Json(name = "delivery") val delivery: Delivery = Delivery.STREAMING,
    @param:Json(name = "quality") val quality: Quality?,
    @param:Json(name = "playbackMode") val playbackMode: PlaybackMode? = null,
    @param:Json(name = "prid") val primaryContentId: String? = null,
    @param:Json(name = "eventId") val eventId: String? = null,
    @param:Json(name = "startTime") val startTime: String? = null,
    @param:Json(name = "endTime") val endTime: String? = null,
    @param:Json(name = "disableSsai") val disableSSAI: String? = "false",
    @param:Json(name = "supportedResolution") val supportedResolution: DisplayResolution,
    @param:Json(name = "supportedAudio") val supportedAudio: String,
    @param:Json(name = "supportedAudioCodecs") val supportedAudioCodecs: String? = null,
    @param:Json(name = "supportedVideoCodecs") val supportedVideoCodecs: String? = null,
    @param:Json(name = "urlParameters") val urlParameters: Map<String, String>? = null,
    @param:Json(name = "supportedMaxWVSecurityLevel") val supportedMaxWVSecurityLevel : String? = null,
    @param:Json(name = "custom") val custom: Map<String, Any>? = null
) {
    // Every value has a default except contentID, consumptionType and catalogType, which build
    // requires; each setter returns this builder through apply, so calls can be chained.
    class Builder() {
        /**
         * Stays "androidmobile" unless platformClient or deviceType replaces it, whichever runs
         * last.
         */
        private var deviceType: String = "androidmobile"
        /**
         * build does not check this, so a builder that never received a client sends an empty
         * deviceId.
         */
        private var deviceID: String = ""
        private var deviceManufacturer: String? = null
        private var deviceModelName: String? = null
        private var deviceModelNumber: String? = null
        private var deviceYear: String? = null
        private var deviceOs: String? = null
        private var deviceOsVersion: String? = null
        /**
         * Only platformClient sets this; if it is still null at build time, supportedResolution
         * falls back to DisplayResolution.FHD.
         */
        private var deviceDisplayResolution: DisplayResolution? = null
        private var deviceAudioFormats: String = ""
        private var proxyDeviceType: String = "chromecast"
        /**
         * Starts as an empty string rather than null, so build passes "" for proxyDeviceId unless
         * platformProxyClient or proxyDeviceID sets it, instead of the constructor's null default.
         */
        private var proxyDeviceID: String = ""
        /**
         * Must be non-empty by build time, set through platformAsset or contentID, or build throws
         * IllegalStateException.
         */
        private var contentID: String = ""
        /**
         * DASH, WIDEVINE and STREAMING in the fields below are used only when neither
         * platformAsset nor a setter replaces them.
         */
        private var mediaType: MediaType = MediaType.DASH
        /**
         * Stays null until platformAsset or consumptionType sets it; build throws
         * IllegalArgumentException if it is still null, and catalogType below is handled the same
         * way.
         */
        private var consumptionType: ConsumptionType? = null
        private var catalogType: String? = null
        private var drmType: DrmType = DrmType.WIDEVINE
        private var delivery: Delivery = Delivery.STREAMING
        /**
         * The constructor gives quality no default but allows null, so a builder that never sets
         * it passes null.
         */
        private var quality: Quality? = null
        private var playbackMode: PlaybackMode? = null
        private var primaryContentId: String? = null
        private var eventId: String? = null
        private var startTime: String? = null
        private var endTime: String? = null
        /**
         * build sends this as a string: false becomes "false", and a null copied from
         * platformAsset is left out of the request.
         */
        private var disableSSAI: Boolean? = false
        /**
         * Only supportedCodec fills this and the video field below; otherwise both stay null.
         */
        private var supportedAudioCodecs: String? = null
        private var supportedVideoCodecs: String? = null
        private var urlParameters: Map<String, String>? = null
        /**
         * Only platformClient sets this, from the client's Widevine security level.
         */
        private var supportedMaxWVSecurityLevel: String? = null
        private var custom: Map<String, Any>? = null

        /**
         * Copies the client's id, type, descriptive fields, display resolution and Widevine level,
         * replacing anything set earlier by deviceID or deviceType.
         */
        fun platformClient(
            platformClient: PlatformClient
        ) = apply {
            // Client specifics
            this.deviceID = platformClient.id
            this.deviceType = platformClient.type
            this.deviceManufacturer = platformClient.deviceManufacturer
            this.deviceModelName = platformClient.deviceModelName
            this.deviceModelNumber = platformClient.deviceModelNumber
            this.deviceYear = platformClient.deviceYear
            this.deviceOs = platformClient.deviceOs
            this.deviceOsVersion = platformClient.deviceOsVersion
            this.deviceDisplayResolution = platformClient.deviceDisplayResolution
            this.supportedMaxWVSecurityLevel = platformClient.deviceWidevineDRMSecurityLevel
        }

        //Supported codec for content
        fun supportedCodec(
        ) = apply {
            // Client Codec support specific
            this.supportedAudioCodecs = PlatformClient.getSupportedCodecsString(CodecType.AUDIO_CODEC)
            // Both codec strings come from PlatformClient's own function, not from a client
            // instance, so they do not depend on which client was passed to platformClient.
            this.supportedVideoCodecs = PlatformClient.getSupportedCodecsString(CodecType.VIDEO_CODEC)
        }

        /**
         * Takes only id and type from the proxy client; its other fields are not read.
         */
        fun platformProxyClient(platformProxyClient: PlatformClient) = apply {
            this.proxyDeviceID = platformProxyClient.id
            this.proxyDeviceType = platformProxyClient.type
        }

        /**
         * Overwrites every asset field, including the nullable ones, so an earlier quality,
         * playbackMode, eventId or disableSSAI call is lost if this runs later; call single
         * setters after it to change one value.
         */
        fun platformAsset(platformAsset: PlatformAsset) = apply {
            // Asset specifics
            this.contentID = platformAsset.mediaID
            this.consumptionType = platformAsset.consumptionType
            this.catalogType = platformAsset.catalogType
            this.mediaType = platformAsset.mediaType
            this.drmType = platformAsset.drmType
            this.delivery = platformAsset.delivery
            this.quality = platformAsset.quality
            this.playbackMode = platformAsset.playbackMode
            this.primaryContentId = platformAsset.primaryContentId
            this.eventId = platformAsset.eventId
            this.startTime = platformAsset.startTime
            this.endTime = platformAsset.endTime
            this.disableSSAI = platformAsset.disableSsai
            this.urlParameters = platformAsset.urlParameters
            this.custom = platformAsset.custom
        }

        /**
         * Takes effect over platformClient only when called after it.
         */
        fun deviceType(deviceType: String) = apply { this.deviceType = deviceType }

        fun deviceID(deviceID: String) = apply { this.deviceID = deviceID }

        fun proxyDeviceID(proxyDeviceID: String) = apply { this.proxyDeviceID = proxyDeviceID }

        // Asset specifics
        fun contentID(contentID: String) =
            apply { this.contentID = contentID }

        fun consumptionType(consumptionType: ConsumptionType) = apply { this.consumptionType = consumptionType }

        fun catalogType(catalogType: String) = apply { this.catalogType = catalogType }

        fun mediaType(mediaType: MediaType) = apply { this.mediaType = mediaType }

        fun drmType(drmType: DrmType) = apply { this.drmType = drmType }

        fun delivery(delivery: Delivery) = apply { this.delivery = delivery }

        fun quality(quality: Quality) = apply { this.quality = quality }

        fun playbackMode(playbackMode: PlaybackMode) = apply { this.playbackMode = playbackMode }

        fun primaryContentId(primaryContentId: String) = apply { this.primaryContentId = primaryContentId }

        fun eventId(eventId: String) = apply { this.eventId = eventId }

        fun startTime(startTime: String) = apply { this.startTime = startTime }

        fun endTime(endTime: String) = apply { this.endTime = endTime }

        /**
         * Passing true sends "true", and passing false sends the same "false" that the default
         * would.
         */
        fun disableSSAI(disableSSAI: Boolean) = apply { this.disableSSAI = disableSSAI }

        fun urlParameters(urlParameters: Map<String, String>) = apply { this.urlParameters = urlParameters }

        fun custom(custom: Map<String, Any>) = apply { this.custom = custom }

        /**
         * Named arguments are evaluated in source order, so an empty contentID fails first, then a
         * missing consumptionType, then a missing catalogType, and only the first problem is
         * reported.
         */
        fun build() : ContentAuthorizationRequest {
            // Only emptiness is checked, so a blank value such as " " passes.
            if (contentID.isNotEmpty().not()) {
                throw IllegalStateException("contentID cannot be empty")
            }
            // For example, a builder that never received a client sends deviceName
            // "androidmobile", deviceId "", supportedResolution FHD and disableSsai "false".
            return ContentAuthorizationRequest(
                deviceType = deviceType,
                deviceID = deviceID,
                deviceManufacturer = deviceManufacturer,
                deviceModelName = deviceModelName,
                deviceModelNumber = deviceModelNumber,
                deviceYear = deviceYear,
                deviceOs = deviceOs,
                deviceOsVersion = deviceOsVersion,
                proxyDeviceID = proxyDeviceID,
                contentID = contentID,
                mediaType = mediaType,
                consumptionType = consumptionType ?: throw IllegalArgumentException("contentType must be specified"),
                catalogType = catalogType ?: throw IllegalArgumentException("catalogType must be specified"),
                drmType = drmType,
                delivery = delivery,
                quality = quality,
                playbackMode = playbackMode,
                primaryContentId = primaryContentId,
                eventId = eventId,
                startTime = startTime,
                endTime = endTime,
                disableSSAI = disableSSAI?.toString(),
                supportedResolution = deviceDisplayResolution ?: DisplayResolution.FHD,
                supportedAudio = deviceAudioFormats,
                supportedAudioCodecs = supportedAudioCodecs,
                supportedVideoCodecs = supportedVideoCodecs,
                urlParameters = urlParameters,
                supportedMaxWVSecurityLevel = supportedMaxWVSecurityLevel,
                custom = custom
            )
        }
    }
}
