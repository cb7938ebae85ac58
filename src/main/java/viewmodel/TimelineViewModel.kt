/*
 * The timeline screen's data: the details of listed videos (POST v1/video/meta). It is built with the
 * timeline's use cases in this constructor's order.
 */
package viewmodel

import com.miriria.domain.entities.feed.timeLine.MetaInfoRequest
import community.FetchHashTagUseCase
import community.FetchLinkedCommunitiesUseCase
import community.FetchMyCommunitiesUseCase
import communitydetail.MicroCommunityDetailUseCase
import content.FetchCategoriesUseCase
import content.FetchSuggestedCommunitiesUseCase
import content.FetchUserFollowersUseCase
import content.ViewModelFactory
import feedback.FetchUserFeedbackSummaryUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import microcommunity.FetchMicroCommunityDetailsUseCase
import playcontrol.FetchPlayControlEventsUseCase
import playcontrol.PageLimitPlayControlEventsUseCase
import preference.FetchUserPreferenceUseCase
import remote.FeedRemoteDataSource
import state.FeedData
import state.ViewState
import suggestion.FetchAllSuggestionsUseCase
import suggestion.FetchFeedbackUseCase
import suggestion.GetBusinessVideoByVideoIdUseCase
import summary.FetchSummaryByPostIdsUseCase
import user.FetchUserUseCase

/**
 * A plain class, not an androidx ViewModel, so it has no lifecycle scope of its own. It takes the
 * factory and seventeen use cases in this order, and getMetaInfo talks to its own
 * FeedRemoteDataSource rather than to them.
 */
class TimelineViewModel(
    private val viewModelFactory: ViewModelFactory,
    private val fetchUserPreference: FetchUserPreferenceUseCase,
    private val fetchCategories: FetchCategoriesUseCase,
    private val fetchHashTag: FetchHashTagUseCase,
    private val fetchMyCommunities: FetchMyCommunitiesUseCase,
    private val fetchLinkedCommunities: FetchLinkedCommunitiesUseCase,
    private val fetchSuggestedCommunities: FetchSuggestedCommunitiesUseCase,
    private val fetchMicroCommunityDetails: FetchMicroCommunityDetailsUseCase,
    private val microCommunityDetail: MicroCommunityDetailUseCase,
    private val getBusinessVideoByVideoId: GetBusinessVideoByVideoIdUseCase,
    private val fetchUser: FetchUserUseCase,
    private val fetchPlayControlEvents: FetchPlayControlEventsUseCase,
    private val pageLimitPlayControlEvents: PageLimitPlayControlEventsUseCase,
    private val fetchAllSuggestions: FetchAllSuggestionsUseCase,
    private val fetchFeedback: FetchFeedbackUseCase,
    private val fetchUserFeedbackSummary: FetchUserFeedbackSummaryUseCase,
    private val fetchUserFollowers: FetchUserFollowersUseCase,
    private val fetchSummaryByPostIds: FetchSummaryByPostIdsUseCase
) {
    /**
     * Created per TimelineViewModel instance, not injected, so every instance has its own data
     * source.
     */
    private val feedRemote = FeedRemoteDataSource()

    /**
     * Cold flow: each collection posts the request again on the IO dispatcher through flowOn.
     */
    fun getMetaInfo(request: MetaInfoRequest): Flow<ViewState> = flow {
        // Loading always comes before the single outcome, so a screen can show its placeholder
        // until Success or Error arrives.
        emit(ViewState.Loading)
        emit(try {
            // The answer of v1/video/meta is parsed as FeedData, and a network or parse failure
            // throws into the catch below.
            ViewState.Success(feedRemote.result("v1/video/meta", FeedData::class.java, request))
        } catch (e: Exception) {
            // Only Exception subclasses are turned into Error. Throwables that are not Exceptions
            // still reach the collector as a thrown error.
            ViewState.Error(e)
        })
    }.flowOn(Dispatchers.IO)
}
