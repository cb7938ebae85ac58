/*
 * Exposes the library version as a slash-prefixed string, a dotted string, separate parts and one
 * packed integer.
 */
package com.ixletor.vstb7.player.ad.brightcove

import androidx.annotation.Keep

@Keep
object BrightcoveAdsPlayerLibraryInfo {

    /**
    Version of the BrightcoveAdsPlayer library.
     **/
    const val VERSION_SLASHY = "BrightcoveAdsPlayer/7.1.20"

    const val MAJOR_VERSION = 7
    const val MINOR_VERSION = 1
    const val PATCH_VERSION = 20
    const val VERSION = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"
    /**
     * For example, 7*1000000 + 1*1000 + 20 = 7001020.
     */
    const val VERSION_INT = MAJOR_VERSION * 1000000 + MINOR_VERSION * 1000 + PATCH_VERSION
}
