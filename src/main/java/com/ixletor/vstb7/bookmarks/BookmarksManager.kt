package com.ixletor.vstb7.bookmarks

import com.ixletor.vstb7.bookmarks.model.BookmarksPutRecord
import com.ixletor.vstb7.bookmarks.model.Mode
import com.ixletor.vstb7.player.ComposablePlayer

/**
 * A bookmark manager interface providing all functionalities required by a typical bookmark manager
 */
interface BookmarksManager {

    /**
     * BookmarksConfiguration data class
     *
     * @property assetID The ID of the asset whose bookmark this manager handles
     * @property bookmarksEndPointURL The endpoint that this manager uses to sync bookmarks with the cloud
     * @property bookmarkSyncIntervalMs The regular cadence with which this manager should sync with the cloud
     * @property bookmarkDeleteThreshold The threshold past which the bookmark is considered to have reached the end
     * @property seasonId If this asset is actually an episode of a TV show, this represents the season ID of that episode
     * @property episodeId If this asset is actually an episode of a TV show, this represents the unique ID of that episode
     * @property seasonNumber If this asset is actually an episode of a TV show, this represents the season number of that episode
     * @property episodeNumber If this asset is actually an episode of a TV show, this represents the episode number of that episode
     * @property musicId If this asset is actually a music track, this represents the music Ids
     * @property mode If this asset is actually a music track, this represents the music mode
     * @property nextEpisodeDetails If this asset is actually an episode of a TV show, this represents the details of the next episode
     */
    data class BookmarksConfiguration(
        val assetID: String,
        val bookmarksEndPointURL: String,
        val bookmarkSyncIntervalMs: Long = DEFAULT_BOOKMARK_SYNC_INTERVAL_MILLIS,
        val bookmarkDeleteThreshold: Float = DEFAULT_BOOKMARK_DELETE_THRESHOLD,
        val seasonId: String? = null,
        val episodeId: String? = null,
        val seasonNumber: Int? = null,
        val episodeNumber: Int? = null,
        val musicId: String? = null,
        val mode: Mode? = null,
        val nextEpisodeDetails: BookmarksPutRecord? = null
    )

    /**
     * Current player instance used in the manager.
     */
    val player: ComposablePlayer

    /**
     * The configuration this manager was created with
     */
    val bookmarksConfiguration: BookmarksConfiguration
}
