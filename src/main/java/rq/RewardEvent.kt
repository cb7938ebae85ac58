/*
 * The reward events of the remote config's rewardDefinition entries, by their event string.
 */
package rq

enum class RewardEvent(val value: String) {
    LIKE_VIEWER("like_viewer"),
    LIKE_POST("like_post"),
    COMMENT_VIEWER("comment_viewer"),
    SHARE_VIEWER("share_viewer"),
    CREATE_CONTENT("create_content"),
    JOIN_CHALLENGE("join_challenge"),
    FOLLOW_CREATOR("follow_creator")
}
