/*
 * Declares a movie-level check that streams a Boolean verdict inside NetworkResult.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult

interface IsParentLevelGoodUseCase {
    fun execute(movieLevel:String) : Flow<NetworkResult<Boolean>>
}
