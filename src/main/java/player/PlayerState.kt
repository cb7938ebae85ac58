/*
 * Hands a list of videos to the player screen that a deep link opens (an intent cannot carry the list).
 */
package player

import cache.FeedStore
import com.miriria.domain.entities.feed.VideoInfo
import config.ConfigModule
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

object PlayerState {
    private var videoList: List<VideoInfo> = emptyList()

    fun setVideoList(list: List<VideoInfo>) {
        videoList = list
        FeedStore.cacheVideos(list)
    }

    /** The vertical feed type plays in the new (vertical) player. */
    fun useNewPlayer(): Boolean =
        KoinJavaComponent.get<ConfigModule>(ConfigModule::class.java, named("config_module")).config().feedType ==
            ck.b_2.a_2.b_3.VERTICAL
}
