/*
 * One rail of the discover screen (a widget): its title, the kind of its items (types.ContentType) and the
 * items; a banner placeholder has only its content type.
 */
package com.miriria.domain.entities.curation

import com.miriria.domain.entities.feed.VideoInfo

data class WidgetData(
    val widgetId: String = "",
    val title: String = "",
    val contentType: String = "",
    var data: List<RailItem> = emptyList()
)

/** An item of a rail; the part that matches the rail's kind is filled. */
data class RailItem(
    val id: String = "",
    val displayName: String = "",
    val category: RailCategory = RailCategory(),
    val profile: RailProfile = RailProfile(),
    val video: VideoInfo = VideoInfo(),
    val hashtag: Hashtag = Hashtag()
)

data class RailCategory(val categoryId: String = "")

data class RailProfile(val userId: String = "")

/** A hashtag, as rails and search suggestions show it. */
data class Hashtag(val hashtagId: String = "", val title: String = "") {
    override fun toString() = "#$title"
}
