/*
 * Runs a single-page content search as a cold flow. It reads the region, the content language and
 * the saved search base URL, then asks the repository for up to 100 published items. A normal
 * collection emits one NetworkResult: Success with nulls dropped, or Error. All work runs on the
 * injected IO dispatcher through flowOn.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository

class SearchItemsUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase
) : SearchItemsUseCase {
    override fun execute(searchRequest: String): Flow<NetworkResult<List<ResourceDomainModel>>> =
        flow<NetworkResult<List<ResourceDomainModel>>> {
            val region = getRegionUseCase.execute()
            val language = getContentLanguageUseCase.execute()
            // The base URL is the saved searchURL parameter with the /content/search path
            // appended.
            val baseUrl = getSavedSystemConfigurationParamUseCase.execute("searchURL") + "/content/search"


            // A missing content language ends the flow with a generic Error before any network
            // call, while the region is passed on unchecked.
            if (language == null) {
                emit(NetworkResult.Error("Something went wrong"))
                return@flow
            }

            // runCatching turns a repository failure into an Error item rather than an exception
            // thrown from the flow.
            runCatching {
                repository.getSearchItem(
                    url = baseUrl,
                    term = searchRequest,
                    mode = "detail",
                    st = "published",
                    pageNumber = 1,
                    pageSize = 100,
                    reg = region,
                    acl = language,
                    dt = "androidtv",
                    client = "pldt-plive-mobile"
                )
            }
                .onSuccess { searchItems ->
                    emit(NetworkResult.Success(searchItems.filterNotNull()))
                }.onFailure {
                    // Uses the generic text when the throwable has no message.
                    emit(NetworkResult.Error(it.message ?: "Something went wrong"))
                }
        }.flowOn(coroutineDispatcherIO)
}
