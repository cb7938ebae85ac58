package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

/**
 * Use Case: Encapsulates the business logic for GetRecommendItemsUseCase operation.
 * 
 * [Clean Architecture] UseCases orchestrate data flow between repositories and the UI layer,
 * containing the core business rules of the application.
 *
 */
interface GetRecommendItemsUseCase {
    /**
     * Only recommendationType is required; the other filters default to null, so callers pass just
     * the ones they need.
     */
    fun execute(recommendationType: RecommendationType,
        providerName: String? = null,
        id: String? = null,
        type: String? = null,
        contentGenreList: ArrayList<String>? = null): Flow<NetworkResult<ArrayList<ResourceDomainModel>>>

    fun loadDummyData(url: String): Flow<NetworkResult<List<ResourceDomainModel>>>
}
