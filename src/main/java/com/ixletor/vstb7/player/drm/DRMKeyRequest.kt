package com.ixletor.vstb7.player.drm

/**
 * A DRM licence request handed to [DRMDelegate.onKeyResponseRequired]: the licence server URL,
 * the key request bytes to post and the headers to send with them.
 */
data class DRMKeyRequest(
    val defaultLicenseURL: String,
    val data: ByteArray,
    val headers: Map<String, String>,
)
