/*
 * Declares an operation whose flow reports only the outcome, as a NetworkResult of Unit.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult

interface UpdateLocalizedMessageUseCase {

    fun execute(): Flow<NetworkResult<Unit>>
}
