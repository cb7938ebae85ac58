/*
 * Values read and written through a player's resizeMode property.
 */
package com.ixletor.vstb7.player.model

enum class ResizeMode {
    FILL, FIT, ZOOM
}
