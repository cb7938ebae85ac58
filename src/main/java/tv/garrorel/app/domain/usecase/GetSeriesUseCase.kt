package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.SeasonsModel

/**
 * Use Case: Encapsulates the business logic for GetSeriesUseCase operation.
 * 
 * [Clean Architecture] UseCases orchestrate data flow between repositories and the UI layer,
 * containing the core business rules of the application.
 *
 */
interface GetSeriesUseCase {
    /**
     * Results arrive as NetworkResult states on a Flow, so callers collect them instead of
     * awaiting one value.
     */
    fun execute(movieName: String, contentType: String): Flow<NetworkResult<SeasonsModel>>
}
