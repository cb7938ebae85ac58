/*
 * Sends a LOGIN event to New Relic for each user and profile pair, with the current access-token
 * state as silentLogin.
 */
package tv.garrorel.app.presentation.utils.new_relic

import com.newrelic.agent.android.NewRelic
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.zip

internal suspend fun NewRelicManager.observeAccessTokenForLogin() {
    // A new token state cancels the zip collection for the previous one, so later pairs report the
    // newest state.
    hasEvergenAccessTokenUseCase.execute().collectLatest { isLoged ->
        _user.zip(_profile) { user, profile ->
            if (user != null && profile != null) {
                val attributes = getCommonAttributesWithLogin(user, profile) as HashMap<String, Any>
                attributes.put("silentLogin", isLoged)
                NewRelic.recordCustomEvent("GarroRel", "LOGIN", attributes)
            }
        }.collect()
    }
}
