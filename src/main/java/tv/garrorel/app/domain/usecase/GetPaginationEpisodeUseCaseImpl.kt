/*
 * Fetches one page of episodes: it reads the region and viewing language, builds the URL from the
 * saved vodMetaDataURL value and the series id, then calls the repository and returns null on
 * failure.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.repo.Repository

class GetPaginationEpisodeUseCaseImpl(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getViewingLanguageUseCase: GetViewingLanguageUseCase) :GetPaginationEpisodeUseCase{
    override suspend fun execute(
        page: Int,
        pageSize: Int,
        seasonId: String?,
        seriesId: String?,
        seasonNumber: Int,
        seasonName: String?,
        pt: String?
    ):Pair<Int?, List<SeasonsModel.Season.Episode>>? {
        val region =  getRegionUseCase.execute()
        val viewingLanguage = getViewingLanguageUseCase.execute()
        val urlBuilder = StringBuilder()
        urlBuilder.append(getSavedSystemConfigurationParamUseCase.execute("vodMetaDataURL"))
        // StringBuilder appends a null seriesId as the text "null".
        val urlString = urlBuilder.append("/content/series/").append(seriesId).append("/episodes").toString()
        // NonCancellable lets the repository call finish even if the calling coroutine is
        // cancelled meanwhile.
        return withContext(NonCancellable){
            try {
                // With no viewing language, the request is skipped and the result is null; a null
                // seasonId or pt is sent as an empty string.
                viewingLanguage?.let {
                    repository.getPaginatedEpisodes(url = urlString, seasonId = seasonId ?: "", pageNumber =  page, pageSize = pageSize, reg = region, acl =  viewingLanguage, dt = "androidtv", client = "pldt-plive-mobile", pt = pt ?: "")
                }
            }catch (e:Exception){
                null
            }
        }

    }
}
