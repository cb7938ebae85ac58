package com.ixletor.vstb7.player

/**
 * Interface that defines the capability for player to deal with customized playlist.
 */
interface MediaPlaylistControllable {

    /**
     * Listener for player queue changes
     */
    interface Listener {
        /**
         * Called when the underlying player has a change in media playlist.
         */
        fun onPlayerQueueChanged() {}

        /**
         * Called when the player has proceeded to the next media playlist item.
         *
         * @param mediaPlaylistItemTransitionInfo Information regarding the previous and current
         * media playlist items.
         */
        fun onMediaPlaylistItemTransition(mediaPlaylistItemTransitionInfo: MediaPlaylistItemTransitionInfo) {}
    }

    /**
     * Method to add a single MediaPlaylistItem to the end of the playlist.
     *
     * @param mediaPlaylistItem The [MediaPlaylistItem] to add.
     */
    fun addMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {}

    /**
     * Method to add a single [MediaPlaylistItem] at a specific location in the playlist.
     *
     * @param index The index where the item should be added.
     * @param mediaPlaylistItem The [MediaPlaylistItem] to add.
     */
    fun addMediaPlaylistItemAt(index: Int, mediaPlaylistItem: MediaPlaylistItem) {}

    /**
     * Method to add multiple media playlist items to the end of the playlist.
     *
     * @param mediaPlaylistItems The list of [MediaPlaylistItem] to add.
     */
    fun addMediaPlaylistItems(mediaPlaylistItems: List<MediaPlaylistItem>) {}

    /**
     * Method to add multiple media playlist items at a specific location in the playlist.
     *
     * @param index The index where the items should be added.
     * @param mediaPlaylistItems The list of media items to add.
     */
    fun addMediaPlaylistItemsAt(index: Int, mediaPlaylistItems: List<MediaPlaylistItem>) {}

    /**
     * Method to clear and reset the current playlist.
     */
    fun clearMediaPlaylist() {}

    /**
     * Method to retrieve the current [MediaPlaylistItem].
     *
     * @return The current [MediaPlaylistItem] or null if this player does not support this feature.
     */
    fun getCurrentMediaPlaylistItem(): MediaPlaylistItem? = null

    /**
     * Gets the index of the current [MediaPlaylistItem].
     *
     * @return The index of the current [MediaPlaylistItem] or -1 if this player does not support
     *         this feature.
     */
    fun getCurrentMediaPlaylistItemIndex(): Int = -1

    /**
     * Gets the index of the next [MediaPlaylistItem].
     *
     * @return The index of the next [MediaPlaylistItem] or -1 if this player does not support
     *         this feature or the current item is the last.
     */
    fun getNextMediaPlaylistItemIndex(): Int = -1

    /**
     * Gets the index of the previous [MediaPlaylistItem].
     *
     * @return The index of the previous [MediaPlaylistItem] or -1 if this player does not support
     *         this feature or the current item is the first.
     */
    fun getPreviousMediaPlaylistItemIndex(): Int = -1

    /**
     * Checks whether the current [MediaPlaylistItem] has a next item in the playlist.
     *
     * @return True if this player supports this feature and that the current [MediaPlaylistItem]
     *         has a next item in the playlist. Else, false.
     */
    fun hasNextMediaPlaylistItem() = false

    /**
     * Checks whether the current [MediaPlaylistItem] has a previous item in the playlist.
     *
     * @return True if this player supports this feature and that the current [MediaPlaylistItem]
     *         has a previous item in the playlist. Else, false.
     */
    fun hasPreviousMediaPlaylistItem() = false

    /**
     * Method to retrieve the item at a specific index.
     *
     * @param index The index of the item to find.
     * @return The media playlist item at this index or null if this player does not support
     *         this feature.
     */
    fun getMediaPlaylistItemAt(index: Int): MediaPlaylistItem? = null

    /**
     * Method to retrieve the number of items in the playlist.
     *
     * @return The number of items in the playlist or 0 if this player does not support this feature
     *         or the playlist is empty.
     */
    fun getMediaPlaylistItemCount(): Int = 0

    /**
     * Method to remove one media playlist item.
     *
     * @param index The index of the item to remove.
     */
    fun removeMediaPlaylistItem(index: Int) {}

    /**
     * Method to remove multiple media playlist items.
     *
     * @param fromIndex The index of the first item to remove (inclusive).
     * @param toIndex The index of the last item to remove (exclusive).
     */
    fun removeMediaPlaylistItems(fromIndex: Int, toIndex: Int) {}

    /**
     * Method to replace a [MediaPlaylistItem].
     *
     * @param index The index of the item to replace.
     * @param mediaPlaylistItem The new [MediaPlaylistItem] to replace with.
     */
    fun replaceMediaPlaylistItem(index: Int, mediaPlaylistItem: MediaPlaylistItem) {}

    /**
     * Method to move a [MediaPlaylistItem] at a given index to a new index.
     *
     * @param currentIndex The index of the item to move.
     * @param newIndex The index to move the item to.
     */
    fun moveMediaPlaylistItem(currentIndex: Int, newIndex: Int) {}

    /**
     * Method to retrieve all media playlist items.
     *
     * @return A list of all media playlist items or null if this player does not support
     *         this feature.
     */
    fun getAllMediaPlaylistItems(): List<MediaPlaylistItem>? = null

    /**
     * Set the playlist in the player to only contain the given [mediaPlaylistItem].
     *
     * @param mediaPlaylistItem The [MediaPlaylistItem] to set.
     */
    fun setMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {}

    /**
     * Seeks to the default position associated with a specified [MediaPlaylistItem] in the playlist.
     *
     * The seek is performed on another [MediaPlaylistItem].
     *
     * @param mediaItemIndex The index of the [MediaPlaylistItem] to which the seek is performed.
     * @param positionMs The position in milliseconds.
     */
    fun seekTo(mediaItemIndex: Int, positionMs: Long) {}

    /**
     * Seeks to the default position associated with the next [MediaPlaylistItem]. If this is the playlist's
     * last [MediaPlaylistItem], then the seek is performed on the first [MediaPlaylistItem] in the playlist.
     * I.e. it has the same effect as `seekTo(getNextMediaPlaylistItemIndex(),)`.
     */
    fun seekToNextMediaPlaylistItem() {}

    /**
     * Seeks to the default position associated with the previous [MediaPlaylistItem]. If this is the playlist's
     * first [MediaPlaylistItem], then the seek is performed on the last [MediaPlaylistItem] in the playlist.
     * I.e. it has the same effect as `seekTo(getPreviousMediaPlaylistItemIndex(),)`.
     */
    fun seekToPreviousMediaPlaylistItem() {}

    /**
     * Sets the current playing index.
     *
     * Replacement of playlist needs to be done through the dedicated interface.
     */
    fun setCurrentPlayingIndex(index: Int) {}

    /**
     * Sets whether the currently playing [MediaPlaylistItem] should be repeated.
     *
     * @param enableRepeatMode Whether the current [MediaPlaylistItem] should be repeated indefinitely.
     * @param repeatTimeline Whether the using the playlist should be repeated indefinitely.
     */
    fun setRepeatMode(enableRepeatMode: Boolean, repeatTimeline: Boolean = true) {}

    /**
     * Sets whether the playback uses shuffled order
     *
     * @param enableShuffleMode Whether the playback uses shuffled order
     * @param shuffledIndices array of all the shuffled indexes
     * @param randomSeed The random seed to use for shuffling
     */
    fun setShuffleMode(enableShuffleMode: Boolean, shuffledIndices: IntArray?, randomSeed: Long? = 1234567890L) {}
}
