/*
 * Declares a use case that streams a nullable Evergen X access token.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

interface IEvergenXAccessTokenUseCase {
    fun execute(): Flow<String?>
}
