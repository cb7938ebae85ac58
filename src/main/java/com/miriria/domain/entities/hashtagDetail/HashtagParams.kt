/* Request for a hashtag's videos (GET v1/hashtag/{tag}/videos). */
package com.miriria.domain.entities.hashtagDetail

data class HashtagParams(val hashtag: String, val limit: Int, val page: Int)
