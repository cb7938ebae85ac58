/*
 * Draws the page's top row: the back button followed by the title on one line.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixletor.vstb7.shorts.internal.compose.atoms.BackButton
import com.ixletor.vstb7.shorts.internal.compose.atoms.TitleText

@Composable
fun TopBar(title: String, onBackButtonPressed: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        BackButton(onBackButtonPressed = onBackButtonPressed)
        TitleText(title = title)
    }
}
