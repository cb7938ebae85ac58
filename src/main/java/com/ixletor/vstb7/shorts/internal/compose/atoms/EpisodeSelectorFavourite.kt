/*
 * Draws a heart toggle for the episode selector: a 32dp IconButton wraps a 20dp icon whose
 * drawable, accessibility text and tint all follow isFavourite. It holds no state, so the icon
 * only changes once the caller passes the new value back in as isFavourite.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.ixletor.vstb7.shorts.R

import androidx.compose.ui.graphics.Color

/**
 * Favorite button for episode selector
 * Shows the selected heart icon when favorited
 */
@Composable
internal fun EpisodeSelectorFavourite(
    isFavourite: Boolean,
    onFavoriteToggle: (Boolean) -> Unit
) {
    // A click passes the negated current value, so the callback receives the next state rather
    // than the old one.
    IconButton(
        onClick = { onFavoriteToggle(!isFavourite) },
        modifier = Modifier
            .size(32.dp)
    ) {
        Icon(
            painter = if (isFavourite) painterResource(id = R.drawable.heart_selected) else painterResource(id = R.drawable.heart),
            contentDescription = if (isFavourite) "Remove from favorites" else "Add to favorites",
            modifier = Modifier.size(20.dp),
            tint = if (isFavourite) Color.Red else Color.White
        )
    }
}
