package tv.garrorel.app.presentation.playback

/**
 * Builds a URL of the form:
 *   <imageResizeURL>/image/<id>/<aspectRatio>.jpg?width=<width>
 *
 * `build()` suspends while pulling the image resize base URL from
 * [PlayerViewModel.getConfigurationParameter] with key "imageResizeURL",
 * then concatenates it with the requested [id], [aspectRatio] and [width].
 */
class CardImageUrlBuilder(private val model: PlayerViewModel, private val id : String, private val aspectRatio : String, private val width : Int) {
    suspend fun build(): String {
        val address = model.getConfigurationParameter("imageResizeURL")
        // For example, id "abc", aspectRatio "0-16x9" and width 320 give
        // "<base>/image/abc/0-16x9.jpg?width=320". Nothing is URL-encoded.
        return "$address/image/$id/$aspectRatio.jpg?width=$width"
    }
}
