/* Request for the videos of a product (GET v1/product/{id}/videos). */
package com.miriria.domain.entities.feed.productById

data class VideoByProductIdRequest(val productId: String, val page: Int, val limit: Int)
