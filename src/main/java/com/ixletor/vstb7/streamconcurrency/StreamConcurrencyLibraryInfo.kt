package com.ixletor.vstb7.streamconcurrency

object StreamConcurrencyLibraryInfo {
    /**
     * Keep VERSION, VERSION_SLASHY and VERSION_INT in step with these parts. For 7.1.38, 7 *
     * 1000000 + 1 * 1000 + 38 = 7001038.
     */
    const val MAJOR_VERSION: Int = 7
    const val MINOR_VERSION: Int = 1
    const val PATCH_VERSION: Int = 38

    const val VERSION: String = "7.1.38"

    /**
     * Stream Concurrency library version. Can be used to parse out library name and version via string split("/")
     */
    const val VERSION_SLASHY: String = "Streamconcurrency/${VERSION}"

    /**
     * Stream Concurrency version as int: major, then minor and patch with three digits each, for easy sorting/comparison.
     */
    const val VERSION_INT: Int = 7001038
}
