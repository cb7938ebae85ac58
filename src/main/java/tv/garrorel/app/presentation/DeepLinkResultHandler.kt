/*
 * Applies the result of resolving a deep link to a resource. Loading shows progress, success opens
 * the card as if it had been selected, and failures show the error screen. Every case, loading
 * included, then clears the pending deep-link data.
 */
package tv.garrorel.app.presentation

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

class DeepLinkResultHandler(private val result: NetworkResult<ResourceDomainModel>, private val activity: MainActivity) {
    operator fun invoke() {
        // ErrorAPI hides any progress shown and shows the error screen.
        when (result) {
            is NetworkResult.LoadingState -> {
                activity.showProgress()
            }

            is NetworkResult.Success -> {
                activity.hideProgress()
                activity.cardSelect(result.data)
            }

            is NetworkResult.Error -> {
                activity.hideProgress()
                activity.showErrorFragment()
                // Only the Error case carries an exception, so only it is reported to monitoring.
                activity.newRelicUtil.error(result.exception)
            }

            is NetworkResult.ErrorAPI -> {
                activity.hideProgress()
                activity.showErrorFragment()
            }
        }
        activity.isDeepLinkData = null
    }
}
