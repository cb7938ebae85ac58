package com.ixletor.vstb7.bookmarks

/**
 * Provides library information related to the Bookmarks Service.
 */
public object BookmarksServiceLibraryInfo {
    /**
     * The major version of the library
     */
    const val MAJOR_VERSION = 7

    /**
     * The minor version of the library
     */
    const val MINOR_VERSION = 1

    /**
     * The patch version of the library
     */
    const val PATCH_VERSION = 38

    /**
     * The version of the library as a string
     */
    const val VERSION = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"

    /**
     * The version of the library as an Int
     */
    const val VERSION_INT = MAJOR_VERSION * 1000000 + MINOR_VERSION * 1000 + PATCH_VERSION

    /**
     * The version of the library in "slashy" format
     */
    const val VERSION_SLASHY = "BookmarksService/${VERSION}"
}
