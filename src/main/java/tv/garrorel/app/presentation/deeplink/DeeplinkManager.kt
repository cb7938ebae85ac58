/*
 * Turns incoming VIEW intents into in-app navigation. Tab and settings links become menu entries.
 * Content links are resolved into resources through the content-by-name use case. Genre and cast
 * links yield path segments for a collection screen. Each resolver reports through its callback
 * instead of a return value, and calls nothing when the action is not VIEW or no branch matches.
 * Login and subscription state are exposed as flows built on the account use cases.
 */
package tv.garrorel.app.presentation.deeplink

import android.content.Intent
import androidx.core.os.bundleOf
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import tv.garrorel.app.domain.model.MenuModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GetContentByNameUseCase
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetSeriesUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * Keeps no mutable state between calls, so the resolvers can be called in any order. Each one
 * reads only the intent it is given.
 */
class DeeplinkManager(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getContentByNameUseCase: GetContentByNameUseCase,
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
    private val getEvergenAccountProfileUseCase: GetEvergenAccountProfileUseCase,
    private val getSeriesUseCase: GetSeriesUseCase,
    private val iNewRelic: INewRelicUtil,
) : IDeeplinkManager {

    /**
     * Compares the whole data URI, as text, against fixed URLs. Tab URLs map to a menu alias that
     * is looked up in menuItems, and settings URLs build a synthetic MenuModel. For example, the
     * tvseries tab URL gives the alias "shows", so action receives the first item with alias
     * "shows", or null if there is none.
     */
    override suspend fun tabDeeplinkResolver(
        intent: Intent,
        menuItems: List<MenuModel>,
        action: (MenuModel?) -> Unit
    ) {
        // Passes the first item with the given alias, or null when none matches
        val selectItemByAlias: (List<MenuModel>, String) -> Unit = { items, aliasTab ->
            var selectedItem: MenuModel? = null
            for (item in items) {
                // The match is exact and case sensitive. The break means that when aliases repeat,
                // the earliest item wins.
                if (item.alias == aliasTab) {
                    selectedItem = item
                    break
                }
            }
            action(selectedItem)
        }

        // A null data URI becomes the text "null" in this template, which matches no branch, so
        // action is not called.
        if (intent.action == Intent.ACTION_VIEW) {
            when ("${intent.data}") {
                //Menu tab
                "https://www.watchapp.example/tab/home" -> {
                    val aliasTab = "all"
                    selectItemByAlias(menuItems, aliasTab)
                }
                "https://www.watchapp.example/tab/tvseries" -> {
                    val aliasTab = "shows"
                    selectItemByAlias(menuItems, aliasTab)
                }
                "https://www.watchapp.example/tab/movies" -> {
                    val aliasTab = "movies"
                    selectItemByAlias(menuItems, aliasTab)
                }
                "https://www.watchapp.example/tab/kids" -> {
                    val aliasTab = "kids"
                    selectItemByAlias(menuItems, aliasTab)
                }
                //Menu settings
                "https://www.watchapp.example/subscription/viewplans" -> {
                    // These synthetic entries carry only a title and an alias, with the other
                    // fields blank or null. The receiver has to tell them apart by the alias
                    // "subscribe", "login" or "settings".
                    action(MenuModel("", "", "Subscribe", "subscribe", null, null, null))
                }
                "https://www.watchapp.example/account/activate" -> {
                    action(MenuModel("", "", "Login", "login", null, null, null))
                }
                "https://www.watchapp.example/settings", "https://www.watchapp.example/settings/tc" -> {
                    action(MenuModel("", "", "Settings", "settings", null, null, null))
                }
                "https://www.watchapp.example/account/parental-controls" -> {
                    // This is the same settings entry, but it carries the original link in a
                    // bundle under the key "deep_link" for the receiver to read.
                    action(MenuModel("", "", "Settings", "settings", null, null, bundleOf("deep_link" to "https://www.watchapp.example/account/parental-controls")))
                }
                "https://www.watchapp.example/settings/privacypolicy" -> {
                    // The privacy policy link also yields the plain settings entry, with no
                    // bundle.
                    action(MenuModel("", "", "Settings", "settings", null, null, null))
                }
            }
        }
    }

    /**
     * Handles content links without a "player" segment. The first path segment is sent as the
     * content type and the last as the content id. For example, /movie/some-title gives segments
     * [movie, some-title] and execute("some-title", "movie"). Every emission of the flow is
     * forwarded, and the call suspends until the flow completes.
     */
    override suspend fun cardDeeplinkResolver(
        intent: Intent,
        action: (NetworkResult<ResourceDomainModel?>) -> Unit
    ) {
        if (intent.action == Intent.ACTION_VIEW) {
            // Paths that contain "player" are left to cardToPlayDeeplinkResolver.
            if (intent.data?.pathSegments != null && !intent.data?.pathSegments!!.contains("player")) {
                // Branches are tested top to bottom, and the word may appear anywhere in the path.
                // A path holding both "movie" and "tvseries" takes the movie branch, yet the type
                // sent is still whatever the first segment is.
                when {
                    intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("movie") -> {
                        val contentId = intent.data?.pathSegments!!.last()
                        val contentType = intent.data?.pathSegments!!.first()
                        getContentByNameUseCase.execute(contentId, contentType).collect {
                            action(it)
                        }
                    }
                    intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("shortvideo") -> {
                        val contentId = intent.data?.pathSegments!!.last()
                        val contentType = intent.data?.pathSegments!!.first()
                        getContentByNameUseCase.execute(contentId, contentType).collect {
                            action(it)
                        }
                    }
                    intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("tvseries") -> {
                        val contentId = intent.data?.pathSegments!!.last()
                        val contentType = intent.data?.pathSegments!!.first()
                        getContentByNameUseCase.execute(contentId, contentType).collect {
                            action(it)
                        }
                    }
                    intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("webseries") -> {
                        val contentId = intent.data?.pathSegments!!.last()
                        val contentType = intent.data?.pathSegments!!.first()
                        getContentByNameUseCase.execute(contentId, contentType).collect {
                            action(it)
                        }
                    }
                    intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("tvepisode") -> {
                        val contentId = intent.data?.pathSegments!!.last()
                        val contentType = intent.data?.pathSegments!!.first()
                        getContentByNameUseCase.execute(contentId, contentType).collect {
                            action(it)
                        }
                    }
                    intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("tvepisode") -> {
                        val contentId = intent.data?.pathSegments!!.last()
                        val contentType = intent.data?.pathSegments!!.first()
                        getContentByNameUseCase.execute(contentId, contentType).collect {
                            action(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles play and trailer links. Unlike cardDeeplinkResolver, each branch fixes the content
     * type itself. For example, /player/movie/x gives execute("x", "movie") whatever the first
     * segment is.
     */
    override suspend fun cardToPlayDeeplinkResolver(
        intent: Intent,
        action: (NetworkResult<ResourceDomainModel?>) -> Unit
    ) {
        // Because && binds tighter than ||, this reads as (VIEW and player) or (VIEW and trailer).
        if (intent.action == Intent.ACTION_VIEW && intent.data?.pathSegments?.contains("player") == true
            || intent.action == Intent.ACTION_VIEW && intent.data?.pathSegments?.contains("trailer") == true
        ) {
            when {
                // Movie is tested first, so a trailer path that also contains "movie" resolves as
                // a movie rather than a trailer.
                intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("movie") -> {
                    val contentId = intent.data?.pathSegments!!.last()
                    getContentByNameUseCase.execute(contentId, "movie").collect {
                        action(it)
                    }
                }
                intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("tvseries") -> {
                    val contentId = intent.data?.pathSegments!!.last()
                    // For series only Success results go on. Loading and error emissions are
                    // dropped, so action never sees them here.
                    getContentByNameUseCase.execute(contentId, "tvseries").collect { resource ->
                        when (resource) {
                            is NetworkResult.Success -> {
                                // The series name and type must both be present before seasons are
                                // fetched. If either is null, nothing is reported.
                                resource.data.name?.let { contentName ->
                                    resource.data.type?.let { contentType ->
                                        getSeriesUseCase.execute(contentName, contentType).collect { seasonsResult ->
                                            when (seasonsResult) {
                                                is NetworkResult.Success -> {
                                                    // The offsets are 1-based and are turned into list
                                                    // indexes below. For example, offsetSeason 2 and
                                                    // offsetEpisode 3 select seasons[1].episodes[2].
                                                    // Both offsets must fall inside the fetched lists,
                                                    // because list indexing throws otherwise.
                                                    val isSeasonEpisodeNotNull = resource.data.offsetSeason != null && resource.data.offsetEpisode != null
                                                    //Episode number
                                                    val episodeNumber = resource.data.offsetEpisode
                                                    //Episode belongs to season
                                                    val seasonNumber = resource.data.offsetSeason
                                                    //Episode season statement when available
                                                    val episode = when {
                                                        // The inner null checks repeat what the flag already
                                                        // holds. They are there so the values smart-cast to
                                                        // non-null for the arithmetic.
                                                        isSeasonEpisodeNotNull -> {
                                                            if (episodeNumber != null) {
                                                                val internalEpisodeNumber = episodeNumber.minus(1)
                                                                if (seasonNumber != null) {
                                                                    val internalSeasonNumber = seasonNumber.minus(1)
                                                                    seasonsResult.data.seasons[internalSeasonNumber].episodes?.get(internalEpisodeNumber)
                                                                } else {
                                                                    null
                                                                }
                                                            } else {
                                                                null
                                                            }
                                                        }
                                                        else -> {
                                                            //Otherwise first episode of last available season
                                                            seasonsResult.data.seasons.lastOrNull()?.let {
                                                                return@let it.episodes?.firstOrNull()
                                                            }
                                                        }
                                                    }

                                                    // With no episode chosen, the identity fields below
                                                    // become null and runningTime becomes 0.
                                                    val seasonId = if (episode != null) episode.seasonId else null

                                                    val episodeId = episode?.id
                                                    val exId = episode?.exId
                                                    val runningTime = episode?.runningTime ?: 0
                                                    val type = episode?.type
                                                    val name = episode?.name
                                                    val id = episode?.id

                                                    // The copy keeps the series' remaining fields, such
                                                    // as the offsets, and swaps in the episode's ids,
                                                    // type, name and running time.
                                                    val resourceDomainModel = resource.data.copy(seasonId = seasonId, ex_id = exId, runningTime = runningTime, type = type, name = name, id = id)
                                                    // One Success is sent for each successful seasons
                                                    // emission, so repeated emissions call action
                                                    // repeatedly.
                                                    action(NetworkResult.Success(resourceDomainModel))
                                                }
                                                else -> Unit
                                            }
                                        }
                                    }
                                }
                            }
                            else -> Unit
                        }
                    }
                }
                // An episode link forwards every emission, including loading and error.
                intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("tvepisode") -> {
                    val contentId = intent.data?.pathSegments!!.last()
                    getContentByNameUseCase.execute(contentId, "tvepisode").collect {
                        action(it)
                    }
                }
                // This branch is reached only when the path contains none of "movie", "tvseries"
                // or "tvepisode".
                intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("trailer") -> {
                    val contentId = intent.data?.pathSegments!!.last()
                    getContentByNameUseCase.execute(contentId, "trailer").collect {
                        action(it)
                    }
                }
            }
        }
    }

    /**
     * Sends the first and the last path segment, in that order, to action. For example,
     * /genre/comedy calls action("genre", "comedy"). Both branches compute the same values, so
     * which one matches does not change the result.
     */
    override suspend fun collectionDeeplinkResolver(
        intent: Intent,
        action: (contentCollection: String?, collection: String?) -> Unit
    ) {
        if (intent.action == Intent.ACTION_VIEW && intent.data?.pathSegments?.contains("genre") == true
            || intent.action == Intent.ACTION_VIEW && intent.data?.pathSegments?.contains("cast") == true
        ) {
            when {
                intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("genre") -> {
                    val collection = intent.data?.pathSegments!!.first()
                    val contentCollection = intent.data?.pathSegments!!.last()
                    action(collection, contentCollection)
                }
                intent.data?.pathSegments != null && intent.data?.pathSegments!!.contains("cast") -> {
                    val collection = intent.data?.pathSegments!!.first()
                    val contentCollection = intent.data?.pathSegments!!.last()
                    action(collection, contentCollection)
                }
            }
        }
    }

    /**
     * Returns the token use case's flow unchanged. Each collector gets whatever that flow emits.
     */
    override suspend fun isUserLogged(): Flow<Boolean> {
        return hasEvergenAccessTokenUseCase.execute()
    }

    /**
     * The flow is cold, so each collector triggers a new profile fetch. ErrorAPI and loading
     * results emit nothing, so a collector may receive no value at all.
     */
    override suspend fun isUserHasSubscription(): Flow<Boolean> {
        return flow {
            getEvergenAccountProfileUseCase.execute().collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // The comparison with true makes null data or a null status count as no
                        // subscription.
                        val isSubscriptionActive = result.data?.subscriptionStatus == true
                        emit(isSubscriptionActive)
                    }
                    is NetworkResult.ErrorAPI -> {
                        //TODO(Handle ErrorAPI)
                    }
                    is NetworkResult.LoadingState -> {
                        //TODO(Handle LoadingState)
                    }
                    is NetworkResult.Error -> {
                        // False is emitted before the exception is reported to the New Relic util,
                        // so the collector resumes first.
                        emit(false)
                        iNewRelic.error(result.exception)
                    }
                }
            }
        }
    }
}
