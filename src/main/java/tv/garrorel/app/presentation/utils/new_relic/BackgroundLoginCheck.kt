package tv.garrorel.app.presentation.utils.new_relic

import com.newrelic.agent.android.NewRelic
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.flow.collect

/**
 * Zip the account/profile info flows when the user is logged in.
 * If the user is not logged in, report the app being backgrounded and end.
 * If the user is logged in, report the profile/account info along with the app being backgrounded
 */
internal class BackgroundLoginCheck(private val manager: NewRelicManager) : suspend (Boolean) -> Unit {
  override suspend fun invoke(isLoggedIn: Boolean) {
    // zip pairs the user and profile emissions by position and ends when either flow ends.
    // collect() suspends here until then.
    if (isLoggedIn) {
      // If we're logged in, report both the event and the profile info.
      manager._user.zip(manager._profile, BackgroundCombineLambda(manager)).collect()
    } else {
      // If we're NOT logged in, just report the event
      NewRelic.recordCustomEvent(
        "GarroRel",
        "APP_BACKGROUND",
        manager.getCommonAttributesWithoutLogin()
      )
    }
  }
}
