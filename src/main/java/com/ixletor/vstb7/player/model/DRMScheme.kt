package com.ixletor.vstb7.player.model

/**
 * NONE is a real constant, so an unsupported scheme is a value rather than null.
 */
enum class DRMScheme {
        /*
       Indicates that a DRM-protected stream does not have an appropriate scheme.
        */
    NONE,
    WIDEVINE,
    PLAYREADY,
    CLEARKEY
}
