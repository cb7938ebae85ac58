/*
 * Sends a CREATE_PROFILE event to New Relic on each access-token state: with login attributes when
 * logged in, otherwise without them.
 */
package tv.garrorel.app.presentation.utils.new_relic

import com.newrelic.agent.android.NewRelic
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.zip

internal suspend fun NewRelicManager.observeAccessTokenForCreateProfile() {
    // collectLatest cancels any zip collection still running when a new token state arrives.
    hasEvergenAccessTokenUseCase.execute().collectLatest { loggedIn ->
        if (loggedIn) {
            // Only reported once both the user and the profile are known.
            _user.zip(_profile) { user, profile ->
                if (user != null && profile != null) {
                    NewRelic.recordCustomEvent("GarroRel", "CREATE_PROFILE", getCommonAttributesWithLogin(user, profile))
                }
            }.collect()
        } else {
            NewRelic.recordCustomEvent("GarroRel", "CREATE_PROFILE", getCommonAttributesWithoutLogin())
        }
    }
}
