/*
 * Renders a title as white, single-line text in the theme's medium title style, ending any
 * overflow with an ellipsis.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import com.ixletor.vstb7.shorts.internal.theme.Type

/**
 * A composable that displays a title on a single line, ellipsized when too long.
 *
 * @param title The string value of the title to be displayed.
 */
@Composable
fun TitleText(title: String) {
    // With maxLines = 1, a long title never wraps to a second line; the text that does not fit is
    // replaced by an ellipsis.
    Text(
        text = title,
        color = Color.White,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = Type.titleMedium,
    )
}
