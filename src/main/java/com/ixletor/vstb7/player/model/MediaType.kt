package com.ixletor.vstb7.player.model

/**
 * The supported Media types.
 * Media type [OTHER] is used for the media types apart from [DASH], [SMOOTH_STREAMING] and [HLS]
 */
enum class MediaType {
    /**
     * Declaration order fixes ordinal values; reordering changes ordinal() and compareTo results.
     */
    DASH,
    SMOOTH_STREAMING,
    HLS,
    OTHER
}
