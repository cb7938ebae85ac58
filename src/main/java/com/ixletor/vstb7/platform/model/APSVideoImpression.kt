/*
 * Impression holding a required video; id and customExtensions are optional and default to null.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class APSVideoImpression(
    val id: String? = null,
    val video: APSVideo,
    override val customExtensions: Map<String, Any>? = null
) : APSExtensible
