/*
 * Renders a full-screen page for content that has no video. A background image is fetched
 * asynchronously at the window width, with a placeholder shown until it arrives. A translucent
 * gradient is drawn over it, and a column on top holds an optional top bar, the body text and one
 * action button. The image path runs from data.metadata.imageMetadata through updatedImageURL and
 * getImage into a remembered Bitmap state, and writing that state recomposes the page. A preview
 * at the end renders the page with sample data.
 */
package com.ixletor.vstb7.shorts.internal.compose

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.ixletor.vstb7.shorts.R
import com.ixletor.vstb7.shorts.internal.compose.components.TopBar
import com.ixletor.vstb7.shorts.internal.model.ImageMetadata
import com.ixletor.vstb7.shorts.internal.model.ImageProvider
import com.ixletor.vstb7.shorts.internal.theme.Color
import com.ixletor.vstb7.shorts.internal.theme.Padding
import com.ixletor.vstb7.shorts.internal.theme.Type
import com.ixletor.vstb7.shorts.internal.theme.ViewSize
import com.ixletor.vstb7.shorts.internal.util.getImage
import com.ixletor.vstb7.shorts.internal.util.updatedImageURL
import com.ixletor.vstb7.shorts.model.MicrodramaContentData
import com.ixletor.vstb7.shorts.model.MicrodramaMetadata
import com.ixletor.vstb7.shorts.model.MicrodramaUserStatus

/**
 * Children of the outer Box are drawn in declaration order, so the background image comes first,
 * then the gradient scrim, then the text and button column.
 */
@Composable
fun NonVideoPage(
    data: MicrodramaContentData,
    onBackClicked: (() -> Unit)?,
    onExploreMoreClicked: () -> Unit,
    modifier: Modifier = Modifier,
    bodyText: String,
    buttonText: String
){
    // Read during composition so that the launched effect below can use the container width.
    val windowInfo = LocalWindowInfo.current
    val containerWidthPx = LocalContext.current.resources.displayMetrics.widthPixels

    Box(modifier = modifier.fillMaxSize()){
        // Background image, loaded at the window width
        var backgroundBitmap by remember { mutableStateOf<Bitmap?>(null) }
        // Keyed on Unit, so the effect runs once when the page enters composition. It does not
        // restart on recomposition, nor when data or the window width later change.
        LaunchedEffect(Unit) {
            // The width is in pixels, so the requested image is sized to the window's pixel
            // width using the metadata's image provider.
            val resizedImageUrl = updatedImageURL(data.metadata.imageMetadata.background,containerWidthPx,data.metadata.imageMetadata.imageProvider)
            // The callback writes the bitmap into state, and that write recomposes the page so the
            // image replaces the placeholder.
            getImage(resizedImageUrl) { bitmap ->
                backgroundBitmap = bitmap
            }
        }

        // Until the callback has stored a bitmap, the else branch shows the bundled placeholder
        // drawable over background_3.
        if (backgroundBitmap != null) {
            // The loaded image is clipped to rounded corners of cornerRadius2. The placeholder
            // branch below has no clip.
            Box(modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(Padding.cornerRadius2)).background(Color.background_3)){
                Image(
                    bitmap = backgroundBitmap!!.asImageBitmap(),
                    contentDescription = "Background",
                    modifier = Modifier.fillMaxSize().zIndex(0f),
                    contentScale = ContentScale.Crop
                )
            }
        } else {
            Box(modifier = Modifier.fillMaxSize().background(Color.background_3)){
                Image(
                    painter = painterResource(id = R.drawable.placeholder_image_large),
                    contentDescription = "Placeholder",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // Scrim over the image: background_1 at alpha 0.8, then 0.7, then 0.8 from top to bottom.
        // This keeps the top and bottom slightly darker than the middle so the text stays
        // readable.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.background_1.copy(alpha = 0.8f),
                            Color.background_1.copy(alpha = 0.7f),
                            Color.background_1.copy(alpha = 0.8f)
                        )
                    )
                )
        )


        Column(modifier = Modifier.fillMaxSize()){
            // `let` returns Unit, which is non-null, so the elvis branch runs only when
            // onBackClicked is null. In that case a spacer of size110 height keeps the content at
            // the same vertical offset as when the top bar is shown.
            onBackClicked?.let {
                TopBar ("",onBackClicked)
            }?: Box(modifier = Modifier.fillMaxWidth().height(ViewSize.size110))

            // weight(1f) gives this column all height left below the top bar or spacer, and the
            // content is centred within that space.
            Column(
                modifier = Modifier.weight(1f).fillMaxWidth()
                    .padding(horizontal = Padding.spacing32),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                Text(
                    text = bodyText,
                    modifier = Modifier.padding(bottom = Padding.spacing24),
                    color = Color.primary,
                    style = Type.bodyLarge.copy(textAlign = TextAlign.Center, lineHeight = 24.sp)
                )

                // Tapping the button only invokes onExploreMoreClicked; navigation is left to the
                // caller.
                Button(onClick = onExploreMoreClicked, modifier = Modifier.fillMaxWidth(0.8f).height(40.dp), shape = RoundedCornerShape(Padding.cornerRadius4), colors = ButtonDefaults.buttonColors(Color.secondary)) {
                    Text(
                        text = buttonText, color = Color.primary, fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        style = Type.bodyMedium.copy(textAlign = TextAlign.Center)
                    )
                }
            }
        }
    }
}
/**
 * Supplies a non-null onBackClicked, so the preview renders the top bar rather than the spacer.
 */
@Preview
@Composable
fun NonVideoPagePreview() {
    NonVideoPage(
        data = MicrodramaContentData(
            listOf(),
            MicrodramaMetadata("1", "", null,"This is a sample non-video content description.", null, 5, ImageMetadata("","", ImageProvider.QUICKPLAY)),
            MicrodramaUserStatus(false)
        ),
        onBackClicked = {},
        onExploreMoreClicked = {},
        bodyText = "This is a non-video page with some interesting content.",
        buttonText = "Explore More"
    )
}
