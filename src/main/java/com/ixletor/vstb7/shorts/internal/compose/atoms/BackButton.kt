/*
 * Draws a back icon button tinted with the theme's text colour, which calls the supplied callback
 * each time it is clicked.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixletor.vstb7.shorts.R
import com.ixletor.vstb7.shorts.internal.theme.Color

/**
 * Button component for navigating back
 *
 * @param onBackButtonPressed called when the button is clicked
 */
@Composable
fun BackButton(onBackButtonPressed: () -> Unit) {
    // Padding is applied after the fixed 55 dp size, so with 10 dp on start, top and bottom and
    // none at the end, the icon gets an area 45 dp wide and 35 dp tall.
    IconButton(
        onClick = { onBackButtonPressed() },
        modifier = Modifier
            .width(55.dp)
            .height(55.dp)
            .padding(start = 10.dp, top = 10.dp, bottom = 10.dp, end = 0.dp)
    ) {
        // The content description lets accessibility services announce the button as Back.
        Icon(
            painter = painterResource(R.drawable.back),
            contentDescription = "Back",
            modifier = Modifier,
            tint = Color.text_1
        )
    }
}
