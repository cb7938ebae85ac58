package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

/**
 * Receives the up-next item.
 *
 * On [NetworkResult.Success] the item has its [ResourceDomainModel.imageAspectRatio]
 * set to `"0-16x9"` and [ResourceDomainModel.cardType] set to `"recommended"`.
 *
 * When [PlayerViewModel.autoPlayEnabled] returns true the item is posted to
 * [PlayerViewModel._upNextItem]; [PlayerViewModel.countStart] / [PlayerViewModel.countEnd]
 * are both reset to 0 before posting.
 *
 * On [NetworkResult.Error] the exception is posted to
 * [PlayerViewModel._toast] and logged to New Relic.
 * On [NetworkResult.ErrorAPI] or [NetworkResult.LoadingState] no action is taken.
 */
class UpNextCollector(private val model: PlayerViewModel) : FlowCollector<NetworkResult<ResourceDomainModel>> {
    override suspend fun emit(value: NetworkResult<ResourceDomainModel>) {
        when (value) {
            is NetworkResult.Success -> {
                // Null data skips tagging, but null is still posted when autoplay is on.
                value.data?.imageAspectRatio = "0-16x9"
                value.data?.cardType = "recommended"
                // With autoplay off, the item is tagged but neither posted nor are counters reset,
                // so the previous up-next item stays.
                if(model.autoPlayEnabled()){
                    // Counters are reset before posting, because postValue delivers later on the
                    // main thread.
                    model.countStart = 0
                    model.countEnd = 0
                    model._upNextItem.postValue(value.data)
                }
            }
            is NetworkResult.Error -> {
                // ErrorAPI gets no toast and no log.
                model._toast.postValue(value.exception)
                model.iNewRelic.error(value.exception)
            }
            else -> Unit
        }
    }
}
