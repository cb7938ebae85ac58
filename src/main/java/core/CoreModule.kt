/*
 * Koin definitions of the timeline's use cases.
 */
package core

import community.FetchHashTagUseCase
import community.FetchLinkedCommunitiesUseCase
import community.FetchMyCommunitiesUseCase
import communitydetail.MicroCommunityDetailUseCase
import content.FetchCategoriesUseCase
import content.FetchSuggestedCommunitiesUseCase
import content.FetchUserFollowersUseCase
import content.ViewModelFactory
import feedback.FetchUserFeedbackSummaryUseCase
import microcommunity.FetchMicroCommunityDetailsUseCase
import org.koin.dsl.module
import playcontrol.FetchPlayControlEventsUseCase
import playcontrol.PageLimitPlayControlEventsUseCase
import preference.FetchUserPreferenceUseCase
import suggestion.FetchAllSuggestionsUseCase
import suggestion.FetchFeedbackUseCase
import suggestion.GetBusinessVideoByVideoIdUseCase
import summary.FetchSummaryByPostIdsUseCase
import user.FetchUserUseCase

/**
 * Registers the screen use cases and the view model factory in a Koin module. Each one is a
 * factory, so every injection or get() of one of these types builds a new instance, and no
 * instance is kept or shared between callers. Every constructor here takes no arguments, so no
 * entry resolves another dependency, and the order of the entries does not matter.
 */
val coreModule = module {
    // This is also a factory and not a single, so two screens that ask for ViewModelFactory
    // receive two separate objects.
    factory { ViewModelFactory() }
    factory { FetchUserPreferenceUseCase() }
    factory { FetchCategoriesUseCase() }
    factory { FetchHashTagUseCase() }
    factory { FetchMyCommunitiesUseCase() }
    factory { FetchLinkedCommunitiesUseCase() }
    factory { FetchSuggestedCommunitiesUseCase() }
    factory { FetchMicroCommunityDetailsUseCase() }
    factory { MicroCommunityDetailUseCase() }
    factory { GetBusinessVideoByVideoIdUseCase() }
    factory { FetchUserUseCase() }
    factory { FetchPlayControlEventsUseCase() }
    factory { PageLimitPlayControlEventsUseCase() }
    factory { FetchAllSuggestionsUseCase() }
    factory { FetchFeedbackUseCase() }
    factory { FetchUserFeedbackSummaryUseCase() }
    factory { FetchUserFollowersUseCase() }
    factory { FetchSummaryByPostIdsUseCase() }
}
