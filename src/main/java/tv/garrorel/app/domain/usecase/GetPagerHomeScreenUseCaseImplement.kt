/*
 * Builds an AndroidX Paging stream of home-screen containers. Each source the Pager creates
 * fetches pages through GetContainersByPageUseCase, and the whole flow runs on the injected IO
 * dispatcher.
 */
package tv.garrorel.app.domain.usecase

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.util.DEFAULT_PAGE_INDEX
import tv.garrorel.app.domain.util.NETWORK_PAGE_SIZE

class GetPagerHomeScreenUseCaseImplement(
    private val coroutineDispatcherIO: CoroutineDispatcher,
    private val getContainersByPageUseCase: GetContainersByPageUseCase

) :
    GetPagerHomeScreenUseCase {
    override fun execute(sfid:String?,tid:String?, initialLoadSize:Int, loading:(Boolean)->Unit):Flow<PagingData<ContainerDomainModel>> {
        return Pager(
            config = PagingConfig(
                pageSize = NETWORK_PAGE_SIZE,
                enablePlaceholders = false,
                initialLoadSize = initialLoadSize
            )
        ) {
            // The factory runs again on every invalidation, because a PagingSource can't be reused
            // once invalidated. Each new source restarts at DEFAULT_PAGE_INDEX and forwards its
            // loading flag to the caller's callback.
            CatalogPagingSource(
                getContainersByPageUseCase = getContainersByPageUseCase,
                startPage = DEFAULT_PAGE_INDEX,
                sfid = sfid,
                tid = tid,
                loadingState = {
                   loading(it)
                }
            )
        }.flow.flowOn(coroutineDispatcherIO)
    }
}
