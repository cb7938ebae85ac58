package com.ixletor.vstb7.player.info.playback

/** The metadata entries the stream carried in one update (`AuxiliaryListener.onMetadataInfoChanged`). */
data class MetadataInformation(val metaTags: List<MetaTag>)
