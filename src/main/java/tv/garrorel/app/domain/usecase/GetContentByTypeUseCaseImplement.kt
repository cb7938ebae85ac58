/*
 * Loads the container list for a content type from a collection URL built on the saved
 * "catalogURL" setting, using the current region and content language. A collector first receives
 * LoadingState and then exactly one Success or Error. The flow is cold, so every collection
 * re-reads the configuration, region and language and repeats the request. flowOn moves all of
 * this work onto the injected IO dispatcher.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository

class GetContentByTypeUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
) : GetContentByTypeUseCase {
    override fun execute(contentType: String): Flow<NetworkResult<List<ContainerDomainModel>>> {
        return flow<NetworkResult<List<ContainerDomainModel>>> {

            // The loading state is sent before any configuration or network work, so the screen
            // can show progress first.
            emit(NetworkResult.LoadingState)

            // For example, a base of "B" and type "movie" give
            // "B/catalog/collection/movie/containers".
            val catalogUrl = StringBuilder()
            catalogUrl.append(getSavedSystemConfigurationParamUseCase.execute("catalogURL"))
            catalogUrl.append("/catalog/collection/")
            catalogUrl.append(contentType)
            catalogUrl.append("/containers")
            val url = catalogUrl.toString()

            val region = getRegionUseCase.execute()
            val language = getContentLanguageUseCase.execute()
            // A missing content language yields a null result, reported as a generic error below
            val newResponseResult = runCatching{
                 language?.let {
                    repository.getContentList(
                        url = url,
                        reg = region,
                        acl = language,
                        dt = "androidtv",
                        client = "YOUR_TENANT_ID"
                    )
                }
            }
            // Success and failure exclude each other, so this block and the one below never both
            // emit.
            if(newResponseResult.isSuccess){
                val successResponse = newResponseResult.getOrNull()
                if(successResponse != null){
                    emit(NetworkResult.Success(successResponse))
                } else {
                    emit(NetworkResult.Error("Something went wrong"))
                }
            }
            // The repository's exception message becomes the error text, or the generic text when
            // the message is null.
            newResponseResult.exceptionOrNull()?.let {
                emit(NetworkResult.Error(it.message ?: "Something went wrong"))
            }


        }.flowOn(coroutineDispatcherIO)
    }

}
