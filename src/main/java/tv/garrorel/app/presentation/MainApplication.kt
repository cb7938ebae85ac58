/*
 * Starts Koin with the app's modules, then sets up app-wide monitoring around it. A process
 * lifecycle observer forwards foreground and background changes to the New Relic and Conviva
 * utilities. An activity callback counts started activities and tears down Conviva and WorkManager
 * work when the last one stops while finishing. Both utilities are lazy Koin lookups, so their
 * first access must stay after startKoin.
 */
package tv.garrorel.app.presentation

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.WorkManager

import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

import tv.garrorel.app.di.applicationModule
import tv.garrorel.app.di.clevertapModule
import tv.garrorel.app.di.configModule
import tv.garrorel.app.di.convivaModule
import tv.garrorel.app.di.domainModule
import tv.garrorel.app.di.localizationModule
import tv.garrorel.app.di.newRelicModule
import tv.garrorel.app.di.serviceModule
import tv.garrorel.app.di.sharedPreferencesModule
import tv.garrorel.app.network.di.networkModule
import tv.garrorel.app.presentation.conviva.IConvivaUtil
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class MainApplication : Application(), Configuration.Provider {

    /** WorkManager starts on first use with this configuration (the token and Fire TV workers). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setDefaultProcessName(packageName).build()

    /**
     * Looked up from Koin on first use, which is the first ON_RESUME.
     */
    private val iNewRelicUtil: INewRelicUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    private val iConvivaUtil: IConvivaUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }
    /**
     * Started-minus-stopped activities. Moving from A to B starts B before A stops, so the count
     * goes 1, 2, 1 and reaches 0 only when no activity is started.
     */
    private var activityCount = 0

    override fun onCreate() {
        ActivityLifecycleCallback.register(this)
        super.onCreate()
        // Captured before Koin starts, so module loading does not delay the stored start time.
        val appStartTime = System.currentTimeMillis()
        LogInstrumentation.d("MAINAPP", "onCreate: " )
        startKoin {
            androidLogger()
            androidContext(this@MainApplication)
            // Injected code can read this as the Koin property appStartTime.
            this@MainApplication.getKoin().setProperty("appStartTime",appStartTime)
            modules(
                networkModule,
                sharedPreferencesModule,
                localizationModule,
                configModule,
                domainModule,
                applicationModule,
                newRelicModule,
                clevertapModule,
                serviceModule,
                convivaModule
            )
        }
         // Watches the whole process, so ON_RESUME and ON_PAUSE mark the app entering and leaving
         // the foreground.
         ProcessLifecycleOwner.get().lifecycle
            .addObserver(AppLifecycleObserver(ProcessLifecycleOwner.get().lifecycle))


        // The flag keeps init to one call.
        if(!iConvivaUtil.isInitalized) {
            iConvivaUtil.init(applicationContext)
        }


        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                activityCount++
            }

            override fun onActivityStopped(activity: Activity) {
                activityCount--
                // If no activities are in "Started" state and the last one is finishing, the app is truly closed
                if (activityCount == 0 && !activity.isChangingConfigurations && activity.isFinishing) {
                    // Ends the session before clearing it, then cancels all pending work; any
                    // exception is only printed, so teardown cannot crash the stop callback.
                    try {
                        iConvivaUtil.cleanupConvivaSession()
                        iConvivaUtil.clearConviva()
                        WorkManager.getInstance(this@MainApplication).cancelAllWork()

                        // Finishes every activity left in this activity's task.
                        activity.finishAffinity()
                    }catch (error:Exception){
                        error.printStackTrace()
                    }
                }
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
    /**
     * Inner so its handlers can reach the application's lazy utilities.
     */
    inner class AppLifecycleObserver(val lifecycle: Lifecycle) : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume(){
            // Reset on every return to the foreground, not just at launch.
            iNewRelicUtil.setAppStartupTime(System.currentTimeMillis())
            iNewRelicUtil.appForeground()
            // Conviva calls wait until its isInitalized flag is set.
            if(iConvivaUtil.isInitalized) {
                iConvivaUtil.appForeground()
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause(){
            iNewRelicUtil.appBackground()
            if(iConvivaUtil.isInitalized) {
                iConvivaUtil.appBackground()
            }
        }

    }

}
