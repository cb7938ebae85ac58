/*
 * The creator's files: a picked gallery item as a file path (content is copied into the cache, keeping its
 * extension), and where the chosen sound is kept for recording.
 */
package utils

import android.app.Activity
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

object FileUtils {
    fun getPathFromUri(uri: Uri, activity: Activity): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        val resolver = activity.contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: ("picked." + MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)).orEmpty())
        val file = File(activity.cacheDir, "gallery_" + name)
        resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
        return file.path
    }

    fun getMusicPath(activity: Activity): String = File(activity.filesDir, "creator_music.wav").path
}
