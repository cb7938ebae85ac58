package com.ixletor.vstb7.player.ad.brightcove.internal.vmap.model

/**
 * The Brightcove extension of a VMAP document: the stream with the ads stitched in, and the
 * WebVTT thumbnails of that stream.
 */
internal data class VMAPExtension(
    val contentURI: String?,
    val thumbnail: VMAPThumbnail?,
)

internal data class VMAPThumbnail(val url: String)
