/*
 * Registers two codecs with Robolectric's codec list, a secure AVC decoder and an AAC decoder,
 * before the host starts. It then asks QPNxgDeviceInformation through JsHost for its video and
 * audio codec lists, its secure decoder details and count, and its security status. Each answer is
 * checked in bridge form: arrays, maps and plain values as JS receives them.
 */
package com.ixletor

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import tv.garrorel.app.JsHost
import tv.garrorel.app.MainApplication
import tv.garrorel.app.ShadowWidevine

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class QPNxgDeviceInformationModuleTest {

    @After
    fun tearDown() = JsHost.stopProgram()

    /**
     * Builds and registers a codec with the given required features. Video MIME types get a
     * 1920x1080 format with those features enabled, a flexible YUV420 colour format and AVC High
     * profile at level 4. Any other MIME type gets a 48 kHz stereo audio format.
     */
    private fun codec(name: String, mime: String, vararg required: String) = ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setRequiredFeatures(arrayOf(*required)).apply {
                if (mime.startsWith("video")) setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080).apply { required.forEach { setFeatureEnabled(it, true) } })
                    .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel4 }))
                else setMediaFormat(MediaFormat.createAudioFormat(mime, 48000, 2))
            }.build()
        ).build()
    )

    /** The device's codecs, secure decoders, security and class reach JS in bridge form. */
    @Test
    fun reportsCodecsSecureDecodersAndCapability() {
        // FEATURE_SecurePlayback is both required and enabled here, which marks this as the secure
        // decoder.
        codec("c2.secure.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, CodecCapabilities.FEATURE_SecurePlayback)
        codec("c2.aac.decoder", MediaFormat.MIMETYPE_AUDIO_AAC)
        val host = JsHost()

        // The AVC decoder is the only video codec added, so the list is exactly avc.
        assertEquals(JavaOnlyArray.of("avc"), host.call("QPNxgDeviceInformation", "supportedVideoCodecs")!!.value)
        // contains is used because the audio list may hold more than the AAC entry.
        assertTrue((host.call("QPNxgDeviceInformation", "supportedAudioCodecs")!!.value as JavaOnlyArray).toArrayList().contains("mp4a-latm"))
        val secure = host.call("QPNxgDeviceInformation", "getMaxSecuredDecoderInstances")!!.value as ReadableMap
        // Secure decoders are keyed by MIME type, and this name comes from the first codec added.
        assertEquals("c2.secure.avc.decoder", secure.getMap(MediaFormat.MIMETYPE_VIDEO_AVC)!!.getString("name"))
        val count = host.call("QPNxgDeviceInformation", "getMaxSecuredDecoderInstancesInfo")!!.value
        // The info call's count must equal the count held in the per-MIME map.
        assertEquals(secure.getMap(MediaFormat.MIMETYPE_VIDEO_AVC)!!.getInt("count"), count)
        val security = host.call("QPNxgDeviceInformation", "securityStatus")!!.value as ReadableMap
        // isSecure and a null reason must agree: secure means no reason is given, insecure means
        // one is.
        assertEquals(security.getBoolean("isSecure"), security.isNull("reason"))
    }
}
