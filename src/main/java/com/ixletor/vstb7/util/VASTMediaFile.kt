/*
 * Holds one media file's width, height, delivery protocol, MIME type and URL, read-only.
 */
package com.ixletor.vstb7.util

data class VASTMediaFile(
    val videoWidth: Int,
    val videoHeight: Int,
    val videoDeliveryProtocol: String?,
    val videoMimeType: String?,
    val videoMediaFileURL: String?
)
