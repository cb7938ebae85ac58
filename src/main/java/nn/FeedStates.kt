/*
 * States of the home feed's loads: a page of a tab, the tab's stored first page, the user's meta ids, and a
 * plain request.
 */
package nn

import state.FeedData

sealed class FeedState {
    object Loading : FeedState()

    /** A page of the home (isHomeFeed) or following tab. */
    class Success(val data: FeedData, val isHomeFeed: Boolean) : FeedState()

    class Error(val error: Throwable) : FeedState()
}

sealed class LocalFeedState {
    /** The stored videos as JSON. */
    class Success(val data: LocalFeed?) : LocalFeedState()

    class Error(val error: Throwable) : LocalFeedState()
}

class LocalFeed(val videosJson: String)

sealed class MetaIdsState {
    object Loading : MetaIdsState()

    class Success(val data: MetaIdsResponse?) : MetaIdsState()

    class Error(val error: Throwable) : MetaIdsState()
}

class MetaIdsResponse(val data: MetaIds?)

/** Whom the user follows and the coupons the user redeemed. */
class MetaIds(val following: List<String>?, val redeemedCoupons: List<String>?)

sealed class ApiState {
    object Loading : ApiState()

    object Success : ApiState()
}
