package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Class representing a APS Application for the session.
 * @property id Application Id for the session.
 * @property name Application name for the session.
 * @property domain Application domain for the session.
 * @property bundle Application bundle for the session.
 * @property storeURL Application store URL for the session.
 * @property content APS Content object representing the Content for the session.
 * @property appExtension APS Application Extension object for the session.
 * @property customExtensions Custom extensions map for the APS JSON Application.
 */
@JsonClass(generateAdapter = true)
data class APSApplication(
    val id: String,
    val name: String,
    val domain: String,
    val bundle: String,
    @Json(name = "storeurl")
    val storeURL: String,
    val content: APSContent,
    @Json(name = "ext")
    val appExtension: APSApplicationExtension,
    override val customExtensions: Map<String, Any>? = null
) : APSExtensible
