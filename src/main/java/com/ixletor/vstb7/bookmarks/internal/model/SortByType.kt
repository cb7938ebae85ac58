/*
 * Lists bookmark sort fields, each mapped to a short string code.
 */
package com.ixletor.vstb7.bookmarks.internal.model

enum class SortByType(val type: String) {
    TIMESTAMP("ut")
}
