/*
 * Sends a LOGOUT custom event to New Relic for each user and profile pair, with the given flag
 * added as the silentLogin attribute.
 */
package tv.garrorel.app.presentation.utils.new_relic

import com.newrelic.agent.android.NewRelic
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.zip

internal suspend fun NewRelicManager.logoutAccessTokenAction(isLoged: Boolean) {
    // zip matches the nth user with the nth profile, and pairs where either is null send nothing.
    _user.zip(_profile) { user, profile ->
        if (user != null && profile != null) {
            val attributes = getCommonAttributesWithLogin(user, profile) as HashMap<String, Any>
            attributes.put("silentLogin", isLoged)
            NewRelic.recordCustomEvent("GarroRel", "LOGOUT", attributes)
        }
    }.collect()
}
