/*
 * Declares an operation that takes device and client IDs and streams AuthGWResponse results
 * wrapped in NetworkResult.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.AuthGWResponse

interface AuthGWUseCase {
    fun execute(deviceID: String, clientID: String): Flow<NetworkResult<AuthGWResponse>>
}
