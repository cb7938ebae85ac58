/*
 * Reacts to the outcome of adding item id to favorites by updating the view model's loading flag
 * and error. Success leaves loading untouched and re-reads favorite state through getFavorite(id).
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult

class AddToFavoriteCollector(private val viewModel: DetailsViewModel, private val id: String): FlowCollector<NetworkResult<Boolean>> {
    override suspend fun emit(value: NetworkResult<Boolean>) {
        when (value) {
            is NetworkResult.Success -> {
                viewModel.getFavorite(id)
            }
            is NetworkResult.ErrorAPI -> {
                // API failures only hide loading; nothing reaches _error or the error log.
                viewModel._loading.postValue(false)
            }
            is NetworkResult.Error -> {
                viewModel._loading.postValue(false)
                viewModel._error.postValue(value.exception)
                viewModel.iNewRelicUtil.error(value.exception)
            }
            is NetworkResult.LoadingState -> {
                viewModel._loading.postValue(true)
            }
        }
    }
}
