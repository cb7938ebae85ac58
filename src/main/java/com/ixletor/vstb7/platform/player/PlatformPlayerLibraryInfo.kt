/*
 * Holds the library version as text, prefixed text and separate numbers.
 */
package com.ixletor.vstb7.platform.player

object PlatformPlayerLibraryInfo {
    const val VERSION = "7.1.38"
    const val VERSION_SLASHY = "PlatformPlayer/${VERSION}"

    const val MAJOR_VERSION = 7
    const val MINOR_VERSION = 1
    const val PATCH_VERSION = 38

    /**
     * Each minor and patch part gets three digits, so 7.1.38 gives 7001038.
     */
    const val VERSION_INT = MAJOR_VERSION * 1000000 + MINOR_VERSION * 1000 + PATCH_VERSION
}
