/*
 * Checks DevicePerformanceClassifier against a device shaped through Robolectric shadows: its
 * memory class, its total memory and its list of video decoders. secureDecoder builds codec info
 * for one MIME type at 1920x1080, with secure playback enabled and a flexible YUV colour format.
 * The test then checks that a low memory class alone decides the result.
 */
package com.ixletor.vstb7.performance

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.media.MediaFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DevicePerformanceClassifierTest {

    /**
     * Each decoder supports 1080p with FEATURE_SecurePlayback enabled, which would otherwise count
     * in the device's favour.
     */
    private fun secureDecoder(name: String, mime: String) = MediaCodecInfoBuilder.newBuilder().setName(name)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080).apply { setFeatureEnabled(android.media.MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback, true) })
            .setColorFormats(intArrayOf(android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build())
        .build()

    /** A memory class of 100 MB makes a device low end whatever its cores and decoders (the first rules that hold on any host). */
    @Test
    fun aMemoryClassOf100IsLowEnd() {
        val activityManager = RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // ActivityManager reports the memory class in megabytes.
        shadowOf(activityManager).setMemoryClass(100)
        // Total memory is 4L shl 30 = 4,294,967,296 bytes. That large total does not lift the
        // device out of low end.
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30 })
        // Secure AVC and HEVC decoders are both present, yet the expected result is still LOW_END.
        ShadowMediaCodecList.addCodec(secureDecoder("secure.avc", MediaFormat.MIMETYPE_VIDEO_AVC))
        ShadowMediaCodecList.addCodec(secureDecoder("secure.hevc", MediaFormat.MIMETYPE_VIDEO_HEVC))

        assertEquals(DeviceCapability.LOW_END, DevicePerformanceClassifier.getDeviceCapabilities())
    }
}
