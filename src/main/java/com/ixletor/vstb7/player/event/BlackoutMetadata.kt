/*
 * Timeline metadata for a blackout; the URL is optional and defaults to null.
 */
package com.ixletor.vstb7.player.event

data class BlackoutMetadata(
    val blackoutAction: BlackoutAction,
    val blackoutUrl: String? = null,
) : StreamTimelineMetadata
