/*
 * Builds a catalog resource URL from the saved "vodMetaDataURL" setting, the content type and the
 * name, then fetches that resource through the repository using the current region and content
 * language. The returned flow is cold, so nothing is read or requested until it is collected, and
 * each collection repeats every step. Work runs on the injected IO dispatcher because of flowOn.
 * Each collection emits exactly one Success or Error and no loading state.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository

class GetContentByNameUseCaseImpl(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase,
    val getViewingLanguageUseCase: GetViewingLanguageUseCase
) : GetContentByNameUseCase {
    override fun execute(
        movieName: String,
        contentType: String
    ): Flow<NetworkResult<ResourceDomainModel>> {
        return flow<NetworkResult<ResourceDomainModel>> {
            val region = getRegionUseCase.execute()
            val language = getContentLanguageUseCase.execute()

            // For example, a base of "B", type "movie" and name "x" give
            // "B/content/urn/resource/catalog/movie/x". Both parts are appended exactly as passed.
            val catalogIdUrl = StringBuilder()
                .append(getSavedSystemConfigurationParamUseCase.execute("vodMetaDataURL"))
                .append("/content/urn/resource/catalog/")
                .append(contentType)
                .append("/")
                .append(movieName)
                .toString()

            // A missing content language yields a null result, reported as a generic error below
            val newResponseResult = runCatching {
                language?.let {
                    repository.getContentById(
                        url = catalogIdUrl,
                        reg = region,
                        acl = language,
                        dt = "androidtv",
                        client = "YOUR_TENANT_ID"
                    )
                }
            }
            // A successful runCatching carries no exception, so only this branch emits on success
            // and only the one below emits on failure.
            if (newResponseResult.isSuccess) {
                val successResponse = newResponseResult.getOrNull()
                if (successResponse != null) {
                    emit(NetworkResult.Success(successResponse))
                } else {
                    emit(NetworkResult.Error("Something went wrong"))
                }
            }
            // Any exception thrown by the repository call lands here, and its message is shown to
            // the collector, falling back to the generic text when the message is null.
            newResponseResult.exceptionOrNull()?.let {
                emit(
                    NetworkResult.Error(it.message ?: "Something went wrong")
                )
            }
        }.flowOn(coroutineDispatcherIO)
    }
}
