/*
 * Presents a media3 Download through the app's Download interface. Id and URL come from the
 * request, and state is mapped from media3's state constants. Metadata and the offline key set id
 * are read from JSON stored in the request's custom data. That JSON is parsed once at
 * construction; if it is invalid, both fields fall back to empty values.
 */
package com.ixletor.vstb7.player.offline.internal.exo

import androidx.media3.exoplayer.offline.Download
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.offline.model.DownloadState
import com.ixletor.vstb7.util.decodeBase64
import org.json.JSONException
import org.json.JSONObject

internal class ExoDownloadAdapter(
    internal val download: Download,
    downloadLogger: Logger? = null
) : com.ixletor.vstb7.player.offline.Download {

    /**
     * Only JSONException is caught; the parsed object is kept for the adapter's lifetime.
     */
    private val metadataJSON: JSONObject? = try {
        JSONObject(String((download.request.data)))
    } catch (e: JSONException) {
        downloadLogger?.error { "Download parsing failed: $e" }
        null
    }

    override val id: String = download.request.id

    override val mediaURL: String = download.request.uri.toString()

    /**
     * Recomputed on each read; RESTARTING is folded into QUEUED, STOPPED becomes PAUSED, and any
     * unlisted value becomes STALE.
     */
    override val state: DownloadState
        get() = when (download.state) {
            Download.STATE_COMPLETED -> DownloadState.COMPLETED
            Download.STATE_DOWNLOADING -> DownloadState.DOWNLOADING
            Download.STATE_FAILED -> DownloadState.FAILED
            Download.STATE_QUEUED, Download.STATE_RESTARTING -> DownloadState.QUEUED
            Download.STATE_REMOVING -> DownloadState.REMOVING
            Download.STATE_STOPPED -> DownloadState.PAUSED
            else -> DownloadState.STALE
        }

    override val metadata: String
        get() = metadataJSON?.optString("com.ixletor.vstb7.download.APP_METADATA", "") ?: ""

    override val progressPercent: Float
        get() = download.percentDownloaded

    /**
     * Starts at 0, which ExpiredDownloadTaskProcessor treats as having no expiry, until a caller
     * assigns a time.
     */
    override var expiration: Long = 0

    /**
     * Decoded from a base64 string on every read; when the JSON could not be parsed, an empty
     * array is returned.
     */
    val keySetID: ByteArray
        get() = metadataJSON?.optString("com.ixletor.vstb7.downlaod.OFFLINE_KEYSET_ID", "")?.run { decodeBase64() } ?: ByteArray(0)

    override fun toString() = "id: $id, mediaURL: $mediaURL, state: $state, progress: $progressPercent, metadata: $metadata, expiration: $expiration"
}
