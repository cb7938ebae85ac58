/*
 * Version constants; VERSION_INT packs them as major*1,000,000 + minor*1,000 + patch, here
 * 7,001,038.
 */
package com.ixletor.vstb7.player.ima

internal object AdsImaLibraryInfo {
    const val MAJOR_VERSION = 7
    const val MINOR_VERSION = 1
    const val PATCH_VERSION = 38
    const val VERSION = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"
    const val VERSION_SLASHY = "QpIma/$VERSION"
    const val VERSION_INT = MAJOR_VERSION*1_000_000 + MINOR_VERSION*1_000 + PATCH_VERSION
}
