/*
 * Image view that shows a picture given by its URL (profile pictures, thumbnails).
 */
package base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide

class RemoteImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    fun setImageURI(url: String?) {
        Glide.with(this).load(url).into(this)
    }
}
