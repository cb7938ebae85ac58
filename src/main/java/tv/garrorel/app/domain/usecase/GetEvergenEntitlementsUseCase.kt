/*
 * Declares a use case that supplies entitlement response messages as a Flow of NetworkResult, with
 * fetchFromServer defaulting to false.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

interface GetEvergenEntitlementsUseCase {
    fun execute(fetchFromServer: Boolean? = false): Flow<NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>>
}
