package com.ixletor.vstb7.player.ad

/**
 * The VAST properties of an ad; a field the ad source does not give is null.
 */
data class AdVASTProperties(
    val adSystem: String?,
    val adTitle: String?,
    val advertisingProperties: Map<String, String>?,
    val creativeAdId: String?,
    val creativeId: String?,
    val verificationList: List<Any>?,
    val adDescription: String?,
    val advertiserName: String?,
    val breakType: String?,
    val surveyUrl: String?,
)
