/*
 * An image view that also takes its image as a URI string (a picked or cropped photo's file or content URI).
 */
package util

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class UrlImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun setImageURI(url: String?) {
        val uri = url?.let(Uri::parse) ?: return
        if (uri.scheme == "file" || uri.scheme == "content") setImageURI(uri)
    }
}
