/*
 * The SDK's welcome: requestRefreshToken validates the SDK's keys again (ValidationService), which brings
 * back a session with a fresh access token.
 */
package welcome

import android.app.Application
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import base.AppBaseActivity
import com.miriria.validation.worker.ValidationService
import config.ConfigModule
import java.lang.ref.WeakReference
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

class WelcomeActivity : AppBaseActivity() {
    companion object {
        /**
         * Enqueues one ValidationService run under a fixed unique name: with replace true, a
         * pending or running run is cancelled and replaced; otherwise an existing run is kept and
         * this request dropped.
         */
        fun requestRefreshToken(application: WeakReference<Application>, replace: Boolean) {
            // The application is held weakly; if it has already been collected, nothing is
            // enqueued.
            val app = application.get() ?: return
            // Koin must already hold the config_module binding, or get throws before any work is
            // enqueued.
            val config = KoinJavaComponent.get<ConfigModule>(ConfigModule::class.java, named("config_module")).sdkConfig()
            WorkManager.getInstance(app).enqueueUniqueWork(
                "miriria_validation", if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
                OneTimeWorkRequestBuilder<ValidationService>()
                    .setInputData(workDataOf("apiKey" to config.apiKey, "secretKey" to config.secretKey))
                    .build()
            )
        }
    }
}
