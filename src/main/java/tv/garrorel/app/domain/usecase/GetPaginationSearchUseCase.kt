/*
 * Declares a suspend fetch of one page of search results for a query.
 */
package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.model.ResourceDomainModel

interface GetPaginationSearchUseCase {
    suspend fun execute(page:Int,pageSize:Int,searchRequest:String):Pair<Int?,List<ResourceDomainModel>>?
}
