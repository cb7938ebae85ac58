// Stand-in for the device camera behind the creator's camera screens (base.BaseCameraFragment,
// yk.BaseCreatorFragment): no camera is needed. Its "sensor" is a generated moving colour pattern (tinted by the
// filter, mirrored on the front camera, brighter with the torch). A recording becomes a real MP4 file of PNG
// frames (10 per second of recorded time, fewer at a faster speed); a capture a real PNG image.
package cameracore

import android.graphics.Bitmap
import android.os.SystemClock
import filter.FilterType
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

enum class CameraFacing { FRONT, BACK }

class StandInCamera(var facing: CameraFacing) {
    var isOpen = false
        private set
    var filter: FilterType = FilterType.values()[0]
    /** Playback speed of what is recorded: 2 keeps half the frames. */
    var speed = 1f
    private var torch = false
    private var outputPath: String? = null
    private var startedAt = 0L
    private var pausedAt = 0L
    private var pausedMs = 0L

    fun open(facing: CameraFacing) {
        this.facing = facing
        isOpen = true
    }

    fun close() {
        isOpen = false
        torch = false
    }

    fun hasFlash() = facing == CameraFacing.BACK

    fun toggleTorch() {
        torch = !torch && hasFlash()
    }

    fun turnOffTorch() {
        torch = false
    }

    fun previewFrame(): Bitmap =
        Bitmap.createBitmap(frame((SystemClock.elapsedRealtime() / 100).toInt()), WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)

    fun startRecording(path: String?) {
        outputPath = path
        startedAt = SystemClock.elapsedRealtime()
        pausedAt = 0L
        pausedMs = 0L
    }

    fun setOutputPath(path: String?) {
        if (path != null) startRecording(path)
    }

    fun pauseCapture() {
        if (outputPath != null && pausedAt == 0L) pausedAt = SystemClock.elapsedRealtime()
    }

    fun resumeCapture() {
        if (pausedAt != 0L) pausedMs += SystemClock.elapsedRealtime() - pausedAt
        pausedAt = 0L
    }

    fun stopRecording(): File? = finishCapture()

    /** Ends the recording: its file is written and returned (null when nothing was recording). */
    fun finishCapture(): File? {
        val path = outputPath ?: return null
        outputPath = null
        resumeCapture()
        val recordedMs = SystemClock.elapsedRealtime() - startedAt - pausedMs
        val count = maxOf(1, (recordedMs * FPS / 1000 / speed).toInt())
        return File(path).also { file -> file.parentFile?.mkdirs(); file.writeBytes(mp4((0 until count).map { png(frame(it)) })) }
    }

    fun capturePhoto(file: File): File = file.also { it.parentFile?.mkdirs(); it.writeBytes(png(frame(0))) }

    private fun frame(index: Int): IntArray = IntArray(WIDTH * HEIGHT) { i ->
        val x = if (facing == CameraFacing.FRONT) WIDTH - 1 - i % WIDTH else i % WIDTH
        val y = i / WIDTH
        val light = if (torch) 60 else 0
        val r = (x * 255 / WIDTH + index * 8 + filter.ordinal * 18) % 256
        val g = (y * 255 / HEIGHT + light).coerceAtMost(255)
        val b = (index * 16 + light) % 256
        (0xff shl 24) or (r shl 16) or (g shl 8) or b
    }

    private fun png(pixels: IntArray): ByteArray {
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z ->
            for (y in 0 until HEIGHT) {
                z.write(1) // "Sub" filter: each byte as the difference to the pixel on its left
                var left = 0
                for (x in 0 until WIDTH) pixels[y * WIDTH + x].let {
                    z.write((it shr 16) - (left shr 16) and 0xff); z.write((it shr 8) - (left shr 8) and 0xff); z.write(it - left and 0xff)
                    left = it
                }
            }
        }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            data.writeInt(body.size)
            val typed = type.toByteArray() + body
            data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        chunk("IHDR", ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(WIDTH); writeInt(HEIGHT); write(byteArrayOf(8, 2, 0, 0, 0)) } }.toByteArray())
        chunk("IDAT", raw.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    /** An ISO base media (MP4) file with one video track of the given PNG frames ("png " samples), all in one chunk. */
    private fun mp4(frames: List<ByteArray>): ByteArray {
        val duration = frames.size * 1000 / FPS
        fun box(type: String, vararg parts: ByteArray): ByteArray {
            return ByteArrayOutputStream().also { o ->
                DataOutputStream(o).apply { writeInt(8 + parts.sumOf { it.size }); write(type.toByteArray()); parts.forEach { write(it) } }
            }.toByteArray()
        }
        fun ints(vararg values: Int) = ByteArrayOutputStream().also { o -> DataOutputStream(o).apply { values.forEach { writeInt(it) } } }.toByteArray()
        fun shorts(vararg values: Int) = ByteArrayOutputStream().also { o -> DataOutputStream(o).apply { values.forEach { writeShort(it) } } }.toByteArray()
        val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
        val ftyp = box("ftyp", "isom".toByteArray(), ints(0x200), "isomiso2mp41".toByteArray())
        val samples = ByteArrayOutputStream().apply { frames.forEach { write(it) } }.toByteArray()
        val mdatOffset = ftyp.size + 8
        val entry = box("png ", ByteArray(6), shorts(1, 0, 0), ints(0, 0, 0), shorts(WIDTH, HEIGHT), ints(0x480000, 0x480000, 0),
            shorts(1), ByteArray(32), shorts(0x18, 0xffff))
        val stbl = box("stbl", box("stsd", ints(0, 1), entry), box("stts", ints(0, 1, frames.size, 1000 / FPS)),
            box("stsc", ints(0, 1, 1, frames.size, 1)), box("stsz", ints(0, 0, frames.size, *frames.map { it.size }.toIntArray())),
            box("stco", ints(0, 1, mdatOffset)))
        val minf = box("minf", box("vmhd", ints(1, 0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl)
        val mdia = box("mdia", box("mdhd", ints(0, 0, 0, 1000, duration), shorts(0x55c4, 0)),
            box("hdlr", ints(0, 0), "vide".toByteArray(), ints(0, 0, 0), "VideoHandler\u0000".toByteArray()), minf)
        val tkhd = box("tkhd", ints(3, 0, 0, 1, 0, duration, 0, 0), shorts(0, 0, 0, 0), matrix, ints(WIDTH shl 16, HEIGHT shl 16))
        val mvhd = box("mvhd", ints(0, 0, 0, 1000, duration, 0x10000), shorts(0x100, 0), ints(0, 0), matrix, ints(0, 0, 0, 0, 0, 0, 2))
        return ftyp + box("mdat", samples) + box("moov", mvhd, box("trak", tkhd, mdia))
    }

    companion object {
        const val WIDTH = 72
        const val HEIGHT = 128
        const val FPS = 10
    }
}
