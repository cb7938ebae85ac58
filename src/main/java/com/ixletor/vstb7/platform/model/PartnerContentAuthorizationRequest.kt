/*
 * Models the request body sent to authorize partner content. Each Kotlin property maps to a JSON
 * key, and some keys differ from the property name, such as deviceType written as deviceName and
 * consumptionType written as contentTypeId. The nested Builder collects the fields one call at a
 * time and validates them in build().
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PartnerContentAuthorizationRequest(
    @Json(name = "deviceName") val deviceType: String,
    @Json(name = "deviceId") val deviceID: String,
    @Json(name = "contentId") val contentID: String,
    @Json(name = "contentTypeId") val consumptionType: ConsumptionType,
    @Json(name = "catalogType") val catalogType: String
) {
    class Builder {
        /**
         * Defaults to "androidmobile" when deviceType() is never called.
         */
        private var deviceType: String = "androidmobile"
        /**
         * Stays empty unless set, and build() does not check it, so an empty device ID is passed
         * through unchanged.
         */
        private var deviceID: String = ""

        private var contentID: String = ""
        private var consumptionType: ConsumptionType? = null
        private var catalogType: String? = null

        fun deviceType(deviceType: String) = apply { this.deviceType = deviceType }
        fun deviceID(deviceID: String) = apply { this.deviceID = deviceID }
        fun contentID(contentID: String) = apply { this.contentID = contentID }
        fun consumptionType(consumptionType: ConsumptionType) =
            apply { this.consumptionType = consumptionType }

        fun catalogType(catalogType: String) =
            apply { this.catalogType = catalogType }

        fun build(): PartnerContentAuthorizationRequest {
            // This check runs before the null checks below, so an empty contentID fails with
            // IllegalStateException even when other fields are also missing. The two later checks
            // fail with IllegalArgumentException instead.
            check(contentID.isNotEmpty()) { "contentID cannot be empty" }
            return PartnerContentAuthorizationRequest(
                deviceType = deviceType,
                deviceID = deviceID,
                contentID = contentID,
                consumptionType = requireNotNull(consumptionType) { "contentType must be specified" },
                catalogType = requireNotNull(catalogType) { "catalogType must be specified" }
            )
        }
    }
}
