/*
 * Reports whether an access token is held, either as a flow or as a suspend check.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

interface HasEvergenAccessTokenUseCase {
    fun execute(): Flow<Boolean>
    suspend fun getEvergenAccessToken(): Boolean
}
