/*
 * The timeline screen's content: the videos of a product, a search, a challenge or a hashtag (newInstance),
 * or a list of videos handed over (newInstanceForVideos); a video opens in the vertical feed.
 */
package timeline

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.miriria.domain.entities.feed.VideoInfo
import discover.DiscoverData
import fragment.VideoListFragment
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import remote.FeedRemoteDataSource
import state.ChallengeDetail
import state.FeedData

/**
 * Gives VideoListFragment its header text and videos through videos(), filled in by load().
 */
class TimelineFragment : VideoListFragment() {
    /**
     * The pair holds a header text and the videos; null means the load failed.
     */
    private val videos = MutableLiveData<Pair<String, List<VideoInfo>>?>()
    /**
     * Read from the arguments on every access; only newInstanceForVideos sets it.
     */
    private val handedOver: List<VideoInfo>? get() = requireArguments().getParcelableArrayList(VIDEOS)

    override fun videos(): LiveData<Pair<String, List<VideoInfo>>?> = videos

    /**
     * Defaults to 0 when the arguments carry no position.
     */
    override val startPosition: Int get() = requireArguments().getInt(POSITION, 0)

    override fun load() {
        // Handed-over videos are shown as they are with an empty header, and no request is made.
        handedOver?.let { videos.value = "" to it; return }
        val args = requireArguments()
        // The path is URL-encoded only for the request URLs, so "summer sale" becomes summer+sale;
        // the headers use the raw path.
        val path = URLEncoder.encode(args.getString(PATH).orEmpty(), "UTF-8")
        val remote = FeedRemoteDataSource()
        // Tied to the view's lifecycle, so leaving the screen cancels the request; the value is
        // set back on the main thread after the IO work.
        viewLifecycleOwner.lifecycleScope.launch {
            // runCatching turns any failure, including a missing field in the answer, into null.
            videos.value = runCatching {
                withContext(Dispatchers.IO) {
                    // Search results keep only the id, title and description of each video.
                    // Challenge and hashtag headers are the path prefixed by #, and any other from
                    // value falls through to the hashtag request.
                    when (args.getString(FROM)) {
                        "MicroCommunity" -> "" to remote.result("v1/product/${args.getString(PRODUCT_ID)}/videos", FeedData::class.java).listVideo.orEmpty()
                        "searchPost" -> args.getString(PATH).orEmpty() to remote.result("v1/discover/search?q=$path", DiscoverData::class.java)
                            .data.map { VideoInfo(videoId = it.videoId, title = it.title, description = it.description) }
                        "ChallengeDetail" -> "#" + args.getString(PATH) to remote.result("v1/challenge/$path", ChallengeDetail::class.java).challengeDetailInfo.videos
                        else -> "#" + args.getString(PATH) to remote.result("v1/hashtag/$path/videos", FeedData::class.java).listVideo.orEmpty()
                    }
                }
            }.getOrNull()
        }
    }

    companion object {
        private const val FROM = "from"
        private const val PATH = "path"
        private const val POSITION = "position"
        private const val PRODUCT_ID = "product_id"
        private const val VIDEOS = "videos"

        fun newInstance(from: String, path: String, position: Int, productId: String?) = TimelineFragment().apply {
            arguments = Bundle().apply {
                // PRODUCT_ID may be null; it is only read when from is "MicroCommunity".
                putString(FROM, from); putString(PATH, path); putInt(POSITION, position); putString(PRODUCT_ID, productId)
            }
        }

        fun newInstanceForVideos(videos: ArrayList<VideoInfo>, position: Int, editable: Boolean) = TimelineFragment().apply {
            // Sets no FROM or PATH, because handed-over videos skip the requests in load().
            arguments = Bundle().apply { putInt(POSITION, position); putParcelableArrayList(VIDEOS, videos) }
        }
    }
}
