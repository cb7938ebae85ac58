/*
 * Declares a use case that streams network results carrying a possibly null geolocation response.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.GeoLocationResponse

interface GetLocationUseCase {
    fun execute(): Flow<NetworkResult<GeoLocationResponse?>>
}
