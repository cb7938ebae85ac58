/*
 * Produces a cold flow, run on the injected IO dispatcher, that loads recommended items from the
 * repository using the region, the content language and the saved noSearchResultsURL setting.
 * Nothing runs until the flow is collected. Each collection repeats all the lookups and emits one
 * NetworkResult.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository

class SearchRecommendedItemsUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase
) : SearchRecommendedItemsUseCase {

    override fun execute(): Flow<NetworkResult<List<ResourceDomainModel>>> = flow {

        //System Config NoSearchResultURL data
        val region = getRegionUseCase.execute()
        val contentLanguage = getContentLanguageUseCase.execute()
        val searchRecommendedURL = getSavedSystemConfigurationParamUseCase.execute("noSearchResultsURL")
        // A null language ends the flow with a generic error before the repository is called, even
        // though the region and URL lookups have already run.
        if (contentLanguage == null) {
            emit(NetworkResult.Error("Something went wrong"))
            return@flow
        }

        runCatching {
            repository.getSearchRecommendedItems(url = searchRecommendedURL, reg = region, acl = contentLanguage, dt = "androidtv", client = "pldt-plive-mobile")
        }.onSuccess {
            // Null entries are dropped, so a result of [a, null, b] is emitted as [a, b].
            emit(NetworkResult.Success(it.filterNotNull()))
        }.onFailure {
            // An exception without a message falls back to the same generic text used for a
            // missing language.
            emit(NetworkResult.Error(it.message ?: "Something went wrong"))
        }

    }.flowOn(coroutineDispatcherIO)

}
