package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.RecentSearchResponse

/**
 * Use Case: Encapsulates the business logic for GetRecentSearchListUseCase operation.
 * 
 * [Clean Architecture] UseCases orchestrate data flow between repositories and the UI layer,
 * containing the core business rules of the application.
 *
 */
interface GetRecentSearchListUseCase {
    /**
     * Reports the request as NetworkResult states, so callers handle loading, success and error
     * from one stream.
     */
    fun execute(): Flow<NetworkResult<RecentSearchResponse>>
}
