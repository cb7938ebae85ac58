package com.ixletor.vstb7.platform

/**
 * Library major version.
 */
@PublishedApi
internal const val QUICKPLAY_CONTENT_AUTH_VERSION_MAJOR = 7

/**
 * Library minor version.
 */
@PublishedApi
internal const val QUICKPLAY_CONTENT_AUTH_VERSION_MINOR = 1

/**
 * Library patch version.
 */
@PublishedApi
internal const val QUICKPLAY_CONTENT_AUTH_VERSION_PATCH = 38

/**
 * Library version represented as an integer.
 */
@PublishedApi
internal const val QUICKPLAY_CONTENT_AUTH_LIB_VERSION_INT = QUICKPLAY_CONTENT_AUTH_VERSION_MAJOR * 1000000 + QUICKPLAY_CONTENT_AUTH_VERSION_MINOR * 1000 + QUICKPLAY_CONTENT_AUTH_VERSION_PATCH

/**
 * Library version in three-component version string format.
 */
@PublishedApi
internal const val QUICKPLAY_CONTENT_AUTH_VERSION = "$QUICKPLAY_CONTENT_AUTH_VERSION_MAJOR.$QUICKPLAY_CONTENT_AUTH_VERSION_MINOR.$QUICKPLAY_CONTENT_AUTH_VERSION_PATCH"

/**
 * VERSION_INT packs major*1000000 + minor*1000 + patch. For example, 7.1.38 gives 7001038. Minor
 * and patch must stay below 1000 so that integer order matches version order. VERSION_SLASHY here
 * is "ContentAuth/7.1.38".
 */
public object ContentAuthLibraryInfo {
    /**
     * Library version represented as a string.
     */
    public const val VERSION: String = QUICKPLAY_CONTENT_AUTH_VERSION

    /**
     * Library version represented as an integer.
     */
    public const val VERSION_INT: Int = QUICKPLAY_CONTENT_AUTH_LIB_VERSION_INT

    /**
     * Library version in Slashy string format.
     */
    public const val VERSION_SLASHY: String = "ContentAuth/$QUICKPLAY_CONTENT_AUTH_VERSION"

    /**
     * Library major version.
     */
    public const val MAJOR_VERSION: Int = QUICKPLAY_CONTENT_AUTH_VERSION_MAJOR

    /**
     * Library minor version.
     */
    public const val MINOR_VERSION: Int = QUICKPLAY_CONTENT_AUTH_VERSION_MINOR

    /**
     * Library patch version.
     */
    public const val PATCH_VERSION: Int = QUICKPLAY_CONTENT_AUTH_VERSION_PATCH
}
