/*
 * Refreshes localized messages as a cold flow that first emits a loading state, then reads the
 * localization URL from saved configuration and the viewing language, and passes both to the
 * repository. The flow ends with one success or error result. The flowOn call moves the lookups
 * and the repository update onto the injected IO dispatcher.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository

class UpdateLocalizedMessageUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getViewingLanguageUseCase: GetViewingLanguageUseCase
) : UpdateLocalizedMessageUseCase {

    override fun execute(): Flow<NetworkResult<Unit>> =
        flow {
            emit(NetworkResult.LoadingState)

            // Exceptions from either lookup or from the repository go to onFailure instead of
            // escaping the flow.
            runCatching {
                val url =
                    getSavedSystemConfigurationParamUseCase.execute("androidtvLocalizationURL")
                // Without a viewing language nothing is updated, but the call still counts as a success
                val language = getViewingLanguageUseCase.execute() ?: return@runCatching null
                repository.updateLocalizedMessages(url, language)
            }.onSuccess {
                emit(NetworkResult.Success(Unit))
            }.onFailure { exception ->
                exception.let {
                    // If the exception has no message, the generic text is sent.
                    emit(
                        NetworkResult.Error(it.message ?: "Something went wrong")
                    )
                }
            }

        }.flowOn(coroutineDispatcherIO)
}
