/*
 * Contract for a use case that streams a network result holding an optional auth token response.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.AuthTokenResponse

interface OauthUseCase {
    fun execute(): Flow<NetworkResult<AuthTokenResponse?>>
}
