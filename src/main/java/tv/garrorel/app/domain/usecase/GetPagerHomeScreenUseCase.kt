/*
 * Declares a paged stream of home-screen containers, with a callback that reports the loading
 * state.
 */
package tv.garrorel.app.domain.usecase

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.ContainerDomainModel

interface GetPagerHomeScreenUseCase {
    fun execute(sfid:String?,tid:String?, initialLoadSize:Int = 5, loading:(Boolean)->Unit):Flow<PagingData<ContainerDomainModel>>
}
