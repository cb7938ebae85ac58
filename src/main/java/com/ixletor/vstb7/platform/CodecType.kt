/*
 * Two codec kinds, each carrying the lowercase string "audio" or "video".
 */
package com.ixletor.vstb7.platform

public enum class CodecType(public val type: String) {
    AUDIO_CODEC("audio"),
    VIDEO_CODEC("video")
}
