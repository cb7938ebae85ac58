/*
 * Feeds Paging with pages of containers from the use case, keyed by page number and starting at
 * startPage. Each load reports progress to loadingState, requests one page with the given filters,
 * drops containers without resources and works out the neighbouring keys.
 */
package tv.garrorel.app.presentation.browse.presentation

import androidx.paging.PagingSource
import androidx.paging.PagingState
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GetContainersByPageUseCase

class CatalogPagingSource(
    val getContainersByPageUseCase: GetContainersByPageUseCase,
    val startPage: Int,
    val sfid: String?,
    val tid: String?,
    val continueWatching: List<ResourceDomainModel>?,
    val loadingState: (Boolean) -> Unit
) : PagingSource<Int, ContainerDomainModel>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ContainerDomainModel> {
        loadingState(true)
        val position = params.key ?: startPage
        val loadSize = params.loadSize
        val data = getContainersByPageUseCase.execute(position, loadSize, sfid, tid)

        // A next key is given only while loadSize times position is below data.first: with
        // loadSize 20 and data.first 50, page 2 gives 40 < 50 and next key 3, while page 3 gives
        // 60 and no next key.
        val nextPage = data?.first?.takeIf {
            (loadSize * position) < it
        }?.let {
            position + 1
        }

        return data?.second?.let {
            val containerList = it.mapNotNull {
                if (it.resources?.isNotEmpty() == true) it else null
            }
            LoadResult.Page(
                data = containerList,
                prevKey = position.takeIf { it != startPage }?.minus(1),
                nextKey = nextPage
            )
        }.also {
            loadingState(false)
        } ?: LoadResult.Error(Throwable("data is null"))
    }

    override fun getRefreshKey(state: PagingState<Int, ContainerDomainModel>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // Rebuilds the key of the page nearest the anchor from the keys of its neighbours.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }
}
