/*
 * Streams a paged content list for a URL as a flow of loading, success and error results, running
 * all its work on the IO dispatcher through flowOn. It first emits a loading state, then reads the
 * region and content language and requests page one with 20 items per page. If the reported total
 * is larger than one page, it emits page one and then fetches and emits each further page in
 * order, so collectors get one success per page rather than a merged list. An error on a later
 * page emits an error result, and the loop moves on to the remaining pages.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository

class GetActionItemsUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase
) : GetActionItemsUseCase {
    override fun execute(url: String): Flow<NetworkResult<List<ResourceDomainModel>>> {
        val pageSize = 20
        val page = 1
        return flow {
            emit(NetworkResult.LoadingState)
            val region = getRegionUseCase.execute()
            val contentLanguage = getContentLanguageUseCase.execute()
            var totalContent = 0
            var pages = 0
            runCatching {
                // When the content language is null, no request is made and the block yields null,
                // which falls to the else branch below and emits a generic error.
                contentLanguage?.let {
                    repository.getActionContentList(
                        url,
                        page,
                        pageSize,
                        region,
                        contentLanguage,
                        "androidtv",
                        "YOUR_APPLICATION_ID"
                    )
                }
            }.onSuccess {
                // The first value of the result pair is taken as the total item count, and a null
                // result counts as zero.
                totalContent = it?.first ?: 0
                // For example, a total of 45 gives pages = 2 + 1 = 3, so pages 2 and 3 are fetched
                // after page one.
                if (totalContent > pageSize) {
                    // Number of pages, rounding up for a partial last page
                    pages = (totalContent / pageSize) + (if (totalContent % pageSize == 0) 0 else 1)
                    emit(NetworkResult.Success(it?.second?.filterNotNull() ?: listOf()))
                    // Numbering starts at 2 because page one was already emitted above, and each
                    // page is fetched one after another, in order.
                    for (i in 2..pages) {
                        runCatching {
                            contentLanguage?.let {
                                repository.getActionContentList(
                                    url,
                                    i,
                                    pageSize,
                                    region,
                                    contentLanguage,
                                    "androidtv",
                                    "YOUR_APPLICATION_ID"
                                )
                            }
                        }.onSuccess {
                            if (it != null) {
                                emit(NetworkResult.Success(it.second.filterNotNull()))
                            } else emit(NetworkResult.Error("Something went wrong"))
                        }.onFailure {
                            emit(NetworkResult.Error(it.message ?: "Something went wrong"))
                        }
                    }
                } else {
                    if (it != null) {
                        emit(NetworkResult.Success(it.second.filterNotNull()))
                    } else emit(NetworkResult.Error("Something went wrong"))
                }
            }.onFailure {
                emit(NetworkResult.Error(it.message ?: "Something went wrong"))
            }
        }.flowOn(coroutineDispatcherIO)
    }
}
