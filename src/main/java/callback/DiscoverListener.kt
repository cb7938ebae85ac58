/*
 * Taps on the discover screen's rails: videos, rail items, hashtags, challenges and users.
 */
package callback

import com.miriria.domain.entities.curation.RailItem
import com.miriria.domain.entities.feed.VideoInfo

/**
 * Every callback gets the tapped item's position first, then the item's own data.
 */
interface DiscoverListener {
    fun onHashtagClicked(position: Int, label: String)
    fun onVideoClicked(position: Int, video: VideoInfo, doubleTapMoodId: Int)
    /**
     * Hands over the whole list of videos together with a source string, not just one video.
     */
    fun onVideoListClicked(position: Int, videos: List<VideoInfo>, source: String)
    /**
     * Passes the tapped item, the rail's name and all of that rail's items.
     */
    fun onRailItemClicked(position: Int, railItem: RailItem, name: String, railItems: List<RailItem>)
    fun onHashtagTitleClicked(position: Int, title: String)
    fun onChallengeClicked(position: Int, challengeID: String)
    fun onUserClicked(position: Int, userId: String)
}
