/*
 * Holds the retry icon as a stored composable lambda that can be passed wherever a content slot is
 * expected, drawing the retry drawable inside a fixed 82 dp box.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixletor.vstb7.shorts.R

/**
 * Composable content used by the retry button.
 */
internal object RetryButtonComposables {

    // Retry button icon content
    val retryIcon: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(82.dp)
                .padding(1.dp),
            propagateMinConstraints = false,
        ) {
            // matchParentSize makes the image fill the 80 dp square left by the box's 1 dp
            // padding, without affecting how the box itself is measured.
            Image(
                painter = painterResource(R.drawable.retry),
                contentDescription = "Retry",
                modifier = Modifier.matchParentSize()
            )
        }
    }
}
