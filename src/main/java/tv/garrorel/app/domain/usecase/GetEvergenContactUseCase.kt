/*
 * Contract for the account contact lookup, taking no parameters and delivering its result as a
 * flow of network results.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenGetContactResponse

interface GetEvergenContactUseCase {
    fun execute(): Flow<NetworkResult<EvergenGetContactResponse>>
}
