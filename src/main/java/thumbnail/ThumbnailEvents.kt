/*
 * The cover screen's events (cover reset, a frame selected, a cover uploaded), delivered on the main thread to
 * the handlers the creator host registers.
 */
package thumbnail

import android.os.Handler
import android.os.Looper
import util.SelectedThumbnail

class ThumbnailEvent<T> {
    private val handlers = mutableListOf<(T) -> Unit>()

    fun register(handler: (T) -> Unit) {
        handlers += handler
    }

    fun post(value: T) {
        Handler(Looper.getMainLooper()).post { handlers.toList().forEach { it(value) } }
    }
}

object ThumbnailEvents {
    private val reset = ThumbnailEvent<String>()
    private val selected = ThumbnailEvent<SelectedThumbnail>()
    private val updated = ThumbnailEvent<String>()

    fun getResetEvent() = reset

    fun getSelectedEvent() = selected

    fun getUpdatedEvent() = updated
}
