/*
 * WorkManager worker that runs the injected OAuth use case synchronously, blocking its background
 * thread until the flow finishes collecting. A completed flow reports success; any exception is
 * printed and reported as retry, so WorkManager schedules the work again.
 */
package tv.garrorel.app.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.collect
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import tv.garrorel.app.domain.usecase.OauthUseCase

class RefreshAuthWorkManager(context: Context, params: WorkerParameters) :
    Worker(context, params), KoinComponent {
    private val updateToken: OauthUseCase by inject()
    override fun doWork(): Result {
        return try {
            runBlocking {
                // run the token refresh by collecting its flow
                updateToken.execute().collect()
            }
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            Result.retry()
        }
    }
}
