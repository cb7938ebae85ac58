package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixletor.vstb7.shorts.R

/**
 * Composable content used by the share button.
 */
internal object ShareButtonComposables {

    // Share button icon content
    val shareIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.share),
            contentDescription = "Share",
            modifier = Modifier.size(28.dp),
            tint = Color.White
        )
    }
}
