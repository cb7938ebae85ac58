/*
 * A licence token as a type, name and value triple.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LicenseToken(
    val type: String,
    val name: String,
    val value: String
)
