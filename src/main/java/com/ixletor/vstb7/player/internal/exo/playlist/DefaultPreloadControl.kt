package com.ixletor.vstb7.player.internal.exo.playlist

import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl
import com.ixletor.vstb7.player.PlaylistPreloadConfiguration

/**
 * Default preload status control implementation that supplies the same status, built from the
 * configured preloading duration, for all media items.
 */
internal class DefaultPreloadControl(
  val preloadConfiguration: PlaylistPreloadConfiguration
) : TargetPreloadStatusControl<Int, DefaultPreloadManager.PreloadStatus> {
  /**
   * rankingData is ignored, so every item gets the same stage and preloadingDurationMs whatever
   * its ranking.
   */
  override fun getTargetPreloadStatus(rankingData: Int): DefaultPreloadManager.PreloadStatus =
    DefaultPreloadManager.PreloadStatus.specifiedRangeLoaded(preloadConfiguration.preloadingDurationMs)
}
