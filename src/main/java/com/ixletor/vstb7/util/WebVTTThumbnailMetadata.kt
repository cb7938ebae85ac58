/*
 * Pairs a thumbnail URL with the LongRange of times it covers, and both bounds of that range are
 * inclusive.
 */
package com.ixletor.vstb7.util

data class WebVTTThumbnailMetadata(val thumbnailTimeRange: LongRange, val thumbnailURL: String)
