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

    fun configResult(): AppConfig = appConfig
}

data class AppConfig(
    val rewards: Rewards = Rewards(),
    val adsData: AdsData = AdsData(),
    val uiMode: String? = null,
    val followingList: List<String> = emptyList()
) {
    /** The screens' mode this config sets (DEFAULT when it sets none). */
    fun mode(): mode.UiMode = mode.UiMode.entries.firstOrNull { it.name == uiMode } ?: mode.UiMode.DEFAULT
}

data class Rewards(val showOnDiscover: Boolean = false)

data class AdsData(val admob: Admob = Admob(), val gam: Gam = Gam())

data class Admob(val bannerAds: BannerAds = BannerAds(), val nativeAds: NativeAd = NativeAd())

/** A native ad in place of every afterItem-th video (none while adId is blank). */
data class NativeAd(val adId: String = "", val afterItem: Int = 0)

data class Gam(val nativeAds: GamNativeAd = GamNativeAd())

/** A GAM native ad every frequency videos, targeted by gamCustomParams. */
data class GamNativeAd(val adId: String = "", val frequency: Int = 0, val gamCustomParams: List<GamCustomParam> = emptyList())

/** type 1: the previous video's labels, 2: its author's name, 3: its hashtags, 4: value. */
data class GamCustomParam(val type: Int = 0, val key: String = "", val value: String = "")

data class BannerAds(val discover: BannerAd = BannerAd())

/** A banner after every afterItem rails (none while adId is blank or afterItem is 0). */
data class BannerAd(val adId: String = "", val afterItem: Int = 0)
