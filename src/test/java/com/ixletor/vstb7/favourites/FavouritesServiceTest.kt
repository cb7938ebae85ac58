/*
 * Runs the favourites service end to end against a local Backend that serves the TV and SDK extra
 * routes. service() reads the client id and secret from the backend's tv/config.json and builds a
 * PlatformAuthorizerImpl whose user delegate returns either a fixed user token or a given error.
 * It then passes that authorizer to the factory with the backend base URL. Tests call the
 * suspending service methods under runBlocking and check for Success or Failure. One test instead
 * uses the shared favouritesHttpClient directly, with no authorization added.
 */
package com.ixletor.vstb7.favourites

import android.app.Application
import backend.Backend
import backend.sdkExtrasRoutes
import backend.tvRoutes
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.favourites.internal.favouritesHttpClient
import com.ixletor.vstb7.http.HttpClientException
import com.ixletor.vstb7.http.callWith
import com.ixletor.vstb7.platform.PlatformAuthConfig
import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import com.ixletor.vstb7.platform.internal.PlatformAuthorizerImpl
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The favourites service, with the platform authorizer, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FavouritesServiceTest {
    /**
     * A backend is started when each test instance is created and is stopped in stop() after the
     * test.
     */
    private val backend = Backend().tvRoutes().sdkExtrasRoutes().start()

    @After
    fun stop() = backend.stop()

    /**
     * With userTokenFailure null, the delegate completes with a "user-1" token and no error.
     * Otherwise it completes with no data and the given error.
     */
    private fun service(userTokenFailure: com.ixletor.vstb7.error.Error? = null): FavouritesService {
        val values = backend.data("tv/config.json").asJsonObject["values"].asJsonObject
        val config = PlatformAuthConfig.Builder().id(values["clientID"].asString).secret(values["clientSecret"].asString)
            .xClientId("test").tokenEndPointURL(backend.baseUrl + "oauth/token").build()
        val user = object : UserAuthorizationDelegate {
            override fun fetchUserAuthorizationToken(callback: com.ixletor.vstb7.async.Callback<UserAuthorizationData, com.ixletor.vstb7.error.Error>) =
                callback.complete(UserAuthorizationData("user-1").takeIf { userTokenFailure == null }, userTokenFailure)
        }
        val authorizer = PlatformAuthorizerImpl(RuntimeEnvironment.getApplication(), config, user)
        return FavouritesServiceFactory.createFavouritesService(backend.baseUrl, authorizer)
    }

    @Test
    fun putListLookupAndDeleteFavourites() = runBlocking {
        val favourites = service()
        assertTrue(favourites.putFavourite("a") is Result.Success)
        // A short pause between the two puts, so that the newest-first order checked below does
        // not depend on two favourites created at the same instant.
        Thread.sleep(5)
        assertTrue(favourites.putFavourite("b") is Result.Success)
        assertEquals(2, (favourites.getFavouritesCount() as Result.Success).value.count)
        // Newest first by default.
        assertEquals(listOf("b", "a"), (favourites.getFavourites() as Result.Success).value.map { it.contentId })
        assertEquals("a", (favourites.getFavourite("a") as Result.Success).value.contentId)
        // After the delete, looking up or deleting "a" again must fail, and the count drops to
        // just "b".
        assertTrue(favourites.deleteFavourite("a") is Result.Success)
        // The backend's error header comes back as a failure.
        assertTrue(favourites.getFavourite("a") is Result.Failure)
        assertTrue(favourites.deleteFavourite("a") is Result.Failure)
        assertEquals(1, (favourites.getFavouritesCount() as Result.Success).value.count)
    }

    @Test
    fun aRefusedCallRunWithExecuteThrows() {
        // The request carries no authorization, so the backend refuses it. execute() reports that
        // refusal by throwing HttpClientException rather than returning a result.
        val count = favouritesHttpClient.callWith<Unit, String> { url(backend.baseUrl + "user/favorite/count"); get() }
        assertThrows(HttpClientException::class.java) { count.execute() }
    }

    @Test
    fun aUserTokenFailureWithAnotherCodeStillFailsTheCall() = runBlocking {
        // A delegate error code other than the ones the authorizer handles specially must still
        // end the call as a Failure. The 10 second timeout turns a hang into a test error.
        val favourites = service(com.ixletor.vstb7.error.Error.create(404, "No user signed in"))
        assertTrue(withTimeout(10_000) { favourites.getFavouritesCount() } is Result.Failure)
    }
}
