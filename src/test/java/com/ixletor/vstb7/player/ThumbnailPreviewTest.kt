package com.ixletor.vstb7.player

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.os.storage.StorageManager
import backend.Backend
import backend.sdkPlayerRoutes
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.preview.ThumbnailPreviewConfig
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBitmapRegionDecoder
import org.robolectric.shadows.ShadowStorageManager

/**
 * A seek-bar thumbnail is cut from the sprite the server serves, with the preview set up as
 * the TV player screen sets it up (a 2 x 2 grid of 32 x 18 tiles, one per second).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class,
    shadows = [ThumbnailPreviewTest.DeviceStorage::class, ThumbnailPreviewTest.RegionDecoder::class])
class ThumbnailPreviewTest {
    /**
     * The storage service a device has: Robolectric's answers no volume for a path outside the data
     * directory and no cache quota, so the sprite disk cache would get no size.
     */
    @Implements(StorageManager::class)
    class DeviceStorage : ShadowStorageManager() {
        @Implementation fun getUuidForPath(path: File): UUID = StorageManager.UUID_DEFAULT
        @Implementation fun getCacheQuotaBytes(storageUuid: UUID): Long = 64L shl 20
    }

    /**
     * Robolectric decodes regions from a file only through the older two-argument form, and only
     * with decoding options given.
     */
    @Implements(BitmapRegionDecoder::class)
    class RegionDecoder : ShadowBitmapRegionDecoder() {
        @Implementation override fun decodeRegion(rect: Rect?, options: BitmapFactory.Options?): Bitmap? =
            super.decodeRegion(rect, options ?: BitmapFactory.Options())

        companion object {
            @Suppress("DEPRECATION")
            @JvmStatic @Implementation fun newInstance(pathName: String): BitmapRegionDecoder? =
                BitmapRegionDecoder.newInstance(pathName, false)
        }
    }

    private val backend: Backend = Backend().sdkPlayerRoutes().start()

    @After fun tearDown() { backend.stop() }

    @Test
    fun thumbnailIsCutFromTheServedSprite() {
        PlayerGlobalResources.acquirePlayerResources()
        val player = PlayerBuilder().mediaURL(backend.baseUrl + "offline/media/tone.wav").mediaType(MediaType.OTHER)
            .drmScheme(DRMScheme.NONE)
            .thumbnailPreviewProperties(backend.baseUrl + "image/c1/sprite_~index~.jpg?width=64", 2,
                ThumbnailPreviewConfig(2, 2, 18, 32, 1_000, true, false))
            .build(RuntimeEnvironment.getApplication())
        player.play()
        awaitUntil(what = "playing") { player.playbackState == PlaybackState.STARTED && player.currentTimeInWindowMs > 0 }
        var thumbnail: Bitmap? = null
        awaitUntil(what = "the thumbnail") {
            GlobalScope.launch(Dispatchers.Main) { player.getThumbnail(5_000) { thumbnail = it } }
            thumbnail != null
        }
        assertEquals(32 to 18, thumbnail!!.width to thumbnail!!.height)
        player.stop()
    }
}
