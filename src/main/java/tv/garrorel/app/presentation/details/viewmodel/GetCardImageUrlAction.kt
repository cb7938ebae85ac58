/*
 * Builds a resized card image URL and stores it in the shared url reference for the caller to
 * read.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlin.jvm.internal.Ref

class GetCardImageUrlAction(private val url: Ref.ObjectRef<String>, private val viewModel: DetailsViewModel, private val id: String, private val aspectRatio: String, private val width: Int) {
    suspend operator fun invoke() {
        // For id a1, ratio 16x9 and width 300 this gives the base followed by
        // /image/a1/16x9.jpg?width=300.
        url.element = viewModel.getConfigurationParameter("imageResizeURL").toString()
            .plus("/image/$id/${aspectRatio}.jpg")
            .plus("?width=${width}")
    }
}
