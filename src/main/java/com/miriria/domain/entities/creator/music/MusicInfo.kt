/*
 * The music chosen for a post.
 */
package com.miriria.domain.entities.creator.music

data class MusicInfo(val soundId: String? = null, val title: String? = null, val thumbnail: String? = null)
