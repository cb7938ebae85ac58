/*
 * Turns bookmark results into details-screen state by writing a playback offset, in seconds, into
 * the view model's resource model and posting it through the view model's LiveData fields. For
 * tvod titles it first collects an entitlement flow and applies the offset only when entitled,
 * otherwise showing a pay-to-play label. Other titles apply the offset at once and also resolve
 * season and episode numbers from the bookmark's ids. On 401 or 403 it refreshes the token and
 * launches getMovieOffset again. The collector keeps no state of its own; every read and write
 * goes through the view model.
 */
package tv.garrorel.app.presentation.details.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.BookmarkResponse
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay

/**
 * Collector for bookmark offset data
 * TVOD content is checked for entitlement before the offset is applied
 */
class BookmarkOffsetCollector(
    private val viewModel: DetailsViewModel
) : FlowCollector<NetworkResult<BookmarkResponse.Data?>> {

    override suspend fun emit(result: NetworkResult<BookmarkResponse.Data?>) {
        when (result) {
            is NetworkResult.Success -> {
                // The match ignores case, so "TVOD" and "Tvod" also take the entitlement path.
                if (viewModel._resourceDomainModel.purchaseType.equals("tvod", ignoreCase = true)) {
                    // For TVOD content, check entitlement first
                    viewModel.getEvergenEntitlementsUseCase.execute().collect { entitlementResult ->
                        when (entitlementResult) {
                            is NetworkResult.Success -> {
                                val resourceDomainModel = viewModel._resourceDomainModel
                                val accountServiceMessage = availableEntitlements(
                                    entitlementResult.data?.accountServiceMessage
                                )

                                // This result alone picks between applying the bookmark offset and
                                // showing the pay-to-play text.
                                val isEntitled = isEntitledToPlay(
                                    resourceDomainModel,
                                    accountServiceMessage,
                                    viewModel.getVodEntitlementUseCase
                                )

                                if (isEntitled) {
                                    viewModel._showLock.postValue(true)

                                    var offset = 0
                                    // A non-episode always uses the bookmark offset. An episode
                                    // uses it only when the bookmark's episodeId equals this
                                    // resource's id; otherwise the offset stays 0.
                                    if (viewModel._resourceDomainModel.type != "tvepisode" ||
                                        (viewModel._resourceDomainModel.type == "tvepisode" && result.data != null && result.data?.episodeId == viewModel._resourceDomainModel.id)
                                    ) {
                                        // The offset is divided by 1000 to give whole seconds;
                                        // integer division truncates, so 125999 becomes 125. Null
                                        // data gives 0.
                                        offset = (result.data?.offset ?: 0) / 1000
                                    }
                                    viewModel._resourceDomainModel.offsetPosition = offset
                                    // The watch button text is derived from the seconds value just
                                    // stored.
                                    viewModel.setWatchBtnTxt(viewModel._resourceDomainModel.offsetPosition)
                                } else {
                                    viewModel._showLock.postValue(false)
                                    viewModel._tvWatchTxt.postValue(
                                        viewModel.getLocalizedMessageUseCase.execute("content_detail.pay_to_play")
                                    )
                                }
                                // Both entitlement outcomes reach this point, so genres, loading
                                // and the resource model are posted whether or not the user is
                                // entitled.
                                viewModel.fillGenreData()
                                viewModel._loading.postValue(false)
                                viewModel._offset.postValue(viewModel._resourceDomainModel)
                            }

                            is NetworkResult.Error -> {
                                // The resource model is posted without touching offsetPosition, so
                                // it keeps whatever value it already had.
                                viewModel._loading.postValue(false)
                                viewModel._offset.postValue(viewModel._resourceDomainModel)
                                viewModel._error.postValue(entitlementResult.exception)
                                viewModel.iNewRelicUtil.error(entitlementResult.exception)
                            }

                            is NetworkResult.ErrorAPI -> {
                                // Unlike Error, this branch posts no error and logs nothing.
                                viewModel._offset.postValue(viewModel._resourceDomainModel)
                                viewModel._loading.postValue(false)
                            }

                            is NetworkResult.LoadingState -> {
                                viewModel._loading.postValue(true)
                            }
                        }
                    }
                } else {
                    // For other content, process offset directly
                    var offset = 0
                    // This uses the same episode-matching rule as the entitled tvod path.
                    if (viewModel._resourceDomainModel.type != "tvepisode" ||
                        (viewModel._resourceDomainModel.type == "tvepisode" && result.data != null && result.data?.episodeId == viewModel._resourceDomainModel.id)
                    ) {
                        offset = (result.data?.offset ?: 0) / 1000
                    }
                    viewModel._resourceDomainModel.offsetPosition = offset
                    viewModel.setWatchBtnTxt(viewModel._resourceDomainModel.offsetPosition)

                    // Handle TV show episode data
                    viewModel._resourceDomainModel.seasons.find { season ->
                        season.id == result.data?.seasonId
                    }?.let { seasonData ->
                        viewModel._resourceDomainModel.offsetSeason = seasonData.seasonNumber
                        // Episodes are searched only inside the season whose id matched. If no
                        // season matches, offsetSeason, offsetEpisode and runningTime keep their
                        // earlier values.
                        seasonData.episodes?.find { episode ->
                            episode.id == result.data?.episodeId
                        }?.let { episodeData ->
                            viewModel._resourceDomainModel.offsetEpisode = episodeData.episodeNumber
                            // The resource's runningTime is replaced by the bookmarked episode's
                            // running time.
                            viewModel._resourceDomainModel.runningTime = episodeData.runningTime
                        }
                    }

                    viewModel.fillGenreData()
                    viewModel._offset.postValue(viewModel._resourceDomainModel)
                }
            }

            is NetworkResult.Error -> {
                viewModel._loading.postValue(false)

                // The trimmed exception text must equal "HTTP 403" or "HTTP 401" exactly; any
                // other message goes to the else branch instead.
                if (result.exception.trim() == "HTTP 403" ||
                    result.exception.trim() == "HTTP 401") {
                    // _offset is not posted on this path; after the token refresh, getMovieOffset
                    // is launched in viewModelScope to request the bookmark again.
                    viewModel.fetchLatestToken {
                        viewModel.viewModelScope.launch { viewModel.getMovieOffset() }
                    }
                } else {
                    viewModel._offset.postValue(viewModel._resourceDomainModel)
                }
                // The exception is logged whether or not a token refresh was started.
                viewModel.iNewRelicUtil.error(result.exception)
            }

            is NetworkResult.LoadingState -> {
                viewModel._loading.postValue(true)
            }

            is NetworkResult.ErrorAPI -> {
                viewModel._loading.postValue(false)

                // A null code compares unequal to both values, so it falls through and posts the
                // resource model.
                if (result.code?.toInt() == 401 || result.code?.toInt() == 403) {
                    viewModel.fetchLatestToken {
                        viewModel.viewModelScope.launch { viewModel.getMovieOffset() }
                    }
                } else {
                    viewModel._offset.postValue(viewModel._resourceDomainModel)
                }
            }
        }
    }
}
