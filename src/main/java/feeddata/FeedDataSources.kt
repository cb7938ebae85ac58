/*
 * Local caches and services the feed repository is built with; the vertical feed reads none of them (it
 * always fetches from the backend).
 */
package feeddata

class EntityFrameworkService

/** The first page of each home-feed tab as stored JSON, shown before the network answers. */
class FeedLocalDataSource(private val prefs: android.content.SharedPreferences) {
    private fun key(isHomeFeed: Boolean) = if (isHomeFeed) "feed_home" else "feed_following"

    fun videosJson(isHomeFeed: Boolean): String? = prefs.getString(key(isHomeFeed), null)

    fun save(isHomeFeed: Boolean, videosJson: String) = prefs.edit().putString(key(isHomeFeed), videosJson).apply()
}

class FeedProfileLocalDataSource

class FollowUserRemoteDataSource
