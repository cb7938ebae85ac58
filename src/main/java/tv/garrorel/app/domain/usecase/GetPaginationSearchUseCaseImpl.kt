/*
 * Runs a paginated content search. Region and content language come from their own use cases, and
 * the endpoint is the saved "searchURL" configuration value plus "/content/search". The query,
 * page values and fixed filter strings are handed to the repository. The result is null when no
 * content language is available or when the request throws.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository

class GetPaginationSearchUseCaseImpl(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase,

    ): GetPaginationSearchUseCase {
    override suspend fun execute(
        page: Int,
        pageSize: Int,
        searchRequest: String
    ): Pair<Int?, List<ResourceDomainModel>>? {
        val region = getRegionUseCase.execute()
        val contentLang = getContentLanguageUseCase.execute()


        val searchURL =
            getSavedSystemConfigurationParamUseCase.execute("searchURL")
        val mUrl: String = searchURL + "/content/search"
        // NonCancellable lets the request finish even if the calling coroutine is cancelled, and
        // it does not change the dispatcher.
        return withContext(NonCancellable) {
            // Any failure of the search request yields no result
            try {
                // With a null content language the repository is never called and the result is
                // null.
                contentLang?.let {
                    repository.getPaginatedSearch(
                        mUrl,
                        searchRequest,
                        "detail",
                        "published",
                        page,
                        pageSize,
                        region,
                        contentLang,
                        "androidtv",
                        "pldt-plive-mobile"
                    )
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
