package com.ixletor.vstb7.player.text

/**
 * The type of edge that text in the captions should have
 */
enum class EdgeType {
    /**
     * No character edges.
     */
    NONE,

    /**
     * An outline around the characters
     */
    OUTLINE,

    /**
     * A drop shadow behind the characters
     */
    DROP_SHADOW,

    /**
     * Rising edges
     */
    RAISED,

    /**
     * Depressed edges
     */
    DEPRESSED
}
