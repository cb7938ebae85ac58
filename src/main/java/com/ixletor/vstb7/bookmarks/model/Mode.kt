/*
 * Lists the two modes, each paired with a lowercase type string.
 */
package com.ixletor.vstb7.bookmarks.model

enum class Mode(val type: String) {
    SERIES("series"),
    EPISODE("episode")
}
