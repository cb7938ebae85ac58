package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

/**
 * Receives the list of similar items.
 *
 * On [NetworkResult.Success] each [ResourceDomainModel] in the list has its
 * [ResourceDomainModel.imageAspectRatio] set to `"0-16x9"` and its
 * [ResourceDomainModel.cardType] set to `"recommended"` before being posted
 * to [PlayerViewModel._similarList].  On [NetworkResult.Error] the
 * exception is logged to New Relic.
 */
class SimilarResultCollector(private val model: PlayerViewModel) : FlowCollector<NetworkResult<out ArrayList<ResourceDomainModel>?>> {
    override suspend fun emit(value: NetworkResult<out ArrayList<ResourceDomainModel>?>) {
        when (value) {
            is NetworkResult.Success -> {
                // postValue may be called off the main thread, and only the last value posted
                // before dispatch reaches observers.
                model._similarList.postValue(ArrayList<ResourceDomainModel>()
                    .apply{
                        // Null data on Success throws NullPointerException. Items are changed in
                        // place, so the source list's objects are altered too.
                        value.data!!.forEach {
                            it.imageAspectRatio = "0-16x9"
                            it.cardType = "recommended"
                            add(it)
                        }
                    })
            }
            is NetworkResult.Error -> model.iNewRelic.error(value.exception)
            else -> Unit
        }
    }
}
