/*
 * Contract for fetching the VOD catalog as a NetworkResult, with account refresh off by default.
 */
package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.upi.VodCatalogResponse

interface GeVodCatalogUseCase {
    suspend fun execute(refreshAccountFromServer: Boolean = false): NetworkResult<VodCatalogResponse>
}
