/*
 * Holds icon and icon-button dp sizes; ViewSize repeats these same four values.
 */
package com.ixletor.vstb7.shorts.internal.theme

import androidx.compose.ui.unit.dp

class Size {
    companion object {
        val iconButton48 = 48f.dp
        val icon28 = 28f.dp
        val icon24 = 24f.dp
        val icon40 = 40f.dp
    }
}
