/*
 * Handles a token refresh result. Success runs the caller's callback, such as the favorite retry
 * in GetFavoriteCollector. Any failure instead sets the watch button text from the stored
 * offsetPosition.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult

class FetchLatestTokenCollector(private val callback: () -> Unit, private val viewModel: DetailsViewModel): FlowCollector<NetworkResult<Boolean>> {
    override suspend fun emit(value: NetworkResult<Boolean>) {
        when (value) {
            is NetworkResult.Success -> {
                callback()
            }

            is NetworkResult.ErrorAPI -> {
                viewModel.setWatchBtnTxt(viewModel._resourceDomainModel.offsetPosition)
            }

            is NetworkResult.Error -> {
                // Only this exception branch is logged; both failure kinds end the same way.
                viewModel.iNewRelicUtil.error(value.exception)
                viewModel.setWatchBtnTxt(viewModel._resourceDomainModel.offsetPosition)
            }

            is NetworkResult.LoadingState -> Unit
        }
    }
}
