/*
 * Describes the device to the platform server: its identifier, device type, build details, the
 * highest display resolution it can show and its Widevine DRM security level. The Default object
 * answers each property from Android APIs or from values the companion computes once, when it is
 * first loaded. The companion also lists codecs, runs security-policy checks and looks up device
 * capabilities. The DRM level is cached in the companion and refreshed whenever a MediaDrm query
 * succeeds.
 */
package com.ixletor.vstb7.platform

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings.Secure
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.performance.DeviceCapability
import com.ixletor.vstb7.performance.DevicePerformanceClassifier
import com.ixletor.vstb7.platform.internal.logger
import com.ixletor.vstb7.platform.util.getDolbySupportedCodecsNames
import com.ixletor.vstb7.security.SecurityPolicy
import com.ixletor.vstb7.security.checkSecurityPolicies
import java.util.UUID

public interface PlatformClient {

    public val id: String
    public val type: String
    public val deviceManufacturer: String?
    public val deviceModelName: String?
    public val deviceModelNumber: String?
    public val deviceYear: String?
    public val deviceOs: String?
    public val deviceOsVersion: String?
    public val deviceDisplayResolution: DisplayResolution
    public val deviceWidevineDRMSecurityLevel: String?

    public object Default : PlatformClient {

        override val id: String
            get() {
                // ANDROID_ID can be null, and then the id is an empty string because this property
                // is non-null.
                return Secure.getString(getApplicationContext().contentResolver, Secure.ANDROID_ID) ?: ""
            }

        override val type: String
            get() {
                // Both type and resolution return values cached when the companion loaded, so
                // later changes are not seen.
                return getDeviceType()
            }

        override val deviceManufacturer: String
            get() {
                return Build.MANUFACTURER
            }

        override val deviceModelName: String
            get() {
                return Build.MODEL
            }

        override val deviceOs: String
            get() {
                return OS_NAME
            }

        override val deviceOsVersion: String
            get() {
                return Build.VERSION.RELEASE
            }

        override val deviceDisplayResolution: DisplayResolution
            get() {
                return getDisplayResolution()
            }

        override val deviceWidevineDRMSecurityLevel: String?
            get() {
                // Uses the cached level first and queries MediaDrm again only when that is null; a
                // successful query also refills the cache.
                return getWidevineDRMSecurityLevel() ?: getDeviceSecurityLevelForWidevineDRM()
            }
        override val deviceModelNumber: String?
            get() = null
        override val deviceYear: String?
            get() = null
    }

    public companion object {

        private const val MEDIA_DRM_PROPERTY_NAME_SECURITY_LEVEL: String = "securityLevel"
        private const val MEDIA_DRM_PROPERTY_VALUE_SECURITY_LEVEL_L1: String = "L1"
        private val WIDEVINE_UUID : UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)

        public const val OS_NAME: String = "Android"
        /**
         * These initializers run when the companion is first touched, so that first access pays
         * for reading display modes, codec lists and a MediaDrm session.
         */
        private val deviceType: String = com.ixletor.vstb7.util.getDeviceType()

        private val displayResolution: DisplayResolution = computeDeviceMaxSupportedDisplayResolution()

        /**
         * Stays null if the first query fails or the OS is below API 23, until a later successful
         * query or the setter fills it.
         */
        private var widevineDRMSecurityLevel: String? = getDeviceSecurityLevelForWidevineDRM()

        public fun getDeviceType(): String {
            return deviceType
        }

        public fun getDisplayResolution(): DisplayResolution {
            return displayResolution
        }

        public fun getWidevineDRMSecurityLevel(): String? {
            return widevineDRMSecurityLevel
        }

        /**
         * Setting null here makes the next Default read query MediaDrm again.
         */
        public fun setWidevineDRMSecurityLevel(widevineDRMSecurityLevel: String?) {
            this.widevineDRMSecurityLevel = widevineDRMSecurityLevel
        }

        public fun isWidevineL1SecurityLevelSupported(): Boolean {
            // Always runs a fresh MediaDrm query instead of reading the cache, so a failed query
            // (null) gives false.
            return MEDIA_DRM_PROPERTY_VALUE_SECURITY_LEVEL_L1 == getDeviceSecurityLevelForWidevineDRM()
        }

        /**
         * Opens a short-lived MediaDrm session to read the securityLevel property and releases it
         * in every case. On API below 23 or any exception the result is null.
         */
        public fun getDeviceSecurityLevelForWidevineDRM(): String? {
            var securityLevel: String? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var mediaDRM: MediaDrm? = null
                try {
                    mediaDRM = MediaDrm(WIDEVINE_UUID)
                    securityLevel = mediaDRM.getPropertyString(MEDIA_DRM_PROPERTY_NAME_SECURITY_LEVEL)
                    // Building this message reads the provisioning request and systemId. If those
                    // reads throw, the catch logs it, but securityLevel is already set, so the
                    // cache update below still runs.
                    logger.trace {
                        val type = "** DRM Info Start **\n\n" +
                                "Widevine Security level : $securityLevel" + " \n" +
                                "Provisioning request: " +
                                "Request data- " + "${mediaDRM.provisionRequest.data}" + " \n " +
                                "Default URL : " + "${mediaDRM.provisionRequest.defaultUrl}" + "\n" +
                                "System ID : " + "${mediaDRM.getPropertyString("systemId")}" + "\n\n" +
                                "** DRM Info End **"
                        type
                    }
                } catch (e: java.lang.Exception) {
                    logger.error {
                        "Exception trying to get DRM Info for Widevine: " + e.javaClass.name + " " + e.message
                    }
                } finally {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        mediaDRM?.release()
                    } else {
                        mediaDRM?.release()
                    }
                }
            }
            // Only a successful read replaces the cache, so a failing query never erases a known
            // level.
            if (securityLevel != null) {
                widevineDRMSecurityLevel = securityLevel
            }
            return securityLevel
        }

        /**
         * Collects the subtype of each codec MIME type that starts with type.type, from decoders
         * and encoders alike; "video/avc" yields "avc". The set drops names reported by several
         * codecs, and no match gives an empty string.
         */
        public fun getSupportedCodecsString(type: CodecType): String {
            val mediaCodecList: MediaCodecList = MediaCodecList(MediaCodecList.ALL_CODECS)
            val mediaCodecInfolist: Array<MediaCodecInfo> = mediaCodecList.codecInfos
            var codecsNames: MutableSet<String> = mutableSetOf()

            for (mediaCodecInfo in mediaCodecInfolist) {
                val supportedTypes = mediaCodecInfo.getSupportedTypes()
                for (supportedType in supportedTypes) {
                    if (supportedType.startsWith(type.type)) {
                        val codecName = supportedType.substring(supportedType.indexOf("/") + 1)
                        codecsNames.add(codecName)
                    }
                }
            }
            // On API 23 and up, audio requests also add the Dolby codec names, merged into the
            // same set.
            if (type.type == CodecType.AUDIO_CODEC.type && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                codecsNames.addAll(getDolbySupportedCodecsNames())

            val supportedCodecsString: String = codecsNames.joinToString(",")
            logger.trace { "Supported Codecs: $supportedCodecsString" }
            return supportedCodecsString
        }

        public fun isSecure(): Pair<Boolean, String?> {
            val result = checkSecurityPolicies(getApplicationContext(),
                SecurityPolicy.CHECK_FOR_ALL_ADDITIONAL_SECURITY_CHECKS
            )

            // Success gives (true, null), and failure gives false with the failure value as the
            // reason.
            return when (result) {
                is Result.Success -> Pair(true, null)
                is Result.Failure -> Pair(false, result.value)
            }
        }

        public fun getDeviceCapabilities(): DeviceCapability {
            return DevicePerformanceClassifier.getDeviceCapabilities()
        }
    }

}
