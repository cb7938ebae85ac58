/*
 * Mirrors each emitted login flag into the details view model's _isLogged, then reloads the movie
 * offset, fetching a token first when logged out.
 */
package tv.garrorel.app.presentation.details.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal  class UpdateButtonInfoCollector(private val viewModel: DetailsViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {

        viewModel._isLogged.postValue(value)

        if (!value) viewModel.fetchLatestToken { viewModel.viewModelScope.launch { viewModel.getMovieOffset() } } else {
            // The favorite lookup is skipped when the resource has no id.
            viewModel._resourceDomainModel.id?.let { viewModel.getFavorite(it) }
            viewModel.getMovieOffset()
        }
    }
}
