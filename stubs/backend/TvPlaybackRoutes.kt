// Stand-in for the CDN that serves the TV program's clear (no DRM) streams: the contentUrl that
// content authorization answers for the TV catalog's items (data/sdk/platform.json, "mp4" format)
// points here. Each stream is 40 seconds of a tone as 4 kHz, 8-bit mono PCM in a WAV file, made
// here, so the player decodes it without a codec. Like a streaming server, it is sent at a bounded
// rate (ten times its play rate), so playback runs while it arrives.
package backend

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** [seconds] of a 440 Hz tone at 4 kHz, 8-bit mono PCM, in a WAV file. */
private fun tone(seconds: Int = 40): ByteArray {
    val rate = 4000
    val size = rate * seconds
    return ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + size); put("WAVEfmt ".toByteArray()); putInt(16)
        putShort(1); putShort(1); putInt(rate); putInt(rate); putShort(1); putShort(8)
        put("data".toByteArray()); putInt(size)
        repeat(size) { put((128 + 60 * Math.sin(2 * Math.PI * 440 * it / rate)).toInt().toByte()) }
    }.array()
}

fun Backend.tvPlaybackRoutes(): Backend = apply {
    route("GET", "/media/tv/[\\w-]+\\.wav") { _, _ -> Response(200, "", "audio/wav", bytesPerSecond = 40_000).apply { bytes = tone() } }
}
