/*
 * Records an APP_FOREGROUND custom event in New Relic for a logged-in user. Each pair from zipping
 * the manager's user and profile flows is passed to invoke, which builds the event attributes
 * through the manager.
 */
package tv.garrorel.app.presentation.utils.new_relic

import com.newrelic.agent.android.NewRelic
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse

internal class ForegroundCombineLambda(private val manager: NewRelicManager) :
    suspend (EvergenAccountProfileResponse.GetAccountProfileResponseMessage?, EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) -> Unit {
    override suspend fun invoke(
        evergenAccountProfileResponse: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?,
        evergenGetContactResponse: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?
    ) {
        // A pair with either value null is skipped, so nothing is recorded for that pair.
        if (evergenAccountProfileResponse != null && evergenGetContactResponse != null) {
            NewRelic.recordCustomEvent(
                "GarroRel",
                "APP_FOREGROUND",
                manager.getCommonAttributesWithLogin(evergenAccountProfileResponse, evergenGetContactResponse)
            )
        }
    }
}
