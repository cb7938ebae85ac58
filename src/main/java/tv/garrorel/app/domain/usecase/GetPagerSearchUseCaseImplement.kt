/*
 * Wraps a search query in a Pager whose SearchPagingSource fetches through the supplied use case,
 * producing PagingData of resources on the IO dispatcher.
 */
package tv.garrorel.app.domain.usecase

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.util.DEFAULT_PAGE_INDEX
import tv.garrorel.app.domain.util.SEARCH_PAGE_SIZE

class GetPagerSearchUseCaseImplement(private val coroutineDispatcherIO: CoroutineDispatcher) :
    GetPagerSearchUseCase {
    override fun execute(
        searchRequest:String,
        getPaginationSearchUseCase: GetPaginationSearchUseCase
    ): Flow<PagingData<ResourceDomainModel>> {
        // The initial load equals the page size, so the first request fetches one SEARCH_PAGE_SIZE
        // page rather than Paging's default of three pages.
        return Pager(
            config = PagingConfig(
                pageSize = SEARCH_PAGE_SIZE,
                enablePlaceholders = false,
                initialLoadSize = SEARCH_PAGE_SIZE
            )
        ) {
            // Each invalidation gets a fresh source, restarting at DEFAULT_PAGE_INDEX.
            SearchPagingSource(
                getPaginationSearchUseCase=getPaginationSearchUseCase,
                searchRequest = searchRequest,
                startPage = DEFAULT_PAGE_INDEX
            )
        }.flow.flowOn(coroutineDispatcherIO)
    }
}
