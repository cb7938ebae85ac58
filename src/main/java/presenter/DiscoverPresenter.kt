/*
 * Loads the discover screen's data: a page of its curated widgets (GET v1/curation/widgets) and the search
 * suggestions for a text (GET v1/discover/suggest). Its sources come from Koin in this order.
 */
package presenter

import block.BlockedUsersStore
import client.ClientFeedRemoteDataSource
import client.OtherDataLocalDataSource
import com.google.gson.Gson
import com.miriria.domain.entities.curation.WidgetData
import com.miriria.domain.entities.discover.DiscoverParams
import com.miriria.domain.entities.discover.DiscoverRequest
import config.SdkHttp
import curation.CurationRemoteDataSource
import feed.FeedState
import feed.WidgetsResponse
import hashtag.TrendingHashtagLocalDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import remote.FeedRemoteDataSource
import search.SearchData
import search.SearchResponse
import search.SearchState
import social.FollowRemoteDataSource
import social.UserRemoteDataSource
import store.ClientTracker
import trending.TrendingVideosLocalDataSource
import trending.WhatsHotLocalDataSource
import java.net.URLEncoder

/**
 * Each call starts its request in a coroutine on the presenter's IO scope and returns at once a
 * state flow. That flow starts at Loading and is set once more, to Success or an error state. The
 * widget page is read with Gson from the answer's result object, and the suggestions through the
 * feed source.
 */
class DiscoverPresenter(
    private val curationRemote: CurationRemoteDataSource,
    private val feedRemote: FeedRemoteDataSource,
    private val trendingHashtags: TrendingHashtagLocalDataSource,
    private val trendingVideos: TrendingVideosLocalDataSource,
    private val whatsHot: WhatsHotLocalDataSource,
    private val otherData: OtherDataLocalDataSource,
    private val clientFeedRemote: ClientFeedRemoteDataSource,
    private val userRemote: UserRemoteDataSource,
    private val followRemote: FollowRemoteDataSource,
    private val blockedUsers: BlockedUsersStore,
    private val tracker: ClientTracker
) {
    /**
     * With SupervisorJob, one failed request does not cancel the scope or the other requests. IO
     * keeps the network calls off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()

    /**
     * All parameters have defaults, so Kotlin gives this class a no-argument constructor that Gson
     * uses. A result without total or data then keeps 0 or an empty list.
     */
    private class WidgetPage(val total: Int = 0, val data: List<WidgetData> = emptyList())

    fun fetchWidgets(params: DiscoverParams): MutableStateFlow<FeedState> {
        val state = MutableStateFlow<FeedState>(FeedState.Loading)
        scope.launch {
            state.value = try {
                val answer = SdkHttp.call("GET", "v1/curation/widgets?screen=${params.screen}&limit=${params.limit}&page=${params.page}")
                // getJSONObject throws when result is missing or is not an object, and like any
                // failure in this block that ends as Error.
                val page = gson.fromJson(answer.getJSONObject("result").toString(), WidgetPage::class.java)
                // statusCode is read from the top level of the answer and is 0 when absent.
                FeedState.Success(WidgetsResponse(answer.optInt("statusCode"), page.total, page.data))
            } catch (e: Exception) {
                FeedState.Error(e.message)
            }
        }
        return state
    }

    /**
     * Unlike fetchWidgets, this hands the flow out read-only.
     */
    fun searchDiscover(request: DiscoverRequest): StateFlow<SearchState> {
        val state = MutableStateFlow<SearchState>(SearchState.Loading)
        scope.launch {
            state.value = try {
                // Encoding keeps the text as one parameter: "tea & cake" goes out as
                // "tea+%26+cake".
                val q = URLEncoder.encode(request.search, "UTF-8")
                // The response keeps the text as typed, not its encoded form.
                SearchState.Success(SearchResponse(request.search, feedRemote.result(
                    "v1/discover/suggest?q=$q&type=${request.type}&limit=${request.limit}&page=${request.page}", SearchData::class.java)))
            } catch (e: Exception) {
                // Failure carries the whole exception, not just its message.
                SearchState.Failure(e)
            }
        }
        return state
    }
}
