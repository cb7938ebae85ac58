/*
 * Tracks what the user does in the feed: every tracked action becomes an AnalyticsEvent on analyticsEvents
 * and goes to the host's analytics callback; likes, unlikes and views are also sent to the backend, which
 * keeps their counts.
 */
package store

import analytics.AnalyticsEvent
import com.miriria.domain.entities.feed.Product
import com.miriria.domain.entities.feed.VideoInfo
import com.miriria.domain.entities.feed.timeLine.ProductEventRequest
import config.ConfigModule
import config.SdkHttp
import detail.VideoEvent
import detail.VideoEventResult
import detail.VideoEventState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Every tracking call of one instance feeds the same events flow; it has no replay, so a collector
 * sees only the events emitted after it starts collecting.
 */
class ClientTracker(private val configModule: ConfigModule) {
    /**
     * An extraBufferCapacity of 64 lets tryEmit succeed without suspending while collectors lag by
     * up to 64 events; past that tryEmit returns false and the event is lost from the flow, though
     * the host callback below still gets it.
     */
    private val events = MutableSharedFlow<AnalyticsEvent>(extraBufferCapacity = 64)
    val analyticsEvents: SharedFlow<AnalyticsEvent> = events

    private fun track(type: AnalyticsEvent.Type, payload: Map<String, Any?>) {
        val event = AnalyticsEvent(type, payload)
        events.tryEmit(event)
        // The host receives the same payload wrapped in an rl.a_2 named by the type's key, on the
        // caller's thread; when no callback is set, nothing is sent.
        configModule.config().miriRiaAnalyticsCallback?.onAnalyticsEvent(rl.a_2(rl.a_2.Name(type.key), payload))
    }

    /**
     * A null info gives null ids rather than leaving the keys out; for example, a product click
     * without a video sends video_id=null.
     */
    private fun video(info: VideoInfo?) = mapOf("video_id" to info?.videoId, "creator_id" to info?.userId)

    /**
     * Posts an empty JSON body on the IO dispatcher; the callers ignore the answer.
     */
    private suspend fun post(path: String) = withContext(Dispatchers.IO) { SdkHttp.call("POST", path, "{}") }

    suspend fun trackScreen(name: String) = track(AnalyticsEvent.Type.SCREEN_VIEW, mapOf("screen" to name))

    suspend fun trackVideoStart(info: VideoInfo) = track(AnalyticsEvent.Type.VIDEO_START, video(info))

    suspend fun trackVideoComplete(info: VideoInfo) = track(AnalyticsEvent.Type.VIDEO_COMPLETE, video(info))

    /**
     * A null video tracks nothing.
     */
    suspend fun trackWatchTime(info: VideoInfo?, seconds: Long) {
        if (info != null) track(AnalyticsEvent.Type.WATCH_TIME, video(info) + ("seconds" to seconds))
    }

    suspend fun trackShare(info: VideoInfo) = track(AnalyticsEvent.Type.SHARE, video(info))

    suspend fun trackFollow(info: VideoInfo) = track(AnalyticsEvent.Type.FOLLOW, video(info))

    suspend fun trackUnfollow(info: VideoInfo) = track(AnalyticsEvent.Type.UNFOLLOW, video(info))

    suspend fun trackLike(info: VideoInfo) {
        track(AnalyticsEvent.Type.LIKE, video(info))
        // The event is tracked before the request, and runCatching drops any network failure, so
        // analytics reports the like even when the backend never counts it.
        runCatching { post("v1/video/${info.videoId}/like") }
    }

    suspend fun trackUnlike(info: VideoInfo) {
        track(AnalyticsEvent.Type.UNLIKE, video(info))
        runCatching { post("v1/video/${info.videoId}/unlike") }
    }

    /** Counts a view on the backend; the answer carries the event the host is told about. */
    fun trackVideoView(info: VideoInfo): Flow<VideoEventState> = flow {
        // Because of flowOn, this runs on the IO dispatcher, so here the host callback is called
        // off the main thread; each new collection tracks and posts again.
        track(AnalyticsEvent.Type.VIDEO_VIEW, video(info))
        emit(VideoEventState.Loading)
        emit(
            try {
                val answer = SdkHttp.call("POST", "v1/video/${info.videoId}/view", "{}")
                // If the result object, assetId or eventRefId is missing, a JSONException is
                // thrown, which ends in Error just as a network failure does.
                val result = answer.getJSONObject("result")
                VideoEventState.Success(VideoEvent(answer.optBoolean("success"),
                    VideoEventResult(result.getString("assetId"), result.getInt("eventRefId"))))
            } catch (e: Exception) {
                VideoEventState.Error(e)
            }
        )
    }.flowOn(Dispatchers.IO)

    /**
     * Not a suspend function: it tracks the click at once and returns the request for the caller
     * to send; nothing is posted from here.
     */
    fun createProductClickEvent(product: Product, video: VideoInfo?): ProductEventRequest {
        track(AnalyticsEvent.Type.PRODUCT_CLICK, video(video) + ("product_id" to product.productId))
        // The action is always "click", and the video id is null when no video is given.
        return ProductEventRequest(product.productId, video?.videoId, "click")
    }
}
