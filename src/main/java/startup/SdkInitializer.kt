/*
 * Application-level start of the social SDK: starts Koin with the SDK's definitions, or adds them to the
 * host's Koin when the host already started one.
 */
package startup

import android.app.Application
import common.CommonModules
import core.VideoCache
import java.lang.ref.WeakReference
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import sdk.SdkState

object SdkInitializer {
    fun initialize(application: WeakReference<Application>, restart: Boolean) {
        val app = application.get() ?: return
        if (SdkState.isInitialized() && !restart) return
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(app)
                modules(CommonModules.commonModule())
            }
        } else {
            loadKoinModules(CommonModules.commonModule())
        }
        VideoCache.init(app)
        SdkState.initialized = true
    }
}
