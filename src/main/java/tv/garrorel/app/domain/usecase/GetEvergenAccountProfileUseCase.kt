/*
 * Exposes the account profile as a flow of NetworkResult values; the single Boolean parameter
 * defaults to false.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenAccountProfileResponse

interface GetEvergenAccountProfileUseCase {
    fun execute(refreshAccountFromServer: Boolean = false): Flow<NetworkResult<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>>
}
