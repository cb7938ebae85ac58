package com.ixletor.vstb7.pal.model

import java.net.URL

/**
 * Settings of a PAL nonce request. Null optional values leave the PAL defaults in place.
 */
data class PALConfiguration(
    val descriptionUrl: URL,
    val iconsSupported: Boolean,
    val omidPartnerName: String,
    val omidPartnerVersion: String,
    val omidVersion: String,
    val playerType: String,
    val playerVersion: String,
    val ppid: String,
    val nonceLengthLimit: Int? = null,
    val videoHeight: Int? = null,
    val videoWidth: Int? = null,
    val willAdAutoplay: Boolean? = null,
    val willAdPlayMuted: Boolean? = null,
    val continuousPlayback: Boolean? = null,
)
