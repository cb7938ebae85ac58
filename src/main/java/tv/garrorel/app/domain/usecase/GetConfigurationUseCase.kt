/*
 * Declares a use case streaming NetworkResult states carrying configuration attributes keyed by
 * string.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.ConfigResponse

interface GetConfigurationUseCase {
    fun execute(): Flow<NetworkResult<Map<String,ConfigResponse.Datum.Attr>>>
}
