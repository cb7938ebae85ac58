package tv.garrorel.app.presentation.utils.new_relic

import com.newrelic.agent.android.NewRelic
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.flow.collect
import tv.garrorel.app.presentation.splash.SplashActivity
import java.util.HashMap

/**
 * Zip the account/profile info flows when the user is logged in.
 * If the user is not logged in, report the app start with its timings and end.
 * If the user is logged in, report the profile/account info along with the app start timings
 */
internal class StartLoginCheck(private val manager: NewRelicManager, private val currentTime: Long) :
  suspend (Boolean) -> Unit {
  override suspend fun invoke(isLoggedIn: Boolean) {
    // The same currentTime is passed on, so both paths measure timeToAppStart from the same
    // instant.
    if (isLoggedIn) {
      // If we're logged in, report both the event and the profile info.
      manager._user.zip(manager._profile, StartCombineLambda(manager, currentTime)).collect()
    } else {
      // If we're NOT logged in, just report the event
      val map = manager.getCommonAttributesWithoutLogin() as HashMap<String, Any>
      // Uses the same timings as the logged-in path. The cast above needs a java.util.HashMap at
      // runtime.
      map["timeToSplash"] = manager.timeStartApp - manager.timeToSplash
      map["timeToAppConfig"] = manager.timeToAppConfig - manager.timeToStartAppConfig
      // -1 means the storefront time was never set, so it is reported as 0.
      map["timeToLoadStorefront"] =
        if (manager.timeToLoadStorefront == -1L) 0L
        else manager.timeToLoadStorefront
      map["timeToAppStart"] = currentTime - manager.timeStartApp

      val timeToAppStartMap = map.filterValues { it != null }

      NewRelic.recordCustomEvent(
        "GarroRel",
        "APP_START",
        map
      )
      // Here the start flag is cleared after recording, and always on this path.
      SplashActivity.isAppStart = false
    }
  }
}
