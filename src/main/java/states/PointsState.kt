/*
 * State of a page of the points history.
 */
package states

import com.miriria.domain.entities.rewards.PointHistoryData
import com.miriria.domain.entities.rewards.RewardsPage

sealed class PointsState {
    object Loading : PointsState()

    /**
     * Success keeps the page private, so callers read it through result(); Error exposes its
     * Throwable directly.
     */
    class Success(private val page: RewardsPage<PointHistoryData>) : PointsState() {
        fun result(): RewardsPage<PointHistoryData> = page
    }

    class Error(val error: Throwable) : PointsState()
}
