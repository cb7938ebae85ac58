/*
 * Builds a cold flow, run on the IO dispatcher, that asks the repository for the first up-next
 * entry of a title at a given season and episode. Region, content language and a saved base URL
 * are read on each collection, then one request is made. An entry is emitted as Success, and a
 * thrown exception or a missing language as Error.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository

class GetUpNextUseCaseImpl(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase
) : GetUpNextUseCase {
    override fun execute(
        id: String,
        contentType: String,
        genre: String,
        seasonNumber: Int,
        episodeNumber: Int,
        pn: String
    ): Flow<NetworkResult<ResourceDomainModel>> = flow {
        val region = getRegionUseCase.execute()
        val contentLanguage = getContentLanguageUseCase.execute()
        val baseUrl = getSavedSystemConfigurationParamUseCase.execute("vodMetaDataURL")
        val url = "$baseUrl/content/upnext"
        var result: Result<List<ResourceDomainModel>>?
        if (contentLanguage != null) {
            // runCatching turns a thrown exception into a failed Result, so it is emitted as Error
            // instead of ending the flow.
            result = kotlin.runCatching {
                // A page size of 1 asks for a single entry, and null entries are dropped so that
                // first() sees only real items.
                repository.getUpNext(
                    url = url,
                    genre = genre,
                    contentType = contentType,
                    id = id,
                    pn = pn,
                    pageSize = 1,
                    snum = seasonNumber,
                    epnum = episodeNumber,
                    reg = region,
                    acl = contentLanguage,
                    dt = "androidtv",
                    client = "pldt-plive-mobile"
                ).filterNotNull()
            }
            result?.onSuccess { resultResponseList ->
                if (resultResponseList.isNotEmpty()) {
                    // An empty list emits nothing, so collectors may see the flow complete with no
                    // value.
                    emit(NetworkResult.Success(resultResponseList.first()))
                }
            }
            result?.exceptionOrNull()?.let {
                // Falls back to a fixed message when the exception has none.
                emit(NetworkResult.Error(exception = it.message ?: "Something went wrong"))
            }
        } else {
            // No request is made without a content language.
            emit(NetworkResult.Error(exception = "Something went wrong"))
        }
    }.flowOn(coroutineDispatcherIO)
}
