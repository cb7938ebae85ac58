package com.ixletor.vstb7.heartbeat

/**
 * Version information of the Heartbeat library
 */
object HeartbeatLibraryInfo {

    /**
     * Returns the version of the library in xx.yy.zz format
     */
    const val VERSION = "7.1.38"

    /**
     * Returns the Major Version number of the Heartbeat library
     */
    const val MAJOR_VERSION = 7

    /**
     * Returns the Minor Version number of the Heartbeat library
     */
    const val MINOR_VERSION = 1

    /**
     * Returns the Patch Version number of the Heartbeat library
     */
    const val PATCH_VERSION = 38

    /**
     * Returns the version of the library as an integer (major * 1000000 + minor * 1000 + patch)
     */
    const val VERSION_INT = MAJOR_VERSION * 1000000 + MINOR_VERSION * 1000 + PATCH_VERSION

    /**
     * Returns the version of the library in Heartbeat/X.Y.Z format
     */
    const val VERSION_SLASHY = "Heartbeat/$VERSION"

}
