/*
 * Renders a labelled favourite toggle, with a heart IconButton above a fixed "My List" caption in
 * a centred Column. It keeps no state of its own. A click reports the negated isFavourite through
 * onFavoriteToggle, and the icon flips only after the caller recomposes with the new value.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixletor.vstb7.shorts.R
import com.ixletor.vstb7.shorts.internal.theme.Size
import com.ixletor.vstb7.shorts.internal.theme.Type

import androidx.compose.ui.graphics.Color

/**
 * Favorite button atom with a label below
 * Toggles between the selected and plain heart icons
 */
@Composable
fun FavouriteButton(
    isFavourite: Boolean,
    onFavoriteToggle: (Boolean) -> Unit
) {
    // Height is pinned to the children's minimum intrinsic height, so the Column does not stretch
    // into extra vertical space that a parent offers.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
        modifier = Modifier.height(IntrinsicSize.Min)
    ) {
        // The touch target is Size.icon28 while the icon inside is Size.icon24, which leaves a
        // small margin around the glyph.
        IconButton(
            onClick = { onFavoriteToggle(!isFavourite) },
            modifier = Modifier
                .size(Size.icon28)
        ) {
            Icon(
                painter = if (isFavourite) painterResource(id = R.drawable.heart_selected) else painterResource(id = R.drawable.heart),
                contentDescription = if (isFavourite) "Remove from favorites" else "Add to favorites",
                modifier = Modifier.size(Size.icon24),
                tint = if (isFavourite) Color.Red else Color.White
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // A minimum width of 48dp and a single line keep the caption from wrapping or shrinking,
        // so the button's footprint stays steady.
        Text(
            text = "My List",
            style = Type.bodySmall,
            color = Color.White,
            modifier = Modifier.widthIn(min = 48.dp),
            maxLines = 1
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun FavouriteButtonPreview() {
    FavouriteButton(
        isFavourite = true,
        onFavoriteToggle = { }
    )
}
