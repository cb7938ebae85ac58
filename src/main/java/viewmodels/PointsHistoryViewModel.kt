/*
 * The points history's view model: pages of the user's points entries.
 */
package viewmodels

import androidx.lifecycle.ViewModel
import com.miriria.domain.entities.rewards.RewardsParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import repository.RewardsRepository
import states.PointsState

/**
 * Holds no state between fetches; each fetch call starts a fresh cold flow.
 */
class PointsHistoryViewModel(private val repository: RewardsRepository) : ViewModel() {
    fun fetch(params: RewardsParams): Flow<PointsState> = flow {
        emit(PointsState.Loading)
        // A throwable from history becomes PointsState.Error rather than ending the flow with an
        // exception.
        emit(runCatching { PointsState.Success(repository.history(params)) }.getOrElse { PointsState.Error(it) })
    }.flowOn(Dispatchers.IO)
}
