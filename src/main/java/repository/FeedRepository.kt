/*
 * The vertical feed's data: every fetch is a flow that emits Loading, then Success with the backend's answer
 * or Error with what failed. The sources are handed in by the screen in this constructor's order.
 */
package repository

import client.ClientFeedRemoteDataSource
import client.NotificationCountRemoteDataSource
import client.OtherDataLocalDataSource
import com.miriria.domain.entities.challengeDetail.ChallengeDetailParams
import com.miriria.domain.entities.commonResponse.AnalyticsEventsRequest
import com.miriria.domain.entities.discover.DiscoverRequest
import com.miriria.domain.entities.feed.FeedParams
import com.miriria.domain.entities.feed.like.VideosLikeRequest
import com.miriria.domain.entities.feed.productById.VideoByProductIdRequest
import com.miriria.domain.entities.feed.report.VideoDetailParams
import com.miriria.domain.entities.feed.timeLine.MetaInfoRequest
import com.miriria.domain.entities.feed.timeLine.ProductEventRequest
import com.miriria.domain.entities.feed.timeLine.WidgetParams
import com.miriria.domain.entities.hashtagDetail.HashtagParams
import com.miriria.domain.entities.profile.ProfileParams
import com.miriria.domain.entities.profile.TimelineProfileParams
import curation.CurationRemoteDataSource
import detail.VideoDetailData
import detail.VideoDetailResponse
import detail.VideoDetailState
import discover.DiscoverData
import discover.DiscoverState
import discover.VideoListData
import discover.VideoListResponse
import discover.VideoListState
import eventfeed.EventFeedRemoteDataSource
import eventlike.EventLikeRemoteDataSource
import feeddata.EntityFrameworkService
import feeddata.FeedLocalDataSource
import feeddata.FeedProfileLocalDataSource
import feeddata.FollowUserRemoteDataSource
import hashtag.TrendingHashtagLocalDataSource
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import like.LikeState
import like.LikedVideos
import playlist.ListVideoPlayLocalDataSource
import remote.FeedRemoteDataSource
import social.FollowRemoteDataSource
import social.LikeRemoteDataSource
import social.UserRemoteDataSource
import state.ChallengeDetail
import state.ChallengeDetailState
import state.FeedData
import state.FeedState
import state.WidgetData
import state.WidgetResponse
import state.WidgetState
import trending.TrendingVideosLocalDataSource
import trending.WhatsHotLocalDataSource
import java.util.concurrent.Executors

/**
 * Each public fetch builds a cold flow through load that runs the request on the IO dispatcher
 * when collected, so every collection sends the request again. Paths are composed here, with ids
 * and search text URL-encoded, and each is read through the remote source suited to it.
 * getHomeFeed also writes page 1 to the local feed source that getLocalFeed reads back. Two calls
 * differ: the product event reports only success as a boolean, and analytics events go to a shared
 * single-thread executor and are not observed.
 */
class FeedRepository(
    private val feedLocal: FeedLocalDataSource,
    private val feedRemote: FeedRemoteDataSource,
    private val feedProfileLocal: FeedProfileLocalDataSource,
    private val likeRemote: LikeRemoteDataSource,
    private val followRemote: FollowRemoteDataSource,
    private val userRemote: UserRemoteDataSource,
    private val entityFramework: EntityFrameworkService,
    private val eventFeedRemote: EventFeedRemoteDataSource,
    private val eventLikeRemote: EventLikeRemoteDataSource,
    private val clientFeedRemote: ClientFeedRemoteDataSource,
    private val trendingHashtagLocal: TrendingHashtagLocalDataSource,
    private val trendingVideosLocal: TrendingVideosLocalDataSource,
    private val whatsHotLocal: WhatsHotLocalDataSource,
    private val otherDataLocal: OtherDataLocalDataSource,
    private val notificationCountRemote: NotificationCountRemoteDataSource,
    private val listVideoPlayLocal: ListVideoPlayLocalDataSource,
    private val followUserRemote: FollowUserRemoteDataSource,
    private val curationRemote: CurationRemoteDataSource,
) {
    /**
     * Emits loading before any work, then either the fetched state or error(e) for an Exception
     * from fetch. The try wraps fetch alone, so an exception thrown by a collector during emit is
     * not turned into an error state. Throwables that are not Exceptions reach the collector.
     * flowOn runs the fetch and these emissions on IO.
     */
    private fun <S> load(loading: S, error: (Throwable) -> S, fetch: () -> S): Flow<S> = flow {
        emit(loading)
        emit(try { fetch() } catch (e: Exception) { error(e) })
    }.flowOn(Dispatchers.IO)

    /**
     * Encodes a value placed in a path or query, so "a/b c" becomes "a%2Fb+c" and cannot add a
     * path segment or a parameter.
     */
    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8")

    /**
     * With no body, feedRemote sends a GET, and the answer's result is read as VideoListData
     * before being wrapped.
     */
    fun getFeed(params: FeedParams): Flow<VideoListState> = load(VideoListState.Loading, VideoListState::Error) {
        VideoListState.Success(VideoListResponse(
            feedRemote.result("v1/feed?limit=${params.limit}&page=${params.page}", VideoListData::class.java)))
    }

    fun getFreshArrivals(request: DiscoverRequest): Flow<DiscoverState> = load(DiscoverState.Loading, DiscoverState::Error) {
        DiscoverState.Success(feedRemote.result("v1/discover/fresh?limit=${request.limit}&page=${request.page}", DiscoverData::class.java))
    }

    /**
     * Only the search text is encoded; limit and page go in as they are.
     */
    fun searchVideos(request: DiscoverRequest): Flow<DiscoverState> = load(DiscoverState.Loading, DiscoverState::Error) {
        DiscoverState.Success(feedRemote.result(
            "v1/discover/search?q=${enc(request.search)}&limit=${request.limit}&page=${request.page}", DiscoverData::class.java))
    }

    /**
     * Reads through the curation source, as getChallengeDetail does, not through feedRemote.
     */
    fun getWidgetVideos(params: WidgetParams): Flow<WidgetState> = load(WidgetState.Loading, WidgetState::Error) {
        WidgetState.Success(WidgetResponse(curationRemote.result(
            "v1/curation/widget/${enc(params.widgetId)}?limit=${params.limit}&page=${params.page}", WidgetData::class.java)))
    }

    fun getChallengeDetail(params: ChallengeDetailParams): Flow<ChallengeDetailState> =
        load(ChallengeDetailState.Loading, ChallengeDetailState::Error) {
            ChallengeDetailState.Success(curationRemote.result(
                "v1/challenge/${enc(params.challengeId)}?limit=${params.limit}&page=${params.page}", ChallengeDetail::class.java))
        }

    fun getHashtagVideos(params: HashtagParams): Flow<FeedState> = load(FeedState.Loading, FeedState::Error) {
        FeedState.Success(feedRemote.result(
            "v1/hashtag/${enc(params.hashtag)}/videos?limit=${params.limit}&page=${params.page}", FeedData::class.java))
    }

    /**
     * Passing the request as body makes feedRemote send a POST with the request serialized by
     * Gson.
     */
    fun getVideosMetaInfo(request: MetaInfoRequest): Flow<FeedState> = load(FeedState.Loading, FeedState::Error) {
        FeedState.Success(feedRemote.result("v1/video/meta", FeedData::class.java, request))
    }

    fun getVideosByProductId(request: VideoByProductIdRequest): Flow<FeedState> = load(FeedState.Loading, FeedState::Error) {
        FeedState.Success(feedRemote.result(
            "v1/product/${enc(request.productId)}/videos?limit=${request.limit}&page=${request.page}", FeedData::class.java))
    }

    /**
     * Has the same page shape as the hashtag and product lists, read through the event feed
     * source.
     */
    fun getTimelineVideos(params: TimelineProfileParams): Flow<FeedState> = load(FeedState.Loading, FeedState::Error) {
        FeedState.Success(eventFeedRemote.result(
            "v1/timeline/${enc(params.eventName)}/videos?limit=${params.limit}&page=${params.page}", FeedData::class.java))
    }

    fun getProfileVideos(params: ProfileParams): Flow<FeedState> = load(FeedState.Loading, FeedState::Error) {
        FeedState.Success(userRemote.result(
            "v1/user/${enc(params.userId)}/videos?limit=${params.limit}&page=${params.page}", FeedData::class.java))
    }

    /**
     * Calls SdkHttp directly, not through a source, to keep the answer's statusCode beside the
     * result. optInt yields 0 when statusCode is absent, while a missing result makes get throw,
     * which load turns into Error.
     */
    fun getVideoDetail(params: VideoDetailParams): Flow<VideoDetailState> = load(VideoDetailState.Loading, VideoDetailState::Error) {
        val answer = config.SdkHttp.call("GET", "v1/video/${enc(params.videoId)}")
        VideoDetailState.Success(VideoDetailResponse(answer.optInt("statusCode"),
            com.google.gson.Gson().fromJson(answer.get("result").toString(), VideoDetailData::class.java)))
    }

    /**
     * Emits no loading state and a single value: true if the call returned, false if it threw
     * anything, since runCatching catches every Throwable.
     */
    fun sendProductEvent(request: ProductEventRequest): Flow<Boolean> = flow {
        emit(runCatching { clientFeedRemote.result("v1/product/event", Any::class.java, request) }.isSuccess)
    }.flowOn(Dispatchers.IO)

    fun getVideosLikeStatus(request: VideosLikeRequest): Flow<LikeState> = load(LikeState.Loading, LikeState::Error) {
        LikeState.Success(likeRemote.result("v1/video/likes/status", LikedVideos::class.java, request))
    }

    /** Uploads the event in the background; its answer is not needed. */
    fun sendAnalyticsEvents(request: AnalyticsEventsRequest) {
        // Returns at once. The shared executor runs uploads one at a time in submission order, and
        // runCatching drops any failure, so the caller never learns whether an event arrived.
        uploads.execute { runCatching { clientFeedRemote.result("v1/analytics/events", Any::class.java, request) } }
    }

    /** A page of the home feed's tab (home, or the followed users'); page 1 is also stored for the next start. */
    fun getHomeFeed(params: FeedParams, isHomeFeed: Boolean): Flow<nn.FeedState> = load(nn.FeedState.Loading, nn.FeedState::Error) {
        // For example, isHomeFeed true with limit 10 and page 1 requests
        // v1/feed/home?limit=10&page=1.
        val tab = if (isHomeFeed) "home" else "following"
        val data = feedRemote.result("v1/feed/$tab?limit=${params.limit}&page=${params.page}", FeedData::class.java)
        // Only page 1 replaces the stored list, as a JSON array of listVideo ("[]" when it is
        // null). The save happens before Success is emitted, so a failing save turns the fetch
        // into Error.
        if (params.page == 1) feedLocal.save(isHomeFeed, com.google.gson.Gson().toJson(data.listVideo.orEmpty()))
        nn.FeedState.Success(data, isHomeFeed)
    }

    /** The tab's stored first page. */
    fun getLocalFeed(isHomeFeed: Boolean): Flow<nn.LocalFeedState> = flow {
        // There is no loading state. A null result becomes Error, while an exception from
        // videosJson is not caught and reaches the collector.
        val json = feedLocal.videosJson(isHomeFeed)
        emit(if (json != null) nn.LocalFeedState.Success(nn.LocalFeed(json)) else nn.LocalFeedState.Error(IllegalStateException("no stored feed")))
    }.flowOn(Dispatchers.IO)

    /**
     * Sends the request as body to v1/user/meta through the user source and wraps the MetaIds it
     * reads.
     */
    fun getMetaIds(request: com.miriria.domain.entities.feed.MetaIdsReqDto): Flow<nn.MetaIdsState> = load(nn.MetaIdsState.Loading, nn.MetaIdsState::Error) {
        nn.MetaIdsState.Success(nn.MetaIdsResponse(userRemote.result("v1/user/meta", nn.MetaIds::class.java, request)))
    }

    private companion object {
        /**
         * One executor serves every instance of the repository, so all analytics uploads share one
         * thread and one queue.
         */
        val uploads = Executors.newSingleThreadExecutor()
    }
}
