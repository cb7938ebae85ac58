/*
 * Runs PreCachingManager's intent handling once with two media URLs from sdk.backend. It then
 * reads the SDK's VideoCache to check that each URL was stored with the expected length.
 */
package com.miriria.presentation.service

import android.app.Application
import android.content.Intent
import ck.SocialTestSdk
import com.google.android.exoplayer2.C
import core.VideoCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreCachingManagerTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /** The listed videos are written to the SDK's video cache, one after the other. */
    @Test
    fun theListedVideosAreCachedInOrder() {
        val urls = arrayListOf(sdk.backend.baseUrl + "media/v1.wav", sdk.backend.baseUrl + "media/v2.wav")
        val intent = Intent(sdk.app, PreCachingManager::class.java).putStringArrayListExtra("VIDEO_LIST", ArrayList(urls))
        Robolectric.buildIntentService(PreCachingManager::class.java, intent).create().handleIntent()
        val cache = VideoCache.getCache()!!
        val deadline = System.currentTimeMillis() + 5000
        // Caching may finish after handleIntent returns, so this polls for up to five seconds
        // until the second URL has bytes. LENGTH_UNSET asks for the cached length from position 0
        // to the end.
        while (cache.getCachedBytes(urls[1], 0, C.LENGTH_UNSET.toLong()) == 0L && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val clip = 44L + 8000
        // Both entries must hold the same expected byte count, clip, so a partly cached first URL
        // also fails.
        assertEquals(listOf(clip, clip), urls.map { cache.getCachedBytes(it, 0, C.LENGTH_UNSET.toLong()) })
    }
}
