/*
 * Exposes the library version as its separate parts, as strings and as one integer.
 */
package com.ixletor.vstb7

object FoundationLibraryInfo {
    val MAJOR_VERSION: Int = 7
    val MINOR_VERSION: Int = 1
    val PATCH_VERSION: Int = 38

    val VERSION: String = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"
    val VERSION_SLASHY: String = "Foundation/$VERSION"
    /**
     * Computes major × 1,000,000 + minor × 1,000 + patch, so 7.1.38 gives 7001038.
     */
    val VERSION_INT: Int = (MAJOR_VERSION * 1000 * 1000) + (MINOR_VERSION * 1000) + PATCH_VERSION
}
