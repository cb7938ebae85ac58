/*
 * Sends a user's edited contact profile to a remote service and reports the outcome as a flow of
 * loading, success or error states. Connection values come from saved configuration; after
 * response code 1, the profile's languages are also stored locally. All work runs on the injected
 * dispatcher.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.network.model.UpdateProfileRequest
import tv.garrorel.app.network.model.UpdateProfileResponse

class UpdateUserProfileUseCaseImplement (val repository: Repository,
                                         val coroutineDispatcherIO: CoroutineDispatcher,
                                         val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
                                         val setContentLanguageUseCase: SetContentLanguageUseCase,
                                         val setViewingLanguageUseCase: SetViewingLanguageUseCase
) : UpdateUserProfileUseCase {
    /**
     * The flow is cold, so each collection repeats the configuration reads and the network call.
     */
    override fun execute(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage): Flow<NetworkResult<Boolean>> =
        flow {
            // "updateProfile" is appended with no separator, so this value must end where the path
            // begins.
            val baseUrl = getSavedSystemConfigurationParamUseCase.execute("UmsURL")
            val umsApiUser = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
            val channelPartnerId = getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")
            val requestBody = UpdateProfileRequest(
                UpdateProfileRequest.UpdateProfileRequestMessage(
                    "YOUR_UMS_API_PASSWORD",
                    umsApiUser,
                    channelPartnerId,
                    profile.contactID,
                    profile.contentLanguage,
                    profile.firstName,
                    profile.language
                )
            )
            // Loading is emitted only once the request is built, just before the network call.
            emit(NetworkResult.LoadingState)
            var response: UpdateProfileResponse? = null
            try {
                response = repository.updateProfile(baseUrl + "updateProfile", requestBody)
            } catch (e: Throwable) {
                // A thrown failure becomes an Error with its message or the fallback text, and
                // return ends the flow so nothing else follows.
                emit(NetworkResult.Error(e.message ?: "Something went wrong"))
                return@flow
            }
            // The code arrives as text: "1" and "01" both give 1 and succeed, while a missing or
            // non-numeric value gives null and falls to the error branch.
            val responseCode = response?.updateProfileResponseMessage?.responseCode?.toIntOrNull()
            if (responseCode == 1) {
                // just in case if the user forget to set or not set any values
                profile.contentLanguage?.let { setContentLanguageUseCase.execute(it) }
                profile.language?.let { setViewingLanguageUseCase.execute(it) }
                emit(NetworkResult.Success(true))
            } else {
                // Only the first failure entry's message is used; an empty list gives the fallback
                // text.
                val errorMessage = response?.updateProfileResponseMessage?.failureMessage?.firstOrNull()?.errorMessage ?: "Something went wrong"
                emit(NetworkResult.Error(errorMessage))
            }
        }.flowOn(coroutineDispatcherIO)
}
