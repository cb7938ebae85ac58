/*
 * Contract for the VOD catalog lookup as a flow of results whose success data may be null. The
 * refresh flag defaults to false.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.upi.VodCatalogResponse

interface GeVodCataloggUseCase {
    fun execute(refreshAccountFromServer: Boolean = false): Flow<NetworkResult<VodCatalogResponse?>>
}
