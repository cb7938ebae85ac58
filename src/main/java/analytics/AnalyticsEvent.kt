/*
 * An analytics event of the SDK: its type (with the key the backend knows it by) and its properties.
 */
package analytics

class AnalyticsEvent(val type: Type, val payload: Map<String, Any?>) {
    enum class Type(val key: String) {
        SCREEN_VIEW("screen_view"), VIDEO_START("video_start"), VIDEO_VIEW("video_view"), VIDEO_COMPLETE("video_complete"),
        WATCH_TIME("watch_time"), LIKE("like"), UNLIKE("unlike"), SHARE("share"), FOLLOW("follow"), UNFOLLOW("unfollow"),
        PRODUCT_CLICK("product_click"), VIDEO_PLAY("video_play"), VIDEO_PAUSE("video_pause"), VIDEO_REPLAY("video_replay")
    }
}
