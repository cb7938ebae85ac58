package ck

import android.app.Application
import backend.Backend
import backend.socialCreatorRoutes
import backend.socialProfileRoutes
import backend.socialRoutes
import config.ConfigModule
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import org.robolectric.RuntimeEnvironment
import sdk.SdkState

/**
 * Starts the social SDK the way its host does (b_2.a.i, again: Koin and the SDK's state outlive a Robolectric
 * application) against the stand-in backend; stop() undoes it.
 */
class SocialTestSdk {
    val app: Application = RuntimeEnvironment.getApplication()
    val backend = Backend().socialRoutes().socialProfileRoutes().socialCreatorRoutes().start()
    val config = run {
        stopKoin()
        SdkState.initialized = false
        b_2.a.i(app)
        KoinJavaComponent.get<ConfigModule>(ConfigModule::class.java, named("config_module")).sdkConfig()
            .also { it.baseUrl = backend.baseUrl }
    }

    fun stop() {
        backend.stop()
        stopKoin()
        SdkState.initialized = false
    }
}
