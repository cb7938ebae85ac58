/* Sets up the SDK's image loader from a context that may be gone. */
package gp

import android.content.Context
import java.lang.ref.WeakReference

object ImageLoaderInitializer {
    fun initialize(context: WeakReference<Context>, force: Boolean) {
        val app = context.get() ?: return
        if (force || !og.ImageLoader.isInitialized()) og.ImageLoader.init(app)
    }
}
