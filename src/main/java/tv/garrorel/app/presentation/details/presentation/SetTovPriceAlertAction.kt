/*
 * Passes the VOD detail message and subscription flag to the fragment's TVOD alert when invoked.
 */
package tv.garrorel.app.presentation.details.presentation

import tv.garrorel.app.network.model.upi.VodCatalogResponse

internal class SetTovPriceAlertAction(
    private val fragment: DetailsFragment,
    private val message: VodCatalogResponse.GetVODCatalogResponseMessage.VodDetailMessage?,
    private val isSubscribed: Boolean,
) {
    suspend operator fun invoke() {
        // A null message throws NullPointerException here.
        fragment.setTVODUserAlertMessage(message!!, isSubscribed)
    }
}
