/*
 * Holds the optional values of a user validation result: guest and access tokens, grant type,
 * vertical and closed-community flags, client id, and policy, about and terms texts. Every field
 * is nullable and defaults to null.
 */
package com.miriria.data.network.dto.userValidation

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class DataDto(
    @c_2("guest_token")
    val guestToken: String? = null,
    @c_2("accessToken")
    val accessToken: String? = null,
    @c_2("grant_type")
    val grantType: String? = null,
    @c_2("is_vertical")
    val isVertical: Boolean? = null,
    @c_2("closedCommunity")
    val closedCommunity: Boolean? = null,
    @c_2("client-id")
    val clientId: String? = null,
    @c_2("privacyPolicy")
    val privacyPolicy: String? = null,
    @c_2("aboutUs")
    val aboutUs: String? = null,
    @c_2("termsAndConditions")
    val termsAndConditions: String? = null,
)
