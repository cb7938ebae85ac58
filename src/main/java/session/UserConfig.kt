/*
 * The remote config (as ConfigStore saved it) under the name the discover screen reads: rewards, ads and the
 * screens' mode.
 */
package session

import android.content.SharedPreferences
import com.google.gson.Gson

class UserConfig(private val prefs: SharedPreferences) {
    val appConfig: AppConfig
        get() = prefs.getString("config", null)?.let { Gson().fromJson(it, AppConfig::class.java) } ?: AppConfig()
}

data class AppConfig(val rewards: Rewards = Rewards(), val adsData: AdsData = AdsData(), val uiMode: String? = null)

data class Rewards(val showOnDiscover: Boolean = false)

data class AdsData(val admob: Admob = Admob())

data class Admob(val bannerAds: BannerAds = BannerAds())

data class BannerAds(val discover: BannerAd = BannerAd())

/** A banner after every afterItem rails (none while adId is blank or afterItem is 0). */
data class BannerAd(val adId: String = "", val afterItem: Int = 0)
