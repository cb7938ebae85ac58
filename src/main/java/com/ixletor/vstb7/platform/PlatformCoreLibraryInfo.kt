/*
 * Version constants of the library in three forms.
 */
package com.ixletor.vstb7.platform

object PlatformCoreLibraryInfo {
    const val MAJOR_VERSION = 7
    const val MINOR_VERSION = 1
    const val PATCH_VERSION = 38

    const val VERSION = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"
    /**
     * Here 7*1000000 + 1*1000 + 38 = 7001038.
     */
    const val VERSION_INT = MAJOR_VERSION * 1000_000 + MINOR_VERSION * 1000 + PATCH_VERSION
    const val VERSION_SLASHY = "PlatformCore/$VERSION"
}
