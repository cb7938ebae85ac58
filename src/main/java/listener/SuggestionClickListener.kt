/*
 * A tapped search suggestion: a video plays in the player, a hashtag opens its page.
 */
package listener

import com.miriria.discover.fragment.DiscoverFragment
import com.miriria.domain.entities.curation.Hashtag
import com.miriria.domain.entities.feed.VideoInfo

class SuggestionClickListener(private val fragment: DiscoverFragment) {
    fun onSuggestionClicked(position: Int, item: Any) {
        when (item) {
            is VideoInfo -> fragment.onVideoListClicked(0, listOf(item), "search")
            is Hashtag -> fragment.onHashtagTitleClicked(position, item.title)
        }
    }
}
