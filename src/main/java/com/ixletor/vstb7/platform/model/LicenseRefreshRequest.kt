/*
 * Holds a license refresh request for Moshi to serialize; device fields default to
 * PlatformClient.Default, drm to WIDEVINE and delivery to STREAMING, while contentId, licenseUrl
 * and licenseRefreshToken must always be supplied.
 */
package com.ixletor.vstb7.platform.model

import com.ixletor.vstb7.platform.PlatformClient
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LicenseRefreshRequest(val deviceName: String = PlatformClient.Default.type,
                                 val deviceId: String = PlatformClient.Default.id,
                                 val contentId: String,
                                 val drm: DrmType? = DrmType.WIDEVINE,
                                 val delivery: Delivery? = Delivery.STREAMING,
                                 val licenseUrl: String,
                                 val licenseRefreshToken: String)
