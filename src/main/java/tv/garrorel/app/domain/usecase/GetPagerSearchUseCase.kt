/*
 * Declares a paged stream of search results that fetches its pages through a
 * GetPaginationSearchUseCase the caller supplies.
 */
package tv.garrorel.app.domain.usecase

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.ResourceDomainModel

interface GetPagerSearchUseCase {
    fun execute(searchRequest:String,getPaginationSearchUseCase: GetPaginationSearchUseCase):Flow<PagingData<ResourceDomainModel>>
}
