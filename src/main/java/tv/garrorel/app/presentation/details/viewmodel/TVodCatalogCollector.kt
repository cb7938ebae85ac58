/*
 * Picks the catalog entries whose sku or quick code equals the sku of the resource's first TVOD
 * config, and posts each of them as the TVOD config.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.upi.VodCatalogResponse

class TVodCatalogCollector constructor(
    private val viewModel: DetailsViewModel
): FlowCollector<NetworkResult<VodCatalogResponse>> {

    override suspend fun emit(result: NetworkResult<VodCatalogResponse>) {
        when (result) {
            is NetworkResult.Success -> {
                result.data.vodCatalogResponseMessage?.vodDetailsMessage?.let { list ->
                    list.forEach {
                        // The isNotEmpty check guards index 0; if several entries match, each is
                        // posted, so observers may see only the last one.
                        if (viewModel._resourceDomainModel.tVodConfig.isNotEmpty() && it.skuORQuickCode == viewModel._resourceDomainModel.tVodConfig[0].sku) {
                            viewModel._tvodConfig.postValue(it)
                        }
                    }
                }
            }
            is NetworkResult.ErrorAPI -> {
            }
            is NetworkResult.Error -> {
            }
            is NetworkResult.LoadingState -> {
            }
        }
    }

}
