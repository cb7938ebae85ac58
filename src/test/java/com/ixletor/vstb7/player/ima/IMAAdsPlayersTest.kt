package com.ixletor.vstb7.player.ima

import android.app.Application
import android.net.Uri
import backend.Backend
import backend.sdkExtrasRoutes
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.PlayerGlobalResources
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInsertionType
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.ima.model.csai.CSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.vod.VodSSAIAdsRequest
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackState
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * IMA ads over content the stand-in serves. Under Robolectric no IMA ad is ever loaded (the
 * media3 IMA stand-in reaches no ad service, and the served IMA SDK's DAI stream never resolves), so
 * each test follows the path the players take when the ads fail: the error reaches the ad listeners
 * and the content plays on its own. DAI runs both ways the module offers: the DAI player builder
 * (served IMA SDK) and the ad-composed player over the media3 IMA extension.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IMAAdsPlayersTest {
    private val backend = Backend().sdkExtrasRoutes().start()
    private val adErrors = CopyOnWriteArrayList<Error>()
    private val adListener = object : AdEventListener {
        override fun onAdError(error: Error) { adErrors += error }
    }
    // Sent at twice its playing rate, so the content is still playing when the test looks.
    private val contentURL get() = backend.baseUrl + "triton/stream.wav?sbmid=content&rate=8000"

    @Before fun setUp() = PlayerGlobalResources.acquirePlayerResources()
    @After fun tearDown() = backend.stop()

    @Test
    fun clientSideAdsFromAVastTagFailAndTheContentPlays() {
        val content = PlayerBuilder().mediaURL(contentURL).mediaType(MediaType.OTHER).drmScheme(DRMScheme.NONE)
            .build(RuntimeEnvironment.getApplication())
        val player = IMAAdsPlayerFactory.imaAdComposedPlayerWith(content, CSAIAdsRequest(backend.baseUrl + "ads/vast/preroll"))
        assertEquals(AdInsertionType.CSAI, player.adInsertionType)
        player.registerAdListener(adListener)
        player.play()
        awaitUntil(what = "the content playing") { player.playbackState == PlaybackState.STARTED }
        awaitUntil(what = "the ad error") { adErrors.isNotEmpty() }
        // The listeners get the player's ad playback error around the IMA loader's.
        assertEquals(266241, adErrors.single().errorCode)
        assertEquals(1005, adErrors.single().internalError?.errorCode)
    }

    @Test
    fun aDaiStreamThatDoesNotResolvePlaysTheFallbackContent() {
        val builder = IMADaiAdsPlayerBuilder().setStreamURLLoadTimeoutMs(500)
        builder.mediaURL(contentURL).mediaType(MediaType.OTHER).drmScheme(DRMScheme.NONE)
        val result = runBlocking {
            builder.build(RuntimeEnvironment.getApplication(), VodSSAIAdsRequest(contentSourceId = "cms-1", videoId = "video-1"))
        }
        val player = (result as Result.Success).value!!
        assertEquals(AdInsertionType.SSAI, player.adInsertionType)
        // The stream failed to load, so a listener is told so at once instead of being registered.
        player.registerAdListener(adListener)
        assertEquals(listOf(266241), adErrors.map { it.errorCode })
        player.play()
        awaitUntil(what = "the fallback content playing") { player.playbackState == PlaybackState.STARTED }
        assertEquals(contentURL, player.contentURL)
    }

    @Test
    fun aDaiStreamThroughTheMedia3ExtensionFailsAndItsContentPlays() {
        val content = PlayerBuilder().mediaURL(contentURL).mediaType(MediaType.OTHER).drmScheme(DRMScheme.NONE)
            .build(RuntimeEnvironment.getApplication())
        val request = VodSSAIAdsRequest(contentUrl = contentURL, contentSourceId = "cms-1", videoId = "video-1")
        val player = IMAAdsPlayerFactory.imaAdComposedPlayerWith(content, request)
        // The stream request travels as the IMA extension's ssai:// URI.
        assertEquals(listOf("cms-1", "video-1", contentURL), Uri.parse(request.adTagUrl).run {
            listOf(getQueryParameter("contentSourceId"), getQueryParameter("videoId"), getQueryParameter("contentUrl"))
        })
        player.registerAdListener(adListener)
        player.play()
        awaitUntil(what = "the ad error") { adErrors.isNotEmpty() }
        assertEquals(listOf(266241 to 1020), adErrors.map { it.errorCode to it.internalError?.errorCode })
        awaitUntil(what = "the content playing") { player.playbackState == PlaybackState.STARTED }
    }
}
