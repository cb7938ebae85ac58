/*
 * Reports whether a download succeeded, defaulting to false when unset.
 */
package com.miriria.domain.entities.utils

import androidx.annotation.Keep

@Keep
data class DownloadResponse(val success: Boolean = false)
