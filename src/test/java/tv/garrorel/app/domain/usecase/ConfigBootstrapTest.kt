/*
 * Checks the start-up chain against the local Backend: configuration, gateway token with its
 * queued refresh work, geo lookup and region, and localized messages. It also covers two failures:
 * an unreachable server, and a token the server has forgotten. waitingRefreshes counts enqueued
 * work by tag on a WorkManager that may still hold work from earlier tests. The test therefore
 * compares counts taken before and after bootstrap.
 */
package tv.garrorel.app.domain.usecase

import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import tv.garrorel.app.TvStandInTest
import tv.garrorel.app.data.local.config.IAuthToken
import tv.garrorel.app.domain.model.NetworkResult

class ConfigBootstrapTest : TvStandInTest() {

    /** The token refreshes waiting on the program's WorkManager (it outlives a test's application). */
    private fun waitingRefreshes() = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(
        "tv.garrorel.app.service.RefreshAuthWorkManager").get().count { it.state == WorkInfo.State.ENQUEUED }

    @Test
    fun configThenTokenThenGeoThenMessages() = runBlocking {
        val before = waitingRefreshes()
        bootstrap()
        // Every service URL of the config answer points back at the server that answered.
        assertEquals(backend.baseUrl + "ums/", get<GetSavedSystemConfigurationParamUseCase>().execute("UmsURL"))
        // No Ums refresh token before sign-in: the refresh sends nothing and reports an error.
        assertTrue(get<RefreshEvergenTokenUseCase>().execute().result() is NetworkResult.Error)
        // The stored gateway access token must carry the "gat-" prefix of tokens issued by this
        // server.
        assertTrue(get<IAuthToken>().oAuthData!!.accessToken!!.startsWith("gat-"))
        // bootstrap must enqueue exactly one more refresh work item.
        assertEquals(before + 1, waitingRefreshes())

        val geo = get<GetLocationUseCase>().execute().result() as NetworkResult.Success
        assertEquals("ph", geo.data!!.data!!.country)
        // The region must equal the country just returned by the geo lookup.
        assertEquals("ph", get<GetRegionUseCase>().execute())

        // Messages are updated before a key is read, because the ILocalizedMessages holder starts
        // empty.
        assertEquals(NetworkResult.Success(Unit), get<UpdateLocalizedMessageUseCase>().execute().result())
        assertEquals("Start watching", get<GetLocalizedMessageUseCase>().execute("content_detail.start_watching"))
    }

    @Test
    fun offlineConfigIsAnError() {
        // No bootstrap here: configuration is the first call, made with the server already
        // stopped.
        backend.stop()
        assertTrue(get<GetConfigurationUseCase>().execute().result() is NetworkResult.Error)
    }

    @Test
    fun geoLookupWithATokenTheGatewayNoLongerKnowsIsAnError() {
        bootstrap()
        (backend.state["tv.oauth"] as MutableMap<*, *>).clear()
        // With the server's "tv.oauth" state cleared, the token issued in bootstrap is unknown to
        // it, so the geo call must fail.
        assertTrue(get<GetLocationUseCase>().execute().result() is NetworkResult.Error)
    }
}
