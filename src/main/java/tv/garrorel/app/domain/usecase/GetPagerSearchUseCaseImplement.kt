package tv.garrorel.app.domain.usecase

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.ResourceDomainModel

class GetPagerSearchUseCaseImplement(private val coroutineDispatcherIO: CoroutineDispatcher) :
    GetPagerSearchUseCase {
    override fun execute(
        searchRequest:String,
        getPaginationSearchUseCase: GetPaginationSearchUseCase
    ): Flow<PagingData<ResourceDomainModel>> {
        // The first load and later pages are both fifty items, so every request uses the same page
        // size.
        return Pager(
            config = PagingConfig(
                pageSize = 50,
                enablePlaceholders = false,
                initialLoadSize = 50
            )
        ) {
            // A new source is built on each invalidation, so the query restarts from page 1.
            SearchPagingSource(
                getPaginationSearchUseCase=getPaginationSearchUseCase,
                searchRequest = searchRequest,
                startPage = 1
            )
        }.flow.flowOn(coroutineDispatcherIO)
    }
}
