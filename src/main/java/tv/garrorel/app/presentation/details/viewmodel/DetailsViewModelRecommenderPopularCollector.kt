/*
 * Turns each result of a popular-shows flow into loading-flag updates and, on success, into one
 * carousel container added to the caller's list. Every returned resource gets the aspect string
 * "0-16x9", card type "recommended" and popularShows as its container name before it is grouped.
 * The list is owned by the caller and changed in place, so the caller sees the new row only once
 * Success has been emitted.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.IResourceDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel

class DetailsViewModelRecommenderPopularCollector(
    private val viewModel: DetailsViewModel,
    private val list: ArrayList<ContainerDomainModel>,
    private val popularShows: String
) : FlowCollector<NetworkResult<ArrayList<ResourceDomainModel>>> {
    override suspend fun emit(result: NetworkResult<ArrayList<ResourceDomainModel>>) {
        when (result) {
            is NetworkResult.Error -> {
                // Error clears the loading flag and hands the exception to iNewRelicUtil, but adds
                // nothing to list, so a failed call leaves no carousel for this row.
                viewModel._loading.postValue(false)
                viewModel.iNewRelicUtil.error(result.exception)
            }

            is NetworkResult.Success -> {
                viewModel._loading.postValue(false)
                val nlist = ArrayList<IResourceDomainModel>()
                // Each item is changed in place, so the same objects sit in both result.data and
                // the new container, and later edits to one show in the other.
                for (m in result.data) {
                    m.imageAspectRatio = "0-16x9"
                    m.cardType = "recommended"
                    m.containerName = popularShows
                    nlist.add(m)
                }
                list.add(ContainerDomainModel().apply {
                    type = "carousel"
                    name = popularShows
                    resources = nlist
                })
            }

            is NetworkResult.LoadingState -> {
                viewModel._loading.postValue(true)
            }

            is NetworkResult.ErrorAPI -> {
                viewModel._loading.postValue(false)
            }
        }
    }
}
