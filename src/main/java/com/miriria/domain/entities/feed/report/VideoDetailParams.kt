/* Request for one video (GET v1/video/{id}). */
package com.miriria.domain.entities.feed.report

data class VideoDetailParams(val videoId: String, val limit: Int, val page: Int)
