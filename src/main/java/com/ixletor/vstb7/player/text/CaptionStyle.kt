package com.ixletor.vstb7.player.text

import android.graphics.Color
import android.graphics.Typeface
import androidx.annotation.ColorInt

/**
 * Encapsulates styling for text captions.
 *
 * @property foregroundColor The foreground color used to draw text.
 * @property backgroundColor The background color used to draw text preceding all content in a line.
 * @property windowColor The window color used to declare the background around a subtitle to draw the backdrop. (default is transparent)
 * @property edgeType The type of an edge, which can be [EdgeType.NONE], [EdgeType.OUTLINE], [EdgeType.DROP_SHADOW], [EdgeType.RAISED], or [EdgeType.DEPRESSED].
 * @property edgeColor The edge color used to draw subtitle edges.
 * @property typeface The typeface used to draw text.
 */
class CaptionStyle(
    @ColorInt val foregroundColor: Int,
    @ColorInt val backgroundColor: Int,
    @ColorInt val windowColor: Int = Color.TRANSPARENT,
    val edgeType: EdgeType = EdgeType.NONE,
    @ColorInt val edgeColor: Int = Color.WHITE,
    val typeface: Typeface? = null,
)
