package com.ixletor.vstb7.player.event

/**
 * Event kinds sent through EventSender.send with a suggested Action and optional
 * StreamTimelineMetadata, such as BlackoutMetadata for BLACKOUT. Each eventString is in lower
 * camel case but need not mirror the constant name: LIVE_EVENT_START maps to "liveEventStart",
 * while TRITON_AD maps to "tritonAdInfo". Several kinds are only emitted when the matching Events
 * flag is passed to Player.play, as noted on each constant.
 */
enum class StreamTimelineEvent(val eventString: String) {
    /**
     * Suggested Action: [Action.START_PLAYBACK] or [Action.STOP_PLAYBACK]
     * will only be emitted by the player if this type of metadata and
     * `Events.ENABLE_EVENT_BLACKOUT` is set when calling `Player.play`
     */
    BLACKOUT(eventString = "blackout"),

    /**
     * Suggested Action: [Action.START_PLAYBACK]
     * Note: Player will only stop the playback at event start
     * when `Events.ENABLE_EVENT_LIVE_STOP_PLAYBACK` is set when calling `Player.play`
     */
    LIVE_EVENT_START(eventString = "liveEventStart"),

    /**
     * Suggested Action: [Action.STOP_PLAYBACK]
     * Note: Player will only stop the playback when `Events.ENABLE_EVENT_LIVE_STOP_PLAYBACK` is set when calling `Player.play`
     */
    LIVE_EVENT_END(eventString = "liveEventEnd"),

    /**
     * Suggested Action
     * [Action.DISPLAY]
     * [Action.HIDE]
     */
    LIVE_PROGRAM_START(eventString = "liveProgramStart"),

    /**
     * Suggested Action
     * [Action.DISPLAY]
     * [Action.HIDE]
     */
    LIVE_PROGRAM_END(eventString = "liveProgramEnd"),

    /**
     * Suggested Action: [Action.STOP_PLAYBACK]
     * for both host and overflow path.
     * Will only be emitted by the player if `Events.ENABLE_EVENT_LIVE_STOP_PLAYBACK` is not set.
     * Note: For data information only, no code change suggested
     */
    OVERFLOW_EVENT_END(eventString = "overflowEventEnd"),

    /**
     * Suggested Action
     * [Action.DISPLAY]
     * [Action.HIDE]
     */
    GAME_EVENT(eventString = "gameEvent"),

    /**
     * Suggested Action: [Action.DISPLAY] or [Action.HIDE]
     * Note: Only delivered if [Events.SCOREBOARD] is set when calling `Player.play`
     */
    GAME_INFO(eventString = "gameInfo"),

    /**
     * Suggested Action: [Action.DISPLAY] or [Action.HIDE]
     */
    UNKNOWN(eventString = "unknown"),


    /**
     * Suggested Action: [Action.DISPLAY] or [Action.HIDE]
     * Will only be emitted by the player if `Events.LIVE360` is set when calling `Player.play`
     */
    LIVE_360_AVAILABLE(eventString = "live360Available"),

    /**
     * Suggested Action: [Action.DISPLAY] or [Action.HIDE]
     */
    LIVE_360_UNAVAILABLE(eventString = "live360Unavailable"),


    /**
     * Triton Ad Info
     */
    TRITON_AD(eventString = "tritonAdInfo"),

    /**
     * Triton Audio Media Track Info
     */
    TRITON_AUDIO_MEDIA_TRACK(eventString = "tritonAudioMediaTrackInfo"),

    /**
     * Triton Audio Media Speech Info
     */
    TRITON_AUDIO_MEDIA_SPEECH(eventString = "tritonAudioMediaSpeechInfo"),

    /**
     * Triton Sweeper Track Info
     */
    TRITON_SWEEPER(eventString = "tritonSweeperInfo"),


    /**
     * SBM authentication failed or StreamBroker no longer available.
     */
    TRITON_SBM_UNAVAILABLE(eventString = "tritonSBMUnavailable"),
}
