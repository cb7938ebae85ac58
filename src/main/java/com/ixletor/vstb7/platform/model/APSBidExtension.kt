/*
 * Bid extension model holding only targeting; Moshi generates its JSON adapter.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class APSBidExtension(
    val targeting: APSTargetting)
