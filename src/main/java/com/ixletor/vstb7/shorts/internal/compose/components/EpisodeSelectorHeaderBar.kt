/*
 * Renders the header at the top of the episode selector: a fixed-size thumbnail slot on the left
 * and, beside it, the series title above a row with share and favourite buttons. The thumbnail
 * slot picks one of three contents, in this priority: the supplied bitmap, a shimmer while
 * loading, or a bundled drawable. All three use the same 59 x 88.5 dp size, so the title column
 * does not shift when the state changes. Clicks are not handled here; they go straight to the
 * caller's callbacks, and the favourite button gets the caller's current state to display.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixletor.vstb7.shorts.R
import com.ixletor.vstb7.shorts.internal.compose.atoms.EpisodeSelectorFavourite
import com.ixletor.vstb7.shorts.internal.compose.atoms.ShimmerBox
import com.ixletor.vstb7.shorts.internal.theme.Color
import com.ixletor.vstb7.shorts.internal.theme.Padding
import com.ixletor.vstb7.shorts.internal.theme.Type

/**
 * Episode Selector Header Bar component displaying series info and share button.
 *
 * This component displays:
 * - Series thumbnail (59 x 88.5 dp)
 * - Series title
 * - Share button
 * - Favorite button
 *
 * @param seriesTitle The title of the series (required)
 * @param thumbnail Showing the thumbnail Bitmap
 * @param thumbnailAlpha The alpha value for the thumbnail (0.0-1.0)
 * @param isLoading Whether episodes are currently loading
 * @param onShareButtonClick Callback when share button is clicked
 * @param isFavourite Current favorite state of the series
 * @param onFavoriteToggle Callback when favorite button is clicked
 */
@Composable
internal fun EpisodeSelectorHeaderBar(
    seriesTitle: String,
    thumbnail: Bitmap?,
    thumbnailAlpha: Float,
    isLoading: Boolean,
    onShareButtonClick: () -> Unit,
    isFavourite: Boolean,
    onFavoriteToggle: (Boolean) -> Unit,
) {
    // The Row has no fixed height, so its height comes from its tallest child, usually the 88.5 dp
    // thumbnail. spacedBy inserts spacing12 only between the thumbnail slot and the text column,
    // not at the outer edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(Padding.spacing12)
    ) {
        // Thumbnail at the start
        if(thumbnail!=null) {
            // The bitmap takes priority even when isLoading is true, so a thumbnail that arrives
            // early replaces the shimmer. The background_3 fill shows through wherever the image
            // is transparent, including when thumbnailAlpha is below 1.
            Box(
                modifier = Modifier
                    .size(59.dp, 88.5.dp)
                    .clip(RoundedCornerShape(Padding.cornerRadius2))
                    .background(Color.background_3)
            ) {
                // Crop scales the bitmap until it covers the whole 59 x 88.5 box (a 2:3 ratio) and
                // trims the overflow. For example, a 1:1 bitmap is scaled to 88.5 dp square and
                // its sides are cut off.
                Image(
                    bitmap = thumbnail.asImageBitmap(),
                    contentDescription = "Series Thumbnail",
                    modifier = Modifier.fillMaxSize().graphicsLayer {
                        // Alpha is applied to the drawn layer, so 0 leaves only the background_3
                        // box visible and 1 draws the bitmap fully opaque.
                        alpha = thumbnailAlpha
                    },
                    contentScale = ContentScale.Crop
                )
            }
        } else if (isLoading){
            // Thumbnail loading placeholder
            ShimmerBox(modifier = Modifier
                .size(59.dp, 88.5.dp)
                .clip(RoundedCornerShape(Padding.cornerRadius2)))
        }else{
            // Placeholder
            Box(modifier = Modifier
                .size(59.dp, 88.5.dp)
                .clip(RoundedCornerShape(Padding.cornerRadius2))) {
                // This branch is reached only when there is no bitmap and loading has finished. It
                // stands for both a missing and a failed thumbnail.
                Image(
                    painter = painterResource(R.drawable.player),
                    contentDescription = "Placeholder",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }
        
        // Title and action buttons beside the thumbnail
        Column(modifier = Modifier
            .weight(1f)
            .padding(top = 12.dp),
            verticalArrangement = Arrangement.SpaceBetween) {
            // The text column carries weight(1f), so it takes the width left after the thumbnail
            // and spacing. Long titles wrap to at most two lines and are then truncated with an
            // ellipsis, which keeps the button row in a predictable place.
            Text(
                text = seriesTitle,
                style = Type.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                color = Color.primary,
                modifier=Modifier.fillMaxWidth().padding(start = Padding.spacing6),
                textAlign= TextAlign.Start,
                overflow= TextOverflow.Ellipsis,
                maxLines = 2,
            )

            // Action buttons below the title (Share and Favorite)
            Row(modifier = Modifier.padding(top= Padding.spacing12).fillMaxWidth(),
                horizontalArrangement = Arrangement.Start){

                // Share button
                IconButton(
                    onClick = onShareButtonClick,
                    modifier = Modifier.size(Padding.spacing32),
                ) {
                    // No tint is given, so the icon uses the content colour supplied by
                    // IconButton.
                    Icon(
                        imageVector = Icons.Filled.Share,
                        contentDescription = "Share",
                    )
                }

                // This fixed gap separates the share button from the favourite button, since the
                // row uses Arrangement.Start with no spacing of its own.
                Spacer(modifier = Modifier.width(Padding.spacing12))

                // Favorite button
                EpisodeSelectorFavourite(
                    isFavourite = isFavourite,
                    onFavoriteToggle = onFavoriteToggle,
                )
            }
        }
    }
}

// ==================== PREVIEW ====================

@Preview(showBackground = true, backgroundColor = 0x000000)
@Composable
private fun EpisodeSelectorHeaderBarPreview() {
    // The preview passes a null thumbnail with isLoading true, so it renders the shimmer branch
    // rather than the bitmap or the drawable fallback.
    EpisodeSelectorHeaderBar(
        seriesTitle = "Sample Series Title",
        onShareButtonClick = {},
        isFavourite = false,
        onFavoriteToggle = {},
        thumbnail = null,
        isLoading = true,
        thumbnailAlpha = 1f
    )
}
