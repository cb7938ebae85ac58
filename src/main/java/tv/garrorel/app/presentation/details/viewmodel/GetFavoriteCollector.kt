/*
 * Turns the favorite-status query for item id into view model state: the loading flag, whether the
 * item is a favorite, and the watchlist button label. On 401 or 403, reported either as an API
 * code or as an exception message, it asks fetchLatestToken to renew the token. It then relaunches
 * getFavorite(id) in viewModelScope.
 */
package tv.garrorel.app.presentation.details.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.model.NetworkResult

class GetFavoriteCollector(private val viewModel: DetailsViewModel, private val id: String): FlowCollector<NetworkResult<Boolean>> {
    override suspend fun emit(value: NetworkResult<Boolean>) {
        when (value) {
            is NetworkResult.Success -> {
                viewModel._loading.postValue(false)
                viewModel._isOnFavorite.postValue(value.data)
                // A true value.data means the item is already a favorite, so the button offers
                // removal; false offers adding.
                viewModel._watchlistBtnTxt.postValue(
                    if (!value.data) viewModel.getLocalizedMessage("content_detail.add_watchlist")
                    else viewModel.getLocalizedMessage("content_detail.remove_watchlist")
                )
            }

            is NetworkResult.ErrorAPI -> {
                viewModel._loading.postValue(false)
                // The code is converted with toInt(); a null code skips the refresh, and other
                // codes only clear loading.
                if (value.code?.toInt() == 401 || value.code?.toInt() == 403) {
                    viewModel.fetchLatestToken({
                        // retry user favorite api after renew the token
                        viewModel.viewModelScope.launch {
                            viewModel.getFavorite(id)
                        }
                    })
                }
            }

            is NetworkResult.Error -> {
                viewModel._loading.postValue(false)
                // Exceptions carry no code, so the status is matched from the exception's trimmed
                // string form.
                if (value.exception.toString().trim() == "HTTP 403"
                    || value.exception.toString().trim() == "HTTP 401"
                ) {
                    viewModel.fetchLatestToken({
                        // retry user favorite api after renew the token
                        viewModel.viewModelScope.launch {
                            viewModel.getFavorite(id)
                        }
                    })
                }
                viewModel.iNewRelicUtil.error(value.exception)
            }

            is NetworkResult.LoadingState -> {
                viewModel._loading.postValue(true)
            }
        }
    }
}
