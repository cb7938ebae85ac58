package com.ixletor.vstb7.player.internal.exo.playlist

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

internal const val EXO_PLAYLIST_ADAPTER_TAG = "EXO_PLAYLIST_ADAPTER"
/**
 * Built on first use and shared by all callers. Lines carry the adapter tag and call-site info.
 */
internal val defaultPlaylistAdapterLogger: Logger by lazy {
  FoundationFactory.defaultPlatformFactory().loggerWith {
    tag(EXO_PLAYLIST_ADAPTER_TAG)
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
  }
}
