/*
 * Builds a cold flow that adds a profile through the repository. It reads the UMS URL, API user,
 * channel partner ID and region, and combines them with the caller's name and languages into an
 * AddProfileRequest. The flow then emits LoadingState followed by at most one outcome, and all of
 * this runs on the injected IO dispatcher.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.AddProfileRequest

class AddUserProfileUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val setContentLanguageUseCase: SetContentLanguageUseCase,
    val setViewingLanguageUseCase: SetViewingLanguageUseCase
) : AddUserProfileUseCase {
    override fun execute(
        contentLanguage: String,
        firstName: String,
        language: String
    ): Flow<NetworkResult<Boolean>> {
        return flow {
            // These reads and the region lookup run before LoadingState and outside runCatching,
            // so a throw here ends the flow with an exception instead of an Error emission.
            val umsUrl = getSavedSystemConfigurationParamUseCase.execute("UmsURL")
            val apiUser = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
            val channelPartnerId = getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")
            val region = getRegionUseCase.execute()
            val request = AddProfileRequest(
                addContactRequestMessage = AddProfileRequest.AddContactRequestMessage(
                    channelLoginPasswd = "YOUR_CHANNEL_LOGIN_PASSWORD",
                    channelLoginUser = apiUser,
                    channelPartnerID = channelPartnerId,
                    contentLang = contentLanguage,
                    name = firstName,
                    preferredLang = language,
                    region = region,
                )
            )
            emit(NetworkResult.LoadingState)
            runCatching {
                // The endpoint is the configured URL with "addContact" appended directly, and no
                // separator is inserted.
                repository.addProfile(umsUrl + "addContact", request)
            }.onSuccess {
                // Success means the code parses to the integer 1: "1" and "01" both pass, while a
                // null code or "OK" goes to the else branch.
                if (it.addContactResponseMessage?.responseCode?.toIntOrNull() == 1) {
                    // The languages are stored only after the server accepts the profile, and
                    // before Success is emitted.
                    setContentLanguageUseCase.execute(contentLanguage)
                    setViewingLanguageUseCase.execute(language)
                    emit(NetworkResult.Success(true))
                } else {
                    // Only the first failure is reported; if the list is null or empty, nothing
                    // follows LoadingState.
                    it.addContactResponseMessage?.failureMessage?.firstOrNull()?.let { failure ->
                        if (failure.errorCode == "eV2124"){
                            // For this error code, the stored user data is cleared before ErrorAPI
                            // is emitted.
                            repository.clearUserData()
                        }

                        emit(
                            NetworkResult.ErrorAPI(
                                failure.errorCode,
                                failure.errorMessage
                            )
                        )
                    }
                }
            }.onFailure {
                // Any throwable from addProfile ends up here, and a null message falls back to the
                // fixed text.
                emit(NetworkResult.Error(it.message ?: "Something went wrong"))
            }
        }.flowOn(coroutineDispatcherIO)
    }
}
