package com.ixletor.vstb7.player

/**
 * Object wrapping known information related to the transition to a new [MediaPlaylistItem.id] by [MediaPlaylistPlayer]
 *
 * @param mediaPlaylistItem the item that the player is transitioning to
 * @param transitionTrigger trigger cause that caused a transition to this item.
 * @see [MediaPlaylistPlayer.TransitionType] for a list of possible values.
 */
data class MediaPlaylistItemTransitionInfo(val mediaPlaylistItem: MediaPlaylistItem, @MediaPlaylistPlayer.TransitionType val transitionTrigger: Int)
