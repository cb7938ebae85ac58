package com.ixletor.vstb7.player.ad.om

/**
 * One Open Measurement verification script of an ad.
 */
data class VerificationResource(
    val javascriptResourceUrl: String
)
