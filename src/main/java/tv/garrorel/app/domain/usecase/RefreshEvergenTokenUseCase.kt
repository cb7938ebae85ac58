/*
 * Contract for a use case that returns a flow of Boolean network results.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult

interface RefreshEvergenTokenUseCase {
    fun execute(): Flow<NetworkResult<Boolean>>
}
