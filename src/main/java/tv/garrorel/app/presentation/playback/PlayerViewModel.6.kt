package tv.garrorel.app.presentation.playback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixletor.vstb7.bookmarks.BookmarksFactory
import com.ixletor.vstb7.bookmarks.BookmarksManager
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import com.ixletor.vstb7.player.ComposablePlayer
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.GetUpNextUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.network.model.Mar
import tv.garrorel.app.presentation.browse.presentation.PlayerAuth

class PlayerViewModel(
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val getUpNextUseCase: GetUpNextUseCase,
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase
) : ViewModel(), UserAuthorizationDelegate {

    private var playedTillEnd = false
    var isLoggedIn = false

    private var isTrailer = false
    /**
     * Trailers never offer a skip-credit marker; otherwise this is the first skip entry whose t is
     * "skipcredit", or null if there is none.
     */
    fun getSkipCredit(): Mar? {
        if(isTrailer){
            return null
        }

        return _resourceDomainModel.skipMetadata?.firstOrNull { it.t == "skipcredit" }
    }

    fun onSimilarMovieClicked(resourceDomainModel: ResourceDomainModel) {
        // Cleared so the newly chosen item does not inherit the previous item's played-to-the-end
        // state.
        playedTillEnd = false
        continueSubscriptionDialogOrPlayItem(resourceDomainModel)
    }

    private val _upNextItem = MutableLiveData<ResourceDomainModel?>()
    val upNextItem: LiveData<ResourceDomainModel?> get() = _upNextItem

    fun getUpNext() {
        // Up next is only fetched for a series, or for an episode that has both an id and a
        // provider name; every other item posts null so observers clear any earlier suggestion.
        if (_resourceDomainModel.type != "tvseries"
            && (_resourceDomainModel.type != "tvepisode"
                    || _resourceDomainModel.id == null || _resourceDomainModel.providerName == null)
        ) {
            _upNextItem.postValue(null)
        } else {
            viewModelScope.launch {
                val upNext = getUpNextUseCase.execute(
                    _resourceDomainModel.seriesId!!,
                    "tvepisode",
                    _resourceDomainModel.contentGenre.joinToString(),
                    _resourceDomainModel.seasonInt,
                    if (_resourceDomainModel.episodeInt == 0) 1 else _resourceDomainModel.episodeInt,
                    _resourceDomainModel.providerName!!
                )

                // Collecting runs in viewModelScope, so it stops when the ViewModel is cleared.
                upNext.collect(upNextCollector(this@PlayerViewModel))
            }
        }
    }

    fun onEpisodeClick(episode: SeasonsModel.Season.Episode) {
        viewModelScope.launch {
            episodeClickAction(episode, this@PlayerViewModel)
        }
    }

    private fun onEpisodeClickWithOffset(episode: SeasonsModel.Season.Episode, offset: Int) {
        val episodeResourceDomainModel = _resourceDomainModel
        with(episodeResourceDomainModel){
            id = episode.id
            key = episode.key
            episodeInt = episode.episodeNumber
            name = _resourceDomainModel.name
            runningTime = episode.runningTime
            type = _resourceDomainModel.type
            localizedName = episode.name
            adv = _resourceDomainModel.adv
            allRatings = _resourceDomainModel.allRatings

            offsetPosition = offset
            bookmarksContentId = episode.contentId
            providerName = episode.providerName
            bookmarksSeasonId = episode.seasonId
            entitlementPackages = episode.entitlementPackages
            freeContent = episode.isFree
            seasonInt = episode.seasonNumber
            seasonNumber = episode.seasonNumber
            // A missing skip list becomes an empty one, so getSkipCredit returns null for this
            // episode.
            skipMetadata = episode.skipMetadata ?: ArrayList()
            seriesId = episode.contentId
        }

        viewModelScope.launch {
            val token = hasEvergenAccessTokenUseCase.execute()

            token.collect(episodeClickCollector(this@PlayerViewModel, episodeResourceDomainModel))
        }
    }

    internal fun setupBookmarks(player: ComposablePlayer) {
        // Bookmarks are only set up for logged-in users.
        if(isLoggedIn){
            // Both series and single episodes take the episode bookmark path.
            val isEpisode = _resourceDomainModel.type == "tvseries" || _resourceDomainModel.type == "tvepisode"

            viewModelScope.launch {
                // Without a platform authorizer no bookmarks manager is created.
                val platformAuth = PlayerAuth.getPlatformAuthorizer() ?: return@launch

                // Trailers are bookmarked by their first trailer id, episodes by their bookmark content id
                val episodeId: String = if (isTrailer) {
                    // A trailer item with no trailer ids falls back to its own id.
                    if (_resourceDomainModel.trailerIds.isNotEmpty()) _resourceDomainModel.trailerIds.first() else _resourceDomainModel.id!!
                } else if (isEpisode) {
                    _resourceDomainModel.bookmarksContentId ?: _resourceDomainModel.id!!
                } else {
                    _resourceDomainModel.id!!
                }
                val bookmarkURL =  getSavedSystemConfigurationParamUseCase.execute("bookmarkURL")

                // Episode bookmarks also carry season and series ids, preferring the bookmark
                // season id over the plain season id; other items send only the base settings.
                if(isEpisode) {
                    val syncInterval = getBookmarkSyncInterval()
                    val thresholdSeconds = getBookmarkDeleteThreshold()
                    val configuration = BookmarksManager.BookmarksConfiguration(
                        legacyEpisodeId = episodeId,
                        baseUri = bookmarkURL,
                        syncIntervalSeconds = syncInterval,
                        nearEndThresholdPercent = thresholdSeconds,
                        seasonId = _resourceDomainModel.bookmarksSeasonId ?: _resourceDomainModel.seasonId,
                        seriesId = _resourceDomainModel.id
                    )

                    BookmarksFactory.createBookmarksManager(player, platformAuth, configuration)
                }else{
                    val syncInterval = getBookmarkSyncInterval()
                    val thresholdSeconds = getBookmarkDeleteThreshold()

                    val configuration = BookmarksManager.BookmarksConfiguration(
                        legacyEpisodeId = episodeId,
                        baseUri = bookmarkURL,
                        syncIntervalSeconds = syncInterval,
                        nearEndThresholdPercent = thresholdSeconds,
                    )

                    BookmarksFactory.createBookmarksManager(player, platformAuth, configuration)
                }
            }
        }
    }

}
