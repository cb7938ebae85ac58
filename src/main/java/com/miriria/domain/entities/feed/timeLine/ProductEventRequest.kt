/* A product link opened from a video (POST v1/product/event). */
package com.miriria.domain.entities.feed.timeLine

data class ProductEventRequest(val productId: String, val videoId: String?, val event: String)
