/* Picks the URL to play of a video: rendition quality (0: the first) of its content entry index, else the first. */
package lp

import com.miriria.domain.entities.feed.ContentUrl

object VideoUrlResolver {
    fun resolve(contentUrl: List<ContentUrl>, quality: Int, index: Int): String {
        val urls = contentUrl.getOrNull(index)?.urls.orEmpty()
        return urls.getOrNull(quality) ?: urls.firstOrNull().orEmpty()
    }
}
