/*
 * Declares one operation that takes a contact message as the profile and streams a boolean network
 * result.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenGetContactResponse

interface UpdateUserProfileUseCase {
    fun execute(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage): Flow<NetworkResult<Boolean>>
}
