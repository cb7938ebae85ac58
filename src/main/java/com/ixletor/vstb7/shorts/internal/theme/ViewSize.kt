/*
 * Holds fixed dp sizes for views, gradients, the episode-selector overlay and alerts; a fractional
 * size is named with an underscore, as size88_5 for 88.5dp.
 */
package com.ixletor.vstb7.shorts.internal.theme

import androidx.compose.ui.unit.dp

class ViewSize {
    companion object {
        val size20 = 20f.dp
        val size28 = 28f.dp
        val size30 = 30f.dp
        val size32 = 32f.dp
        val size48 = 48f.dp
        val size50 = 50f.dp
        val size53 = 53f.dp
        val size55 = 55f.dp
        val size59 = 59f.dp
        val size88_5 = 88.5f.dp
        val size82 = 82f.dp
        val size100 = 100f.dp
        val size110 = 110f.dp
        val bottomGradient = 320f.dp

        // –––– Episode Selector ––––
        val sizeEpisodeSelectorOverlay = 100f.dp

        val alertWidth = 207f.dp
        val alertHeight = 64f.dp

        /**
         * These four repeat the values in Size, so changing one copy leaves the other as it was.
         */
        val iconButton48 = 48f.dp
        val icon28 = 28f.dp
        val icon24 = 24f.dp
        val icon40 = 40f.dp
    }
}
