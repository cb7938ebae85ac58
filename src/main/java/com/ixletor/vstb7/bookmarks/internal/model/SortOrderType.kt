/*
 * Gives the two directions, ascending or descending, that a bookmark sort can take.
 */
package com.ixletor.vstb7.bookmarks.internal.model

enum class SortOrderType {
    ASC,
    DESC
}
