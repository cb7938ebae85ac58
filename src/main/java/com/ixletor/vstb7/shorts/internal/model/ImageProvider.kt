/*
 * Tells QUICKPLAY-served images apart from those of any OTHER source.
 */
package com.ixletor.vstb7.shorts.internal.model

enum class ImageProvider {
    QUICKPLAY,
    OTHER
}
