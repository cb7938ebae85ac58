/*
 * Feed data shared between the SDK's screens: the followed creators and the list a screen hands to the
 * vertical feed it opens.
 */
package cache

import androidx.lifecycle.MutableLiveData
import com.miriria.domain.entities.feed.VideoInfo

object FeedStore {
    private val following = MutableLiveData<List<String>?>()
    private val cached = mutableListOf<VideoInfo>()

    fun followingIds(): MutableLiveData<List<String>?> = following

    fun cachedVideos(): List<VideoInfo> = cached

    fun cacheVideos(videos: List<VideoInfo>) {
        cached.clear()
        cached += videos
    }
}
