/*
 * Orders track variants by ascending bitrate; any element that is not a TrackVariantInfo makes
 * compare throw ClassCastException.
 */
package com.ixletor.vstb7.player.internal

import com.ixletor.vstb7.player.model.TrackVariantInfo

import java.util.Comparator

import kotlin.comparisons.compareValues

class VideoVariantBitRateComparator<T> : Comparator<T> {
    override fun compare(firstVariant: T, secondVariant: T): Int =
            compareValues((firstVariant as TrackVariantInfo).bitRate, (secondVariant as TrackVariantInfo).bitRate)
}
