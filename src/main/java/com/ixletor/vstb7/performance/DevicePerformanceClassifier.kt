/*
 * Sorts the device into LOW_END, MID_RANGE or HIGH_END from figures read at call time: total RAM,
 * core count, the averaged per-core maximum clock from sysfs, the app's heap memory class, secure
 * AVC and HEVC decoder instance counts from MediaCodecList, and the OpenGL ES level.
 * getDeviceCapabilities gathers these into a DeviceSpecification, tests the low-end rules first
 * and the mid-range rules second, and otherwise returns high end. Secure decoder data is queried
 * once and kept in a shared field for every later lookup.
 */
package com.ixletor.vstb7.performance

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import androidx.annotation.RequiresApi
import com.ixletor.vstb7.internal.FoundationInternals
import com.ixletor.vstb7.util.applicationContext
import java.io.RandomAccessFile
import java.util.Locale

internal object DevicePerformanceClassifier {

    private const val CPU_CORES_2 = 2
    private const val CPU_CORES_4 = 4
    private const val CPU_CORES_8 = 8

    private const val CPU_FREQUENCY_1250 = 1250
    private const val CPU_FREQUENCY_1300 = 1300
    private const val CPU_FREQUENCY_1600 = 1600
    private const val CPU_FREQUENCY_2055 = 2055

    private const val MEMORY_CLASS_100 = 100
    private const val MEMORY_CLASS_128 = 128
    private const val MEMORY_CLASS_160 = 160

    /**
     * Returned by getMaxCPUFrequency when no core's frequency could be read; both rule sets check
     * for it before trusting a frequency.
     */
    private const val DEFAULT_NEGATIVE_VAL = -1
    private const val DEFAULT_INT_VAL = 0

    /**
     * Compared against totalRam, which getTotalRAM reports in MB, so this is 2048.
     */
    private const val TWO_GB_IN_MB = 2 * 1024 // 2 GB
    private const val THOUSAND = 1000

    /**
     * A secure decoder count below this marks a device low end, and a count of exactly this marks
     * it mid range.
     */
    private const val MID_RANGE_MAX_AVC_DECODERS = 2
    private const val MID_RANGE_MAX_HEVC_DECODERS = 2

    private const val ONE_KB = 1024

    /**
     * Compared with reqGlEsVersion, which packs the major version in the upper 16 bits, so this is
     * ES 3.0.
     */
    private const val ES_VERSION = 0x30000

    /**
     * Filled on the first decoder lookup on API 23+ and reused afterwards; an empty result is
     * still non-null, so the codec list is not queried again.
     */
    private var secureDecoderInfoMap: Map<String, DecoderInfo>? = null
    fun getDeviceCapabilities(): DeviceCapability {
        val totalRam = getTotalRAM()
        val cpuCores = getCPUCores()
        val cpuMaxFrequency = getMaxCPUFrequency(cpuCores)
        val memoryClass = getMemoryClass()
        val maxSupportedAvcDecoderInfo = getAvcDecoderInfo()
        val maxAvcDecoder = maxSupportedAvcDecoderInfo.count
        val avcResolution = maxSupportedAvcDecoderInfo.displayDimensions
        val maxSupportedHevcDecoderInfo = getHevcDecoderInfo()
        val maxHevcDecoder = maxSupportedHevcDecoderInfo.count
        val hevcResolution = maxSupportedHevcDecoderInfo.displayDimensions

        val isOpenGLSupported = canHandleOpenGLVersion3OrHigher()

        val deviceSpec = DeviceSpecification(
            Build.VERSION.SDK_INT,
            totalRam,
            cpuCores,
            cpuMaxFrequency,
            memoryClass,
            maxAvcDecoder,
            maxHevcDecoder,
            isOpenGLSupported,
            avcResolution,
            hevcResolution,
        )

        // Order matters because mid-range rules such as fewer than eight cores also match most
        // low-end devices. Example: 8 cores, memory class 256, 2400 MHz, 6000 MB RAM, 4 secure AVC
        // and 4 HEVC instances fails every low and mid clause and returns HIGH_END.
        return when {
            isLowRangeDevice(deviceSpec) -> {
                DeviceCapability.LOW_END
            }

            isMidRangeDevice(deviceSpec) -> {
                DeviceCapability.MID_RANGE
            }

            else -> {
                DeviceCapability.HIGH_END
            }
        }
    }

    private fun isLowRangeDevice(specs: DeviceSpecification): Boolean {
        // Since && binds tighter than ||, each commented group is one conjunction and any single
        // group makes the device low end. A device below API 23 or without a secure decoder gets a
        // count of 0, so it always lands here.
        return (
            // Two or fewer cores.
            specs.cpuCores <= CPU_CORES_2 ||

                // Memory class of at most 100MB.
                specs.memoryClass <= MEMORY_CLASS_100 ||

                // At most four cores and a known maximum frequency of at most 1.25GHz.
                specs.cpuCores <= CPU_CORES_4 &&
                specs.cpuMaxFrequency != -1 &&
                specs.cpuMaxFrequency <= CPU_FREQUENCY_1250 ||

                // At most four cores, at most 1.6 GHz, memory class of at most 128 MB, and Android version Lollipop or older.
                specs.cpuCores <= CPU_CORES_4 &&
                specs.cpuMaxFrequency <= CPU_FREQUENCY_1600 &&
                specs.memoryClass <= MEMORY_CLASS_128 &&
                specs.sdkVersion <= Build.VERSION_CODES.LOLLIPOP ||

                // At most four cores, at most 1.3GHz, memory class of at most 128MB, and Android version Nougat or older.
                specs.cpuCores <= CPU_CORES_4 &&
                specs.cpuMaxFrequency <= CPU_FREQUENCY_1300 &&
                specs.memoryClass <= MEMORY_CLASS_128 &&
                specs.sdkVersion <= Build.VERSION_CODES.N ||

                // Known total RAM below 2GB
                specs.totalRam != DEFAULT_NEGATIVE_VAL.toLong() &&
                specs.totalRam < TWO_GB_IN_MB ||

                // Fewer than two secure AVC decoder instances
                specs.maxAvcDecoder < MID_RANGE_MAX_AVC_DECODERS ||

                // Fewer than two secure HEVC decoder instances
                specs.maxHevcDecoder < MID_RANGE_MAX_HEVC_DECODERS
            )
    }

    private fun isMidRangeDevice(specs: DeviceSpecification): Boolean {
        // Only reached when no low-end clause matched, so the decoder counts here are already at
        // least two. An eight-core, 2200 MHz device with memory class 192 is still mid range if
        // either secure decoder allows exactly two instances.
        return (
            // Less than eight cores.
            specs.cpuCores < CPU_CORES_8 ||

                // Memory class of at most 160 MB.
                specs.memoryClass <= MEMORY_CLASS_160 ||

                // Known maximum frequency of at most 2.055GHz,
                specs.cpuMaxFrequency != DEFAULT_NEGATIVE_VAL &&
                specs.cpuMaxFrequency <= CPU_FREQUENCY_2055 ||

                // Unknown frequency, eight cores, and Android version newer than Nougat.
                specs.cpuMaxFrequency == DEFAULT_NEGATIVE_VAL &&
                specs.cpuCores == CPU_CORES_8 &&
                specs.sdkVersion > Build.VERSION_CODES.N ||

                // Exactly two secure HEVC decoder instances
                specs.maxHevcDecoder == MID_RANGE_MAX_HEVC_DECODERS ||

                // Exactly two secure AVC decoder instances
                specs.maxAvcDecoder == MID_RANGE_MAX_AVC_DECODERS
            )
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    fun getTotalRAM(): Long {
        val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // totalMem is in bytes; dividing by 1048576 gives whole MB, e.g. 3221225472 bytes becomes
        // 3072.
        val totalRam = memoryInfo.totalMem / (ONE_KB * ONE_KB)
        return totalRam
    }

    fun getCPUCores(): Int {
        // Counts processors available to the VM, which also sets how many sysfs cpu entries
        // getMaxCPUFrequency tries.
        val cores = Runtime.getRuntime().availableProcessors()
        return cores
    }

    fun getMemoryClass(): Int {
        val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryClass = activityManager.memoryClass
        return memoryClass
    }

    @SuppressLint("DefaultLocale")
    fun getMaxCPUFrequency(cpuCount: Int): Int {
        var totalFrequency = 0
        var numCores = 0

        // Each core is read on its own; a missing or unreadable file throws and is caught, so that
        // core is left out of the average.
        for (i in 0 until cpuCount) {
            try {
                val path = String.format(
                    Locale.ENGLISH,
                    "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq",
                    i,
                )
                val reader = RandomAccessFile(path, "r")
                val line = reader.readLine()

                // An empty file gives a null line and is skipped; a non-numeric line throws in
                // toInt and is caught below.
                if (line != null) {
                    // The file holds kHz; integer division drops the remainder, so 1804800 becomes
                    // 1804.
                    totalFrequency += (line.toInt() / THOUSAND) // This yields Mhz
                    numCores++
                }

                reader.close()
            } catch (e: Throwable) {
                // swallow
            }
        }

        // With no readable core the result is the -1 sentinel rather than a division by zero.
        if (numCores == 0) {
            return DEFAULT_NEGATIVE_VAL
        }

        val calculatedFrequency = (totalFrequency.toFloat() / numCores)
        // The mean is rounded up: cores at 1800, 1800 and 2401 MHz sum to 6001, average 2000.33,
        // and return 2001.
        val cpuMaxFrequency = Math.ceil(calculatedFrequency.toDouble()).toFloat().toInt()

        return cpuMaxFrequency
    }

    fun getAvcDecoderInfo(): DecoderInfo = getDecoderInfo(MediaFormat.MIMETYPE_VIDEO_AVC)

    fun getHevcDecoderInfo(): DecoderInfo = getDecoderInfo(MediaFormat.MIMETYPE_VIDEO_HEVC)

    private fun getDecoderInfo(mimeType: String): DecoderInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both the AVC and HEVC lookups share this cache, so only the first call walks the
            // codec list.
            if (secureDecoderInfoMap == null) {
                secureDecoderInfoMap = getMaxSupportedSecureDecoderInstances()
            }
            // A MIME type with no secure decoder falls back to a DecoderInfo with count zero,
            // which the low-end rules treat as too few instances.
            secureDecoderInfoMap?.get(mimeType) ?: DecoderInfo("", DEFAULT_INT_VAL, DisplayPixelSize())
        } else {
            // Below API 23 no decoder query is made and the count is zero.
            DecoderInfo("", DEFAULT_INT_VAL, DisplayPixelSize())
        }

    fun getMaxSupportedSecureDecoderInstances(): Map<String, DecoderInfo> {
        val decoderInfoMap = mutableMapOf<String, DecoderInfo>()

        // ALL_CODECS lists every codec, not only those meant for regular playback.
        val mediaCodecList = MediaCodecList(MediaCodecList.ALL_CODECS)
        for (codecInfo in mediaCodecList.codecInfos) {
            if (codecInfo.isEncoder) {
                continue
            }

            for (mimeType in codecInfo.supportedTypes) {
                if (mimeType == MediaFormat.MIMETYPE_VIDEO_AVC || mimeType == MediaFormat.MIMETYPE_VIDEO_HEVC) {
                    val decoderInfo = getSecureDecoderInfo(mimeType, codecInfo)
                    if (decoderInfo != null) {
                        // Only one entry per MIME type is kept, so a later secure decoder for the
                        // same type replaces an earlier one.
                        decoderInfoMap[mimeType] = decoderInfo
                    }
                }
            }
        }
        return decoderInfoMap
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getSecureDecoderInfo(
        mimeType: String?,
        codecInfo: MediaCodecInfo,
    ): DecoderInfo? {
        val capabilities = codecInfo.getCapabilitiesForType(mimeType)
        // maxSupportedInstances needs API 23, hence the version check alongside the secure
        // playback feature.
        if (capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback) &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ) {
            val maxRequiredInstances = capabilities.maxSupportedInstances
            val videoCapabilities = capabilities.videoCapabilities
            val displayPixelSize = getDisplayPixelSize(videoCapabilities)
            return DecoderInfo(codecInfo.name, maxRequiredInstances, displayPixelSize)
        }
        return null
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun getDisplayPixelSize(videoCapabilities: MediaCodecInfo.VideoCapabilities): DisplayPixelSize {
        // Takes the upper ends of the supported width and height ranges as the largest size the
        // decoder accepts.
        val maxWidthRange = videoCapabilities.supportedWidths
        val maxHeightRange = videoCapabilities.supportedHeights
        val width = maxWidthRange.upper
        val height = maxHeightRange.upper
        return DisplayPixelSize(width, height)
    }

    /**
     * Reads reqGlEsVersion from the device configuration and reports whether it is at least
     * ES_VERSION, tracing the version string and the result.
     */
    private fun canHandleOpenGLVersion3OrHigher(): Boolean {
        // Get the Activity Manager service
        val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Get the device configuration info which contains OpenGL ES version
        val configurationInfo = activityManager.deviceConfigurationInfo

        // Retrieve the OpenGL ES version
        val openGLVersionString = configurationInfo.glEsVersion

        // print the openGL version
        FoundationInternals.logger.trace { "OpenGL ES Version: $openGLVersionString" }

        // Check if the device's OpenGL ES version is 3.0 or higher
        val isHighEndGPU = configurationInfo.reqGlEsVersion >= ES_VERSION

        // print whether OpenGL ES 3.0 or higher is supported
        FoundationInternals.logger.trace { "Supports OpenGL ES 3.0 or higher: $isHighEndGPU" }

        return isHighEndGPU
    }

    /**
     * Snapshot of all gathered figures; sdkVersion and the frequency and RAM fields can hold the
     * -1 sentinels checked by the rule sets.
     */
    private data class DeviceSpecification(
        val sdkVersion: Int,
        val totalRam: Long,
        val cpuCores: Int,
        val cpuMaxFrequency: Int,
        val memoryClass: Int,
        val maxAvcDecoder: Int,
        val maxHevcDecoder: Int,
        val isHighEndGpu: Boolean,
        val avcResolution: DisplayPixelSize,
        val hevcResolution: DisplayPixelSize
    )
}
