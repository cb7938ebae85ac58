/* Request for the details of listed videos (POST v1/video/meta). */
package com.miriria.domain.entities.feed.timeLine

data class MetaInfoRequest(val type: String, val ids: List<String>?)
