/*
 * Declares two flows: one reports a boolean token update and one fetches an OAuth token response.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.AuthTokenResponse

interface UpdateTokenUseCase {
    fun execute(): Flow<NetworkResult<Boolean>>
    fun fetchOauthToken(): Flow<NetworkResult<AuthTokenResponse>>
}
