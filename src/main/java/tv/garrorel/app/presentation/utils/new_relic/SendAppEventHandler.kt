/*
 * Records one named custom New Relic event whose attributes combine the manager's common
 * attributes with the caller's. When logged in, it pairs user and profile emissions and records
 * once for each pair where both are non-null. When logged out, it records at once with the
 * attributes available without login.
 */
package tv.garrorel.app.presentation.utils.new_relic

import com.newrelic.agent.android.NewRelic
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.zip

internal class SendAppEventHandler(
    private val manager: NewRelicManager,
    private val attributes: Map<String, Any>,
    private val eventName: String
) {
    suspend fun handle(loggedIn: Boolean) {
        if (loggedIn) {
            // Waits for both the account profile and the contact before recording
            manager._user.zip(manager._profile) { userRes, profileRes ->
                if (userRes != null && profileRes != null) {
                    // putAll runs after the common attributes are built, so a caller key that
                    // matches a common key replaces the common value.
                    val attr = (manager.getCommonAttributesWithLogin(userRes, profileRes) as HashMap<String, Any>)
                        .apply { putAll(attributes) }
                        .filterValues { value -> value != null }
                    LogInstrumentation.i(">>>> NewRelic", "sendEvent - $eventName")
                    NewRelic.recordCustomEvent(PLIVE, eventName, attr)
                }
            }.collect()
        } else {
            val attr = (manager.getCommonAttributesWithoutLogin() as HashMap<String, Any>)
                .apply { putAll(attributes) }
                .filterValues { value -> value != null }
            NewRelic.recordCustomEvent(PLIVE, eventName, attr)
        }
    }
}
