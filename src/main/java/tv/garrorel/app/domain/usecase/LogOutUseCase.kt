/*
 * Contract for logging out, returning a flow of network results carrying a Boolean.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult

interface LogOutUseCase {
    fun execute(): Flow<NetworkResult<Boolean>>
}
