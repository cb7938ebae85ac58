/*
 * Runs each token worker synchronously and checks that it succeeds and leaves a different stored
 * token: the gateway OAuth data for RefreshAuthWorkManager, and the platform X-Authorization token
 * for RefreshEverGentToken.
 */
package tv.garrorel.app.service

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.testing.TestWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import tv.garrorel.app.TvStandInTest
import tv.garrorel.app.data.local.config.IAuthToken
import tv.garrorel.app.data.local.config.IEvergentToken
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import java.util.concurrent.Executors

class TokenWorkersTest : TvStandInTest() {
    /**
     * doWork is called directly on the test thread, so the result and the stored token are final
     * when it returns.
     */
    private inline fun <reified W : Worker> run(): ListenableWorker.Result =
        TestWorkerBuilder.from(RuntimeEnvironment.getApplication(), W::class.java, Executors.newSingleThreadExecutor()).build().doWork()

    @Test
    fun refreshAuthWorkerFetchesANewGatewayToken() {
        bootstrap()
        val before = get<IAuthToken>().oAuthData
        assertEquals(ListenableWorker.Result.success(), run<RefreshAuthWorkManager>())
        assertNotEquals(before, get<IAuthToken>().oAuthData)
    }

    @Test
    fun entitlementsWorkerRenewsThePlatformToken() = runBlocking {
        bootstrap()
        signIn("subscriber")
        // The entitlements call runs before the token is read, so the worker is compared against
        // the token that call leaves.
        get<GetEvergenEntitlementsUseCase>().execute(true).result()
        val before = get<IEvergentToken>().xAuthorization
        assertEquals(ListenableWorker.Result.success(), run<RefreshEverGentToken>())
        assertNotEquals(before, get<IEvergentToken>().xAuthorization)
    }
}
