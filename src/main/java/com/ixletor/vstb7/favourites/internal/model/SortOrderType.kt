/*
 * Sort direction, ascending or descending, for ordering favourites lists.
 */
package com.ixletor.vstb7.favourites.internal.model

enum class SortOrderType {
    ASC,
    DESC
}
