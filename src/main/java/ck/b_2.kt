/*
 * The social SDK's entry point for its host. a.i(app) is the application-level start. a_2 is the SDK set up
 * by its builder a_3 (callbacks, keys, base URL, feed type, ads, auto sign-in): d() initialises it (stores
 * the settings, starts the key validation worker, which reports SDK_INIT to the host), c() initialises it and opens
 * the vertical feed on the deep-linked video or on the host's rail of videos, else the SDK's home.
 */
package ck

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.app.usecase.config.UserInfoAutoSignIn
import com.miriria.feed.vertical.TimelineVerticalActivity
import com.miriria.validation.worker.ValidationService
import config.ConfigModule
import config.SdkConfig
import java.lang.ref.WeakReference
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import sdk.SdkState
import startup.SdkInitializer

class b_2 {
    /**
     * The companion is named a, so Java calls b_2.a.i(application).
     */
    companion object a {
        fun i(application: Application) {
            SdkInitializer.initialize(WeakReference(application), false)
        }
    }

    /**
     * Only the builder's a() can create this. It keeps that builder and copies its settings into
     * the config on each d().
     */
    class a_2 private constructor(private val settings: a_3) {

        enum class b_3 { VERTICAL }

        /**
         * Starts the SDK only if it is not yet initialized. The application context is cast to
         * Application, and the cast throws if it is not one.
         */
        fun d(context: Context, launchType: ub.b_2.c_2) {
            if (!SdkState.isInitialized()) {
                SdkInitializer.initialize(WeakReference(context.applicationContext as Application), false)
            }
            // Must come after initialization, because ConfigModule is resolved from Koin.
            val config = KoinJavaComponent.get<ConfigModule>(ConfigModule::class.java, named("config_module")).sdkConfig()
            // Every builder field is written to the shared SdkConfig, replacing what an earlier
            // call stored.
            settings.applyTo(config)
            config.launchType = launchType
            // Unique work with REPLACE means a second call cancels a pending or running validation
            // and starts over with the current keys.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "miriria_validation", ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<ValidationService>()
                    .setInputData(workDataOf("apiKey" to config.apiKey, "secretKey" to config.secretKey))
                    .build()
            )
        }

        /**
         * screen and extra1 to extra4 are not read here.
         */
        fun c(
            context: Context, launchType: ub.b_2.c_2, intent: Intent?, screen: ub.b_2.a_2,
            extra1: Any?, extra2: Any?, extra3: Any?, extra4: Any?
        ) {
            // d runs first so the config holds this builder's carousel before it is read below.
            d(context, launchType)
            val config = KoinJavaComponent.get<ConfigModule>(ConfigModule::class.java, named("config_module")).sdkConfig()
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the screen.
            val feed = Intent(context, TimelineVerticalActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val link = intent?.data
            val rail = config.carouselDetails
            // A deep link takes priority over the rail. VIDEO_ID is the videoId query parameter,
            // or else the last path segment, so a path ending in /abc gives "abc".
            if (link != null) {
                feed.putExtra("from", "DEEPLINK_VIDEO")
                    .putExtra("VIDEO_ID", link.getQueryParameter("videoId") ?: link.lastPathSegment)
            } else if (rail != null && rail.railIds.isNotEmpty()) {
                // VIDEO_POSITION is the index of selectedId, and 0 when that id is not in the
                // list: indexOf returns -1, and maxOf turns it into 0.
                feed.putExtra("from", "DiscoverVideoRail")
                    .putStringArrayListExtra("VIDEO_ID", ArrayList(rail.railIds))
                    .putExtra("onlyShortsSubFeed", rail.onlyShortsSubFeed)
                    .putExtra("VIDEO_POSITION", maxOf(rail.railIds.indexOf(rail.selectedId), 0))
            } else {
                // The same intent is reused, so HomeActivity also opens as a new task, without
                // extras.
                feed.setClass(context, com.miriria.home.HomeActivity::class.java)
            }
            context.startActivity(feed)
        }

        /**
         * Each setter returns the builder for chaining. Unset fields keep their defaults: empty
         * strings, the VERTICAL feed, ads off with interval 0, and no callbacks.
         */
        class a_3 {
            private var sdkCallback: lk.b_2? = null
            private var adCallback: lk.a_2? = null
            private var analyticsCallback: dk.j0_2? = null
            private var apiKey = ""
            private var secretKey = ""
            private var baseUrl = ""
            private var feedType = b_3.VERTICAL
            /**
             * Holds the enabled flag paired with an interval. The interval's unit is not set here.
             */
            private var nativeAds = false to 0
            private var interstitialAds = false to 0
            private var analyticsEvents = false
            private var shareEnabled = false
            private var elementProperties: Map<String, String> = emptyMap()
            private var carousel: SdkConfig.CarouselDetails? = null
            private var autoSignIn = UserInfoAutoSignIn()
            private var authSkip = false

            fun x(callback: lk.b_2) = apply { sdkCallback = callback }
            fun y(callback: lk.a_2) = apply { adCallback = callback }
            fun u(callback: dk.j0_2) = apply { analyticsCallback = callback }
            /**
             * A null key is stored as an empty string.
             */
            fun q(key: String?) = apply { apiKey = key.orEmpty() }
            fun z(secret: String?) = apply { secretKey = secret.orEmpty() }
            fun r(url: String?) = apply { baseUrl = url.orEmpty() }
            fun t(type: b_3) = apply { feedType = type }
            fun w(enabled: Boolean, interval: Int) = apply { nativeAds = enabled to interval }
            fun v(enabled: Boolean, interval: Int) = apply { interstitialAds = enabled to interval }
            fun b(enabled: Boolean) = apply { analyticsEvents = enabled }
            fun c(enabled: Boolean) = apply { shareEnabled = enabled }
            fun p(properties: Map<String, String>) = apply { elementProperties = properties }
            /**
             * Null railIds become an empty list, so c() then opens the home screen instead of the
             * rail.
             */
            fun s(selectedId: String?, railIds: List<String>?, onlyShortsSubFeed: Boolean) =
                apply { carousel = SdkConfig.CarouselDetails(selectedId, railIds.orEmpty(), onlyShortsSubFeed) }
            /**
             * Sets the auto sign-in user and the skip flag together.
             */
            fun A(user: UserInfoAutoSignIn, skipAuth: Boolean) = apply { autoSignIn = user; authSkip = skipAuth }
            fun a(): a_2 = a_2(this)

            /**
             * Copies every field, so an unset builder value resets the config to the builder's
             * default.
             */
            internal fun applyTo(config: SdkConfig) {
                config.gISdkCallback = sdkCallback
                config.adCallback = adCallback
                config.miriRiaAnalyticsCallback = analyticsCallback
                config.apiKey = apiKey
                config.secretKey = secretKey
                config.baseUrl = baseUrl
                config.feedType = feedType
                config.nativeAds = nativeAds
                config.interstitialAds = interstitialAds
                config.isAnalyticsEvents = analyticsEvents
                config.isShareEnabled = shareEnabled
                config.elementProperties = elementProperties
                config.carouselDetails = carousel
                config.userDetailForAutoSign = autoSignIn
                config.isAuthSkip = authSkip
            }
        }
    }
}
