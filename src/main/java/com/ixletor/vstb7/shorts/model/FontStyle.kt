/*
 * Pairs a font size with a font name for styling text.
 */
package com.ixletor.vstb7.shorts.model

data class FontStyle (val fontSize: Float, val name: String)
