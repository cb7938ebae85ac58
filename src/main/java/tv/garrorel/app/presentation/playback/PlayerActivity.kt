package tv.garrorel.app.presentation.playback

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import tv.garrorel.app.domain.model.ResourceDomainModel

/**
 * The player screen. Only the entry its callers use is here yet: the intent that starts it for a
 * resource; playback itself comes with the playback part.
 */
class PlayerActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_MEDIA = "tv.garrorel.app.presentation.playback.MEDIA"
        const val EXTRA_IS_TRAILER = "tv.garrorel.app.presentation.playback.IS_TRAILER"
        const val EXTRA_OFFSET = "tv.garrorel.app.presentation.playback.OFFSET"
        const val EXTRA_FROM_DEEPLINK = "tv.garrorel.app.presentation.playback.FROM_DEEPLINK"

        fun newInstance(
            context: Context,
            media: ResourceDomainModel,
            isTrailer: Boolean,
            offsetPosition: Int = 0,
            isFromDeeplink: Boolean = false
        ): Intent = Intent(context, PlayerActivity::class.java)
            .putExtra(EXTRA_MEDIA, media)
            .putExtra(EXTRA_IS_TRAILER, isTrailer)
            .putExtra(EXTRA_OFFSET, offsetPosition)
            .putExtra(EXTRA_FROM_DEEPLINK, isFromDeeplink)
    }
}
