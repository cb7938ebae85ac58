/*
 * Pairs each bookmark mode constant with its lowercase string value.
 */
package com.ixletor.vstb7.bookmarks.internal.model

internal enum class Mode(val type: String) {
	SERIES("series"),
	EPISODE("episode")

}
