/* Which of these videos the signed-in user likes (POST v1/video/likes/status). */
package com.miriria.domain.entities.feed.like

data class VideosLikeRequest(val videoIds: List<String>)
