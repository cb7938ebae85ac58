/*
 * WorkManager worker that blocks its background thread while collecting the flow from the
 * entitlements use case, called with true. Finishing reports success, while any exception thrown
 * during collection is printed and returned as retry, so WorkManager runs the work again later.
 */
package tv.garrorel.app.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.collect
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase

class RefreshEverGentToken(context: Context, params: WorkerParameters) :
    Worker(context, params), KoinComponent {
    private val updateToken: GetEvergenEntitlementsUseCase by inject()
    override fun doWork(): Result {
        return try {
            runBlocking {
                // run the entitlements refresh by collecting its flow
                updateToken.execute(true).collect()
            }
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            Result.retry()
        }
    }
}
