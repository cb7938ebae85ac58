/*
 * Records an UPDATE_PROFILE custom event with only the manager's common attributes. When logged
 * in, it records once for each zipped user and profile pair where both are present. When logged
 * out, it records at once with the attributes available without login.
 */
package tv.garrorel.app.presentation.utils.new_relic

import com.newrelic.agent.android.NewRelic
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.zip

internal class UpdateProfileHandler(private val manager: NewRelicManager) {
    suspend fun handle(loggedIn: Boolean) {
        if (loggedIn) {
            // Waits for both the account profile and the contact before recording
            manager._user.zip(manager._profile) { userRes, profileRes ->
                if (userRes != null && profileRes != null) {
                    val attr = manager.getCommonAttributesWithLogin(userRes, profileRes)
                    NewRelic.recordCustomEvent(PLIVE, "UPDATE_PROFILE", attr)
                }
            }.collect()
        } else {
            val attr = manager.getCommonAttributesWithoutLogin()
            NewRelic.recordCustomEvent(PLIVE, "UPDATE_PROFILE", attr)
        }
    }
}
