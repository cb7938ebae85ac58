/* Request for a page of the main feed (GET v1/feed). */
package com.miriria.domain.entities.feed

data class FeedParams(val limit: Int, val page: Int)
