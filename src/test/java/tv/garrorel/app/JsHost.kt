package tv.garrorel.app

import android.os.Looper
import android.view.View
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.ixletor.vstb7.player.offline.DownloadManager
import kotlinx.coroutines.runBlocking
import sdk.SdkState
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the absent JS side: starts the program (MainApplication, then MainActivity) under Robolectric and calls
 * the native modules and view managers that the program's packages register, by their JS names.
 */
class JsHost {
    /** What a promise settled with: the resolved value, or the rejection's {code, message, userInfo}. */
    data class Settled(val value: Any?, val error: ReadableMap?)

    val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    val app get() = RuntimeEnvironment.getApplication() as MainApplication
    val context get() = app.reactNativeHost.reactInstanceManager.currentReactContext as ReactApplicationContext

    /** Calls a @ReactMethod with JS arguments (a trailing promise is added) and waits until it settles. */
    fun call(module: String, method: String, vararg args: Any?, timeoutMs: Long = 10_000): Settled? {
        val native = context.getNativeModule(module) ?: error("no native module $module")
        val m = native.javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        var settled: Settled? = null
        val promise = PromiseImpl({ settled = Settled(it.firstOrNull(), null) }, { settled = Settled(null, it[0] as ReadableMap) })
        m.invoke(native, *(if (m.parameterTypes.lastOrNull() == Promise::class.java) arrayOf(*args, promise) else args))
        val end = System.currentTimeMillis() + timeoutMs
        do {
            shadowOf(Looper.getMainLooper()).idle() // what the module posted to the UI thread runs
            if (settled == null) Thread.sleep(5)
        } while (settled == null && System.currentTimeMillis() < end)
        return settled
    }

    /** Creates the view of a native component with tag `tag` and applies the props map, as the renderer does. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> view(component: String, tag: Int, props: ReadableMap): T {
        val manager = app.reactNativeHost.reactInstanceManager.createViewManager(component) as ViewManager<T>
        return manager.createView(tag, ThemedReactContext(context, activity.get())).also { manager.updateProperties(it, props) }
    }

    /** The calls made to JS modules so far: [emit, name, payload] or [receiveEvent, tag, name, payload]. */
    val jsCalls get() = context.jsCalls.toList()

    companion object {
        /** Undoes what the program's start leaves behind it in the JVM (the social SDK's Koin and state) for the next test. */
        fun stopProgram() {
            stopKoin()
            SdkState.initialized = false
            forgetDownloadManager()
        }

        /** The download module's manager is a process-wide singleton bound to the application it was made with. */
        fun forgetDownloadManager() {
            val manager = DownloadManager.getInstance() ?: return
            runBlocking { manager.shutdown() }
            DownloadManager.Companion::class.java.getDeclaredField("internalInstance").apply { isAccessible = true }.set(DownloadManager.Companion, null)
        }
    }
}
