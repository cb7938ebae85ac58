package com.ixletor.vstb7.cache

import android.graphics.Bitmap

/**
 * This is a data class to provide the information for bitmap
 * and associated compression information
 */
data class BitmapInfo(
    val bitmap: Bitmap,
    val compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    val quality: Int = 100)
