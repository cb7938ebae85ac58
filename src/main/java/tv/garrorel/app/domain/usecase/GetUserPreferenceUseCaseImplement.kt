/*
 * Supplies user settings as a cold flow whose body runs on the injected IO dispatcher each time it
 * is collected. A stored copy is emitted as success unless none exists or a server fetch is
 * forced. In that case a loading state comes first, then the server response or an error.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.UserSettingsModel

class GetUserPreferenceUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase,
) : GetUserPreferenceUseCase {
    override fun execute(type: String, fetchFromServer: Boolean): Flow<NetworkResult<UserSettingsModel?>> {
        return flow<NetworkResult<UserSettingsModel?>>{

            val userPreferenceDb = repository.getUserPreference()
            // Example: stored settings with fetchFromServer false take the local branch, while a
            // null store or a true flag goes to the network.
            if (userPreferenceDb == null || fetchFromServer) {

                val region = getRegionUseCase.execute()
                val language = getContentLanguageUseCase.execute()
                // The endpoint is the configured userSettingsURL value with the lookup path
                // appended.
                val userPreferenceURLEndPoint = getSavedSystemConfigurationParamUseCase.execute("userSettingsURL") + "/user/setting/lookup"

                emit(NetworkResult.LoadingState)

                runCatching {
                    // A null content language is sent as "en".
                    repository.getUserPreferences(userPreferenceURLEndPoint, region, language ?: "en", "androidtv", "pldt-plive-mobile", type)
                }
                    .onSuccess {
                        emit(NetworkResult.Success(it))
                    }
                    .onFailure {
                        // Any exception from the request becomes an Error carrying its message, or
                        // a generic text when the message is null.
                        emit(NetworkResult.Error(it.message ?: "Something went wrong"))
                    }

            } else {
                // Reads the store a second time rather than reusing the value checked above.
                emit(NetworkResult.Success(repository.getUserPreference()))
            }
        }.flowOn(coroutineDispatcherIO)
    }
}
