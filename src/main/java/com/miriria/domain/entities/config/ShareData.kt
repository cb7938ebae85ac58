/*
 * What the SDK hands to the host's share callback: the deep link of the shared video.
 */
package com.miriria.domain.entities.config

data class ShareData(val deeplink: String, val videoId: String? = null, val title: String? = null)
