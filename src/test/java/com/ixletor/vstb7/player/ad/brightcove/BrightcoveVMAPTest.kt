/*
 * Checks the VMAP download and parsing. handleVMAPAndWebVTTSequentialDownloads returns a
 * result/error pair whose result holds the content URL, the cue points and the thumbnails.
 * parseVMAPContent parses an inline VMAP string, and toAdBreakInfoGroups keys the resulting breaks
 * by start position in milliseconds. Each test uses a fresh backend with the extras routes.
 */
package com.ixletor.vstb7.player.ad.brightcove

import android.app.Application
import backend.Backend
import backend.sdkExtrasRoutes
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.brightcove.internal.util.handleVMAPAndWebVTTSequentialDownloads
import com.ixletor.vstb7.player.ad.brightcove.internal.vmap.util.parseVMAPContent
import com.ixletor.vstb7.player.ad.cuepoint.util.toAdBreakInfoGroups
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The stand-in's VMAP becomes ad cue points grouped into a preroll and a midroll
 * break, with the stitched stream and its WebVTT thumbnails; a VMAP that cannot be had is an error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrightcoveVMAPTest {
    private val backend = Backend().sdkExtrasRoutes().start()

    @After
    fun stop() = backend.stop()

    @Test
    fun vmapAdsBecomeCuePointsWithTheStreamAndThumbnails() = runBlocking {
        // In these tests exactly one side of the pair is non-null: the result here, the error for
        // the missing VMAP.
        val (result, error) = handleVMAPAndWebVTTSequentialDownloads(backend.baseUrl + "ads/vmap/video-1")
        assertNull(error)
        val (contentUrl, cuePoints, thumbnails) = result!!
        assertEquals(backend.baseUrl + "media/stitched/video-1.mpd", contentUrl)
        // Cue points keep the VMAP's order: both preroll ads, then the midroll ad.
        assertEquals(listOf("pre-1", "pre-2", "mid-1"), cuePoints!!.map { it.id })
        assertEquals(5_000.0, cuePoints[0].skipOffsetMs)
        val breaks = cuePoints.toAdBreakInfoGroups()
        assertEquals(AdContentTimePosition.PREROLL, breaks[0.0]!!.contentTimePosition)
        // The preroll group spans 25000 ms, and the delta of 0.0 demands an exact match.
        assertEquals(25_000.0, breaks[0.0]!!.durationMs, 0.0)
        // The midroll group is keyed by its content position, 60000.0 ms.
        assertEquals(AdContentTimePosition.MIDROLL, breaks[60_000.0]!!.contentTimePosition)
        // Thumbnail ranges are Long millisecond ranges that meet at 10000, which both of them
        // include.
        assertEquals(listOf(0L..10_000L, 10_000L..20_000L), thumbnails!!.map { it.thumbnailTimeRange })
    }

    @Test
    fun aSkipOffsetInPercentKeepsTheAds() {
        // Only the cue points are kept from the parsed pair.
        val (_, cuePoints) = parseVMAPContent("""<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
            <vmap:AdBreak timeOffset="start" breakType="linear"><vmap:AdSource><vmap:VASTAdData><VAST version="3.0">
            <Ad id="pre-1"><InLine><Creatives><Creative><Linear skipoffset="25%"><Duration>00:00:20</Duration></Linear></Creative></Creatives></InLine></Ad>
            </VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>""")
        assertEquals(listOf("pre-1"), cuePoints.map { it.id })
        // A skipoffset of 25% of the 20 s duration becomes 0.25 × 20000 = 5000 ms, and the ad is
        // kept in the list rather than dropped.
        assertEquals(5_000.0, cuePoints[0].skipOffsetMs)
    }

    @Test
    fun aMissingVmapIsAnError() = runBlocking {
        // No route serves ads/missing, so the download yields an error and no result.
        val (result, error) = handleVMAPAndWebVTTSequentialDownloads(backend.baseUrl + "ads/missing")
        assertNull(result)
        assertTrue(error != null)
    }
}
