/*
 * The home feed's data: pages of its tabs (stored first page, then the network), likes, meta ids, a linked
 * video, product and analytics events, and the user's posted events.
 */
package mn

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miriria.domain.entities.commonResponse.AnalyticsEventsRequest
import com.miriria.domain.entities.feed.FeedParams
import com.miriria.domain.entities.feed.MetaIdsReqDto
import com.miriria.domain.entities.feed.like.VideosLikeRequest
import com.miriria.domain.entities.feed.report.VideoDetailParams
import com.miriria.domain.entities.feed.timeLine.ProductEventRequest
import detail.VideoEventState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import repository.FeedRepository

class FeedViewModel(private val repository: FeedRepository) : ViewModel() {
    private val events = MutableSharedFlow<VideoEventState>()

    fun homeFeed(params: FeedParams, isHomeFeed: Boolean) = repository.getHomeFeed(params, isHomeFeed)

    fun localFeed(isRefresh: Boolean) = repository.getLocalFeed(true)

    fun localFollowingFeed(isRefresh: Boolean) = repository.getLocalFeed(false)

    /** Fetches a page without showing it: a first page is stored for the next start. */
    fun fetchFeedPage(page: Int, isHomeFeed: Boolean) {
        viewModelScope.launch { repository.getHomeFeed(FeedParams(6, page), isHomeFeed).collect {} }
    }

    fun likedVideos(page: Int, request: VideosLikeRequest) = repository.getVideosLikeStatus(request)

    fun metaIds(request: MetaIdsReqDto) = repository.getMetaIds(request)

    fun videoDetail(params: VideoDetailParams) = repository.getVideoDetail(params)

    fun userEvents(): SharedFlow<VideoEventState> = events

    fun productEvent(request: ProductEventRequest) = repository.sendProductEvent(request)

    fun postAnalyticsEvents(request: AnalyticsEventsRequest) = repository.sendAnalyticsEvents(request)
}
