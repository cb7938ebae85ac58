/*
 * Stacks an outlined share icon button above a small white label that shows count after
 * CommonUtils.formatCount has formatted it, with both centered horizontally in a Column.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color

import com.ixletor.vstb7.shorts.internal.util.CommonUtils

@Composable
fun ShareButton(count:Int){
    Column(horizontalAlignment = Alignment.CenterHorizontally){
        IconButton(
            onClick = { }
        ){
            Icon(
                Icons.Outlined.Share,
                null
            )
        }

        // The color is fixed to white instead of taken from the theme, so the label stays white
        // whatever the theme's colors are.
        Text(
            CommonUtils.formatCount(count),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
