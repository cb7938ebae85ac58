/*
 * Records an APP_START custom event for a logged-in user, adding startup timings to the manager's
 * login attributes. It runs on each pair from the zipped user and profile flows, and clears the
 * splash screen's app-start flag before recording.
 */
package tv.garrorel.app.presentation.utils.new_relic

import com.newrelic.agent.android.NewRelic
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.presentation.splash.SplashActivity
import java.util.HashMap

internal class StartCombineLambda(private val manager: NewRelicManager, private val currentTime: Long) :
    suspend (EvergenAccountProfileResponse.GetAccountProfileResponseMessage?, EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) -> Unit {
    override suspend fun invoke(
        evergenAccountProfileResponse: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?,
        evergenGetContactResponse: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?
    ) {
        if (evergenAccountProfileResponse != null && evergenGetContactResponse != null) {
            SplashActivity.isAppStart = false
            val map = manager.getCommonAttributesWithLogin(
                evergenAccountProfileResponse,
                evergenGetContactResponse
            ) as HashMap<String, Any>
            // Each duration is the difference of two timestamps held by the manager; for example,
            // timeStartApp 1500 and timeToSplash 1200 give a timeToSplash of 300.
            map["timeToSplash"] = manager.timeStartApp - manager.timeToSplash
            map["timeToAppConfig"] = manager.timeToAppConfig - manager.timeToStartAppConfig
            // A stored value of -1 is reported as 0, and any other value is sent unchanged.
            map["timeToLoadStorefront"] =
                if (manager.timeToLoadStorefront == -1L) 0L
                else manager.timeToLoadStorefront
            map["timeToAppStart"] = currentTime - manager.timeStartApp

            NewRelic.recordCustomEvent(
                "GarroRel",
                "APP_START",
                map
            )
        }
    }
}
