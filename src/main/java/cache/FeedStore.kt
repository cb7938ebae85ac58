/*
 * Feed data shared between the SDK's screens: the followed creators and the list a screen hands to the
 * vertical feed it opens.
 */
package cache

import androidx.lifecycle.MutableLiveData
import com.miriria.domain.entities.feed.VideoInfo

object FeedStore {
    private val following = MutableLiveData<List<String>?>()
    private val coupons = MutableLiveData<List<String>?>()
    private val toTop = MutableLiveData<Unit>()
    private var configLoaded = false
    private val cached = mutableListOf<VideoInfo>()

    fun followingIds(): MutableLiveData<List<String>?> = following

    fun cachedVideos(): List<VideoInfo> = cached

    fun redeemedCoupons(): MutableLiveData<List<String>?> = coupons

    /** Index of the rendition the feeds play (0: the first, best). */
    fun videoQuality(): Int = 0

    fun isConfigLoaded(): Boolean = configLoaded

    fun setConfigLoaded() {
        configLoaded = true
    }

    /** Emits when the feed should go back to its first video. */
    fun scrollToTop(): MutableLiveData<Unit> = toTop

    fun cacheVideos(videos: List<VideoInfo>) {
        cached.clear()
        cached += videos
    }
}
