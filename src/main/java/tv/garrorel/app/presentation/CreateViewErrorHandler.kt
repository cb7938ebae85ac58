/*
 * Handles a view-creation error code: one code ends the session, and any other opens the
 * error-response screen under key api.error.<code>.
 */
package tv.garrorel.app.presentation

import com.newrelic.agent.android.instrumentation.LogInstrumentation

class CreateViewErrorHandler(private val activity: MainActivity) {
    suspend operator fun invoke(errorCode: String) {
        if (errorCode == "eV2124") {
            LogInstrumentation.d("MAINACSESSION", "createView: ")
            activity.cleanSession()
        } else {
            activity.showErrorRespFragment("api.error.$errorCode")
        }
    }
}
