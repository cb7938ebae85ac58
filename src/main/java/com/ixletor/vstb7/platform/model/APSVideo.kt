/*
 * Holds a video's size and extension, which Moshi maps to the JSON keys w, h and ext;
 * customExtensions defaults to null.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class APSVideo(
    @Json(name = "w")
    val width: Int,
    @Json(name = "h")
    val height: Int,
    @Json(name = "ext")
    val videoExtension: APSVideoExtension,
    override val customExtensions: Map<String, Any>? = null
) : APSExtensible
