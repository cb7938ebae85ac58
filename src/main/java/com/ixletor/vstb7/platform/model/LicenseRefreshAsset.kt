package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

/**
 * What a licence refresh needs: the content, its licence URL and refresh token, and how often the
 * player may refresh a failed licence.
 */
@JsonClass(generateAdapter = true)
data class LicenseRefreshAsset(
    val contentId: String,
    val drm: DrmType? = DrmType.WIDEVINE,
    val delivery: Delivery? = Delivery.STREAMING,
    val licenseUrl: String,
    val licenseRefreshToken: String,
    val drmLicenseRetryCount: Int? = null
)
