/*
 * Drives an ExoPlayer playlist through MediaPlaylistControllable and mirrors each list change into
 * an optional DefaultPreloadManager, so items ahead can be preloaded. When there is a preload
 * configuration, buildExoPlayer creates the preload manager and the player together. After that,
 * setPlayerContext must supply the ExoPlayerAdapter; it sets up IMA ads, adds the initial items
 * and sets the player's own preload window. Until that call, player operations do nothing and
 * getters return fallbacks. handleMediaItemTransition forwards transitions to the adapter's
 * listener, and dispose releases the preload manager.
 */
package com.ixletor.vstb7.player.internal.exo.playlist

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ShuffleOrder
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadManagerListener
import androidx.media3.exoplayer.trackselection.TrackSelector
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistControllable
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.MediaPlaylistItemTransitionInfo
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.PlaylistPreloadConfiguration
import com.ixletor.vstb7.player.internal.exo.ExoPlayerAdapter
import com.ixletor.vstb7.player.internal.exo.ima.ExoPlayerIMAAdapter
import java.util.concurrent.TimeUnit

@OptIn(UnstableApi::class)
internal class ExoPlayerMediaPlaylistAdapter(
    val appContext: Context,
    val mediaPlaylistItems: List<MediaPlaylistItem>? = null,
    val preloadConfiguration: PlaylistPreloadConfiguration? = null
) : MediaPlaylistControllable {
    /**
     * Set only by setPlayerContext. Every player call goes through it, so nothing reaches the
     * player before that call.
     */
    private var exoPlayerAdapter: ExoPlayerAdapter? = null
    /**
     * Created only when at least one initial item has an ads configuration.
     */
    private var exoPlayerIMAAdapter: ExoPlayerIMAAdapter? = null
    /**
     * Built only by buildExoPlayer when a preload configuration exists. While it is null, all
     * preload bookkeeping below is skipped.
     */
    private var preloadManager: DefaultPreloadManager? = null

    /**
     * Collects the ad requests of the given items in playlist order and hands them to a new
     * ExoPlayerIMAAdapter wrapping the player adapter. The mapNotNull repeats the caller's
     * non-null filter.
     */
    private suspend fun enableIMAAdsHandling(
        exoPlayerAdapter: ExoPlayerAdapter,
        imaMediaPlaylistItems: List<MediaPlaylistItem>
    ) {
        val adsRequestList = imaMediaPlaylistItems.mapNotNull { it.adsConfiguration }.map { it.adRequest }
        exoPlayerIMAAdapter = ExoPlayerIMAAdapter(exoPlayerAdapter).apply {
            setPlaylistAdsContext(adsRequestList)
        }
    }

    /**
     * Only logs preload results. It identifies an item by its mediaId, or by its URI when the
     * mediaId is empty.
     */
    private val preloadManagerListener = object : PreloadManagerListener {
        override fun onCompleted(mediaItem: MediaItem) {
            if (mediaItem.mediaId.isNotEmpty()) {
                defaultPlaylistAdapterLogger.trace { "Media item with ID: ${mediaItem.mediaId} has completed preloading"  }
            } else {
                defaultPlaylistAdapterLogger.trace { "Media item with ID: ${mediaItem.localConfiguration?.uri.toString()} has completed preloading"  }
            }
        }

        override fun onError(exception: PreloadException) {
            defaultPlaylistAdapterLogger.trace { "Media item preloading exception occurred: ${exception.message}"  }
        }
    }


    /**
     * Returns null when there is no preload configuration. Otherwise the preload manager gets the
     * given load control, source factory, renderers, bandwidth meter and track selector, and the
     * player is built from the same preload manager builder so both use them.
     */
    internal fun buildExoPlayer(
        bandwidthMeter: BandwidthMeter,
        loadControl: LoadControl,
        mediaSourceFactory: MediaSource.Factory,
        renderersFactory: RenderersFactory,
        trackSelector: TrackSelector,
        exoPlayerBuilder: ExoPlayer.Builder
    ): ExoPlayer? {
        return preloadConfiguration?.let {
            val preloadControl = DefaultPreloadControl(it)
            val preloadManagerBuilder = DefaultPreloadManager.Builder(appContext, preloadControl)
            preloadManagerBuilder.setLoadControl(loadControl)
            preloadManagerBuilder.setMediaSourceFactory(mediaSourceFactory)
            preloadManagerBuilder.setRenderersFactory(renderersFactory)
            preloadManagerBuilder.setBandwidthMeter(bandwidthMeter)
            // The factory hands back the same selector instance on every call.
            preloadManagerBuilder.setTrackSelectorFactory { trackSelector }
            preloadManager = preloadManagerBuilder.build()
            preloadManager?.addListener(preloadManagerListener)
            // Each initial item is ranked by its list index, which is the Int ranking data
            // DefaultPreloadControl receives. The items are not added to the player here.
            mediaPlaylistItems?.let { items ->
                items.forEachIndexed { idx, mediaPlaylistItem ->
                    preloadManager?.add(mediaPlaylistItem.toMediaItem(), idx)
                }
                // Sets the configured start index; invalidate then makes the manager re-evaluate
                // its targets and start preloading for that ranking.
                preloadManager?.setCurrentPlayingIndex(it.currentPlayingIndex)
                preloadManager?.invalidate()
            }
            preloadManagerBuilder.buildExoPlayer(exoPlayerBuilder)
        }
    }

    /**
     * Must run after the player exists. It wires the adapter in, adds all initial items to the
     * player in one call and, with a preload configuration, sets the player's own preload window.
     */
    internal suspend fun setPlayerContext(exoPlayerAdapter: ExoPlayerAdapter) {
        this.exoPlayerAdapter = exoPlayerAdapter

        // Checking if any IMA ads are associated to the playlist items.
        // In case there is any, ExoPlayerIMAAdapter will be instantiated with the ad requests of the playlist items which have ads.
        mediaPlaylistItems?.let { items ->
            items.filter { playlistItem -> playlistItem.adsConfiguration != null }
                .takeIf { it.isNotEmpty() }
                ?.let { imaMediaPlaylistItems ->
                    enableIMAAdsHandling(exoPlayerAdapter, imaMediaPlaylistItems)
                }

            // The initial items reach the player only here. If the adapter has no player yet,
            // nothing is added.
            this.exoPlayerAdapter?.exoPlayer?.addMediaItems(items.toMediaItems())
        }
        preloadConfiguration?.let {
            // Media3 takes this duration in microseconds, so 5000 ms becomes 5,000,000 µs.
            val preloadDurationUs = TimeUnit.MILLISECONDS.toMicros(it.preloadingDurationMs)
            val preloadConfig = ExoPlayer.PreloadConfiguration(preloadDurationUs)
            this.exoPlayerAdapter?.exoPlayer?.preloadConfiguration = preloadConfig
        }
    }

    /**
     * A null item is ignored. Otherwise the item is converted back to a playlist item and the
     * reason is mapped (a seek becomes 102); both are sent as an auxiliary event through the
     * adapter's listener.
     */
    internal fun handleMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        mediaItem?.let {
            val playlistItem = it.toMediaPlaylistItem()
            val triggerReason = getMediaPlaylistItemTransitionTrigger(reason)
            val transitionInfo = MediaPlaylistItemTransitionInfo(playlistItem, triggerReason)
            exoPlayerAdapter?.listener?.onAuxiliaryEvent(PlayerAdapter.EV_AUX_MEDIA_PLAYLIST_ITEM_TRANSITION, transitionInfo)
        }
    }

    /**
     * Releases only the preload manager; the player itself is not released here.
     */
    internal fun dispose() {
        preloadManager?.release()
    }

    /**
     * When enableRepeatMode is false the mode is REPEAT_MODE_OFF, whatever repeatTimeline is. When
     * it is true, the whole list repeats if repeatTimeline is set and the current item repeats
     * otherwise.
     */
    override fun setRepeatMode(enableRepeatMode: Boolean, repeatTimeline: Boolean) {
        if (enableRepeatMode) {
            if (repeatTimeline) {
                exoPlayerAdapter?.exoPlayer?.repeatMode = Player.REPEAT_MODE_ALL
            } else {
                exoPlayerAdapter?.exoPlayer?.repeatMode = Player.REPEAT_MODE_ONE
            }
        } else {
            exoPlayerAdapter?.exoPlayer?.repeatMode = Player.REPEAT_MODE_OFF
        }
    }

    /**
     * A custom order is set only when indices are given, seeded with randomSeed or a fixed
     * default. Without indices the player keeps its current shuffle order, and disabling only
     * clears the flag.
     */
    override fun setShuffleMode(enableShuffleMode: Boolean, shuffledIndices: IntArray?, randomSeed: Long?) {
        if (enableShuffleMode) {
            exoPlayerAdapter?.exoPlayer?.shuffleModeEnabled = true
            if (shuffledIndices != null) {
                exoPlayerAdapter?.exoPlayer?.setShuffleOrder(ShuffleOrder.DefaultShuffleOrder(shuffledIndices,randomSeed ?: 1234567890L))
            }
        } else {
            exoPlayerAdapter?.exoPlayer?.shuffleModeEnabled = false
        }
    }

    override fun addMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        val mediaItemList = mediaPlaylistItem.toMediaItem()
        // The new item's rank is the index it will take once appended: the player's current count,
        // or the initial list size, or 0. With 4 items in the player, it is ranked 4.
        val lastIndex = exoPlayerAdapter?.exoPlayer?.mediaItemCount ?: (mediaPlaylistItems?.size ?: 0)
        // The preload manager is updated before the player, here and in the other add methods.
        preloadManager?.add(mediaItemList, lastIndex)
        exoPlayerAdapter?.exoPlayer?.addMediaItem(mediaItemList)
    }

    override fun addMediaPlaylistItemAt(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        val mediaItemList = mediaPlaylistItem.toMediaItem()
        // The given index serves both as the preload rank and as the player position.
        preloadManager?.add(mediaItemList, index)
        exoPlayerAdapter?.exoPlayer?.addMediaItem(index,mediaItemList)
    }

    override fun addMediaPlaylistItems(mediaPlaylistItems: List<MediaPlaylistItem>) {
        val mediaItemList = mediaPlaylistItems.toMediaItems()
        // Ranks continue from the player's current count, or from 0 when there is no player. With
        // 3 items present, two new ones get ranks 3 and 4.
        val startIndex = exoPlayerAdapter?.exoPlayer?.mediaItemCount ?: 0
        mediaItemList.forEachIndexed { idx, mediaItem ->
            preloadManager?.add(mediaItem, startIndex + idx)
        }
        exoPlayerAdapter?.exoPlayer?.addMediaItems(mediaItemList)
    }

    override fun setMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        val mediaItemList = mediaPlaylistItem.toMediaItem()
        // The whole preload set is cleared because the player list is replaced by this single
        // item, which becomes rank 0.
        preloadManager?.reset()
        preloadManager?.add(mediaItemList, 0)
        exoPlayerAdapter?.exoPlayer?.setMediaItem(mediaItemList)
    }

    override fun addMediaPlaylistItemsAt(index: Int, mediaPlaylistItems: List<MediaPlaylistItem>) {
        val mediaItemList = mediaPlaylistItems.toMediaItems()
        // Inserted items are ranked index, index+1 and so on, so inserting two items at index 2
        // gives ranks 2 and 3.
        mediaItemList.forEachIndexed { idx, mediaItem ->
            preloadManager?.add(mediaItem, idx+index)
        }
        exoPlayerAdapter?.exoPlayer?.addMediaItems(index, mediaItemList)
    }

    override fun moveMediaPlaylistItem(currentIndex: Int, newIndex: Int) {
        // The item is read before the move, while currentIndex still points at it, and is added to
        // the preload manager with newIndex as its rank.
        exoPlayerAdapter?.exoPlayer?.getMediaItemAt(currentIndex)?.let {
            preloadManager?.add(it, newIndex)
        }
        exoPlayerAdapter?.exoPlayer?.moveMediaItem(currentIndex,newIndex)
    }

    override fun replaceMediaPlaylistItem(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        // The old item is looked up and removed from preloading first, because after the
        // replacement this index yields the new item.
        exoPlayerAdapter?.exoPlayer?.getMediaItemAt(index)?.let {
            preloadManager?.remove(it)
        }
        val mediaItemList = mediaPlaylistItem.toMediaItem()
        preloadManager?.add(mediaItemList, index)
        exoPlayerAdapter?.exoPlayer?.replaceMediaItem(index, mediaItemList)
    }

    override fun removeMediaPlaylistItem(index: Int) {
        // The lookup happens before removal because afterwards the index refers to the following
        // item.
        exoPlayerAdapter?.exoPlayer?.getMediaItemAt(index)?.let {
            preloadManager?.remove(it)
        }
        exoPlayerAdapter?.exoPlayer?.removeMediaItem(index)
    }

    override fun removeMediaPlaylistItems(fromIndex: Int, toIndex: Int) {
        // toIndex is exclusive, as for ExoPlayer.removeMediaItems
        (fromIndex until toIndex).forEach { index ->
            exoPlayerAdapter?.exoPlayer?.getMediaItemAt(index)?.let {
                preloadManager?.remove(it)
            }
        }
        // Preload entries are removed before the player's items, while the indices still match.
        // For fromIndex 1 and toIndex 3, items 1 and 2 leave both.
        exoPlayerAdapter?.exoPlayer?.removeMediaItems(fromIndex,toIndex)
    }

    /**
     * Empties both the preload set and the player list.
     */
    override fun clearMediaPlaylist() {
        preloadManager?.reset()
        exoPlayerAdapter?.exoPlayer?.clearMediaItems()
    }

    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        exoPlayerAdapter?.exoPlayer?.seekTo(mediaItemIndex,positionMs)
    }

    override fun seekToPreviousMediaPlaylistItem() {
        exoPlayerAdapter?.exoPlayer?.seekToPreviousMediaItem()
    }

    override fun hasPreviousMediaPlaylistItem(): Boolean {
        return exoPlayerAdapter?.exoPlayer?.hasPreviousMediaItem() ?: false
    }

    override fun hasNextMediaPlaylistItem(): Boolean {
        return exoPlayerAdapter?.exoPlayer?.hasNextMediaItem() ?: false
    }
    override fun seekToNextMediaPlaylistItem() {
        exoPlayerAdapter?.exoPlayer?.seekToNextMediaItem()
    }

    /**
     * These index getters return C.INDEX_UNSET when no player is set.
     */
    override fun getCurrentMediaPlaylistItemIndex(): Int {
        return exoPlayerAdapter?.exoPlayer?.currentMediaItemIndex ?: C.INDEX_UNSET
    }

    override fun getNextMediaPlaylistItemIndex(): Int {
        return exoPlayerAdapter?.exoPlayer?.nextMediaItemIndex ?: C.INDEX_UNSET
    }

    override fun getPreviousMediaPlaylistItemIndex(): Int {
        return exoPlayerAdapter?.exoPlayer?.previousMediaItemIndex ?: C.INDEX_UNSET
    }

    override fun getCurrentMediaPlaylistItem(): MediaPlaylistItem? {
        return exoPlayerAdapter?.exoPlayer?.currentMediaItem?.toMediaPlaylistItem()
    }

    /**
     * Without a player this returns C.INDEX_UNSET rather than 0.
     */
    override fun getMediaPlaylistItemCount(): Int {
        return exoPlayerAdapter?.exoPlayer?.mediaItemCount ?: C.INDEX_UNSET
    }

    override fun getMediaPlaylistItemAt(index: Int): MediaPlaylistItem? {
        return exoPlayerAdapter?.exoPlayer?.getMediaItemAt(index)?.toMediaPlaylistItem()
    }

    /**
     * Returns null without a player and an empty list when the player has no items. Items are read
     * one by one, from index 0 to count minus one.
     */
    override fun getAllMediaPlaylistItems(): List<MediaPlaylistItem>? {
        val exoPlayer = exoPlayerAdapter?.exoPlayer
        val mediaItems: MutableList<MediaItem> = ArrayList()
        exoPlayer?.let {
            for (i in 0 until exoPlayer.mediaItemCount) {
                mediaItems.add(exoPlayer.getMediaItemAt(i))
            }
            return mediaItems.toMediaPlaylistItems()
        }
        return null
    }

    /**
     * Changes only the preload ranking, not playback. invalidate makes the manager recompute which
     * items to preload around the new index.
     */
    override fun setCurrentPlayingIndex(index: Int) {
        preloadManager?.setCurrentPlayingIndex(index)
        preloadManager?.invalidate()
    }
}

internal const val EXO_PLAYLIST_ADAPTER_TAG = "EXO_PLAYLIST_ADAPTER"
/**
 * Created lazily on first use. It is tagged with EXO_PLAYLIST_ADAPTER_TAG and prefixes each
 * message with its call site.
 */
internal val defaultPlaylistAdapterLogger: Logger by lazy {
  FoundationFactory.defaultPlatformFactory().loggerWith {
    tag(EXO_PLAYLIST_ADAPTER_TAG)
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
  }
}
