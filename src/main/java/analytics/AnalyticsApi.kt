/*
 * Tells the host's analytics callback when an SDK screen opens and closes.
 */
package analytics

import android.app.Activity
import config.ConfigModule
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

object AnalyticsApi {
    /**
     * The config is looked up on every call. If no analytics callback is set, the event is
     * dropped. The "screen" property is the activity's simple class name, for example
     * "HomeActivity".
     */
    private fun send(name: String, activity: Activity) {
        KoinJavaComponent.get<ConfigModule>(ConfigModule::class.java, named("config_module")).config().miriRiaAnalyticsCallback
            ?.onAnalyticsEvent(rl.a_2(rl.a_2.Name(name), mapOf("screen" to activity.javaClass.simpleName)))
    }

    fun register(activity: Activity) = send("screen_open", activity)

    fun unregister(activity: Activity) = send("screen_close", activity)
}
