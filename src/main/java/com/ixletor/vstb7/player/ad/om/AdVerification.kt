package com.ixletor.vstb7.player.ad.om

/**
 * Represents a Verification metadata for Open Measurement.
 *
 * @property verificationResources List of ad verification javascript resources for Open Measurement tracking.
 * @property verificationParameters Parameters string of third-party vendors.
 * @property vendorKey Attribute defining the 'vendor' as defined by OM SDK. Strongly recommended to be in reverse
 * domain properties format. i.e. com.iab.omid
 */
data class AdVerification(
    val verificationResources: List<VerificationResource>,
    val verificationParameters: String? = null,
    val vendorKey: String? = null
)
