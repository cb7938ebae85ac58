/*
 * Pairs a file URL with the local File it should be downloaded into.
 */
package com.miriria.domain.entities.utils

import androidx.annotation.Keep
import java.io.File

@Keep
data class DownloadFileRequest(val fileUrl: String, val destinationFile: File)
