/*
 * Declares a profile-creation use case that takes languages and a first name and emits a Boolean
 * result.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult

interface AddUserProfileUseCase {
  fun execute(contentLanguage: String, firstName: String, language: String): Flow<NetworkResult<Boolean>>
}
