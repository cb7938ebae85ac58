package com.ixletor.vstb7.player.offline.model

import com.ixletor.vstb7.player.model.TrackVariantInfo

/**
 *
 * @property preferredVideoVariant defines the preferred video variant. Defaults to a bitrate of "-1".
 * @property preferredAudioVariants defines the preferred audio variants. Defaults to empty.
 * @property preferredTextVariants defines the preferred text variants. Defaults to empty.
 */
data class DownloadStreamPreference(
    val preferredVideoVariant: TrackVariantInfo = TrackVariantInfo.videoBuilder().bitRate(-1)
        .build(),
    val preferredAudioVariants: Array<TrackVariantInfo> = arrayOf(),
    val preferredTextVariants: Array<TrackVariantInfo> = arrayOf()
) {
    // Arrays are compared by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Instances of any other class never compare equal.
        if (javaClass != other?.javaClass) return false

        other as DownloadStreamPreference

        if (preferredVideoVariant != other.preferredVideoVariant) return false
        // Order counts: audio variants [en, fr] and [fr, en] are not equal.
        if (!preferredAudioVariants.contentEquals(other.preferredAudioVariants)) return false
        if (!preferredTextVariants.contentEquals(other.preferredTextVariants)) return false

        return true
    }

    /**
     * This uses the same three fields as equals(), hashing the arrays by content. Equal instances
     * therefore hash equally, which hash-based sets and maps rely on.
     */
    override fun hashCode(): Int {
        var result = preferredVideoVariant.hashCode()
        // Each step multiplies the running result by 31 before adding the next hash, so swapping
        // the audio and text arrays usually changes the result.
        result = 31 * result + preferredAudioVariants.contentHashCode()
        result = 31 * result + preferredTextVariants.contentHashCode()
        return result
    }
}
