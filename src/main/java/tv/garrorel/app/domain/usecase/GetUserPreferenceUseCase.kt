/*
 * Declares a use case returning user settings, possibly null, wrapped in a flow of network
 * results.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.UserSettingsModel

interface GetUserPreferenceUseCase {
    fun execute(type: String = "league", fetchFromServer: Boolean = false): Flow<NetworkResult<UserSettingsModel?>>
}
