/*
 * Reacts to the flow of a remove-favorite request. Loading states set the flag, and an Error is
 * both posted to the view model's error stream and passed to iNewRelicUtil. Success re-queries the
 * favorite state for id through getFavorite.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult

class DetailsViewModelRemoveFavoriteCollector(
    private val viewModel: DetailsViewModel,
    private val id: String,
) : FlowCollector<NetworkResult<Boolean>> {
    override suspend fun emit(it: NetworkResult<Boolean>) {
        when (it) {
            is NetworkResult.Error -> {
                viewModel._loading.postValue(false)
                viewModel._error.postValue(it.exception)
                viewModel.iNewRelicUtil.error(it.exception)
            }

            is NetworkResult.Success -> {
                // This branch does not reset _loading itself.
                viewModel.getFavorite(id)
            }

            is NetworkResult.LoadingState -> {
                viewModel._loading.postValue(true)
            }

            is NetworkResult.ErrorAPI -> {
                viewModel._loading.postValue(false)
            }
        }
    }
}
