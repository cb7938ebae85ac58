/*
 * Builds a storefront containers URL from the saved catalog base URL and the given sfid and tid,
 * then fetches one page from the repository on the IO dispatcher. Region and content language are
 * read before the dispatcher switch. A missing language or any exception yields null instead of a
 * result.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.withContext

import kotlinx.coroutines.CoroutineDispatcher

import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.repo.Repository

class GetContainersByPageUseCaseImplement(
    internal val repository: Repository,
    private val coroutineDispatcherIO: CoroutineDispatcher,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,

    private val getRegionUseCase: GetRegionUseCase,
    private val getContentLanguageUseCase: GetContentLanguageUseCase
) : GetContainersByPageUseCase {

    override suspend fun execute(
        page: Int,
        pageSize: Int,
        sfid: String?,
        tid: String?
    ): Pair<Int?, List<ContainerDomainModel>>? {
        val region = getRegionUseCase.execute()
        val contentLang = getContentLanguageUseCase.execute()
        // A null sfid or tid is appended as the text "null"; e.g. base "B", sfid "s1", tid "t2"
        // gives "B/catalog/storefront/s1/t2/containers".
        val catalogURL = StringBuilder().apply {
            append(getSavedSystemConfigurationParamUseCase.execute("catalogURL"))
            append("/catalog/storefront/")
            append(sfid).append('/').append(tid)
            append("/containers")
        }.toString()
        return withContext(coroutineDispatcherIO) {
            try {
                // Without a content language there is nothing to request
                val language = contentLang ?: return@withContext null
                repository.getCatalogResponse(
                    catalogURL,
                    page,
                    pageSize,
                    false,
                    region,
                    language,
                    "androidtv",
                    "pldt-plive-mobile"
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
