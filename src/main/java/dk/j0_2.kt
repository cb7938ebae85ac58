/*
 * The host's analytics callback (builder u): receives every analytics event of the SDK. The players report
 * plays, pauses, replays and product taps, and the discover screen its events, through the default members,
 * as events of the same kind.
 */
package dk

import analytics.AnalyticsEvent
import com.miriria.domain.entities.feed.Product
import com.miriria.domain.entities.feed.VideoInfo

interface j0_2 {
    fun onAnalyticsEvent(event: rl.a_2)

    private fun send(type: AnalyticsEvent.Type, properties: Map<String, Any?>) =
        onAnalyticsEvent(rl.a_2(rl.a_2.Name(type.key), properties))

    private fun video(info: VideoInfo?, position: Long) =
        mapOf("video_id" to info?.videoId, "creator_id" to info?.userId, "position" to position)

    fun onVideoPlay(info: VideoInfo?, position: Long) = send(AnalyticsEvent.Type.VIDEO_PLAY, video(info, position))

    fun onVideoPause(info: VideoInfo?, position: Long) = send(AnalyticsEvent.Type.VIDEO_PAUSE, video(info, position))

    fun onVideoReplay(info: VideoInfo?, position: Long) = send(AnalyticsEvent.Type.VIDEO_REPLAY, video(info, position))

    fun onProductClicked(product: Product) = send(AnalyticsEvent.Type.PRODUCT_CLICK, mapOf("product_id" to product.productId))

    fun logEvent(event: analytics.GluedInAnalyticsEvent) = onAnalyticsEvent(rl.a_2(rl.a_2.Name(event.name), event.properties))
}
