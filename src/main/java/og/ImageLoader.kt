/*
 * The SDK's image loading (Glide), set up once per process.
 */
package og

import android.content.Context
import com.bumptech.glide.Glide

object ImageLoader {
    private var initialized = false

    fun isInitialized(): Boolean = initialized

    fun init(context: Context) {
        Glide.get(context.applicationContext)
        initialized = true
    }
}
