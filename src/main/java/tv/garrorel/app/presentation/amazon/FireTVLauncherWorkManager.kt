/*
 * Runs as a WorkManager job that passes one string from its input data to
 * FireTVLauncherUtils.broadcastCapabilities and always reports success.
 */
package tv.garrorel.app.presentation.amazon

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import tv.garrorel.app.domain.util.FireTVLauncherUtils

class FireTVLauncherWorkManager(
    private val context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    override fun doWork(): ListenableWorker.Result {
        val data = inputData.keyValueMap
        // Calling toString on the map lookup turns an absent key into the text null instead of
        // failing.
        FireTVLauncherUtils.broadcastCapabilities(
            context,
            data["amazon.intent.extra.DATA_EXTRA_NAME"].toString()
        )
        return ListenableWorker.Result.success()
    }
}
