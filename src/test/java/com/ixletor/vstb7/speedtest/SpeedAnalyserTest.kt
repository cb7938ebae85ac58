package com.ixletor.vstb7.speedtest

import android.app.Application
import backend.Backend
import backend.sdkExtrasRoutes
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.speedtest.model.QualityURLSet
import com.ixletor.vstb7.speedtest.model.SpeedTestResult
import java.net.URL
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
 * The speed test runs its downloads against the stand-in, which sends the test files throttled so
 * that each transfer lasts long enough to count; when none of them succeeds it reports 143361.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpeedAnalyserTest {
    private val backend = Backend().sdkExtrasRoutes().start()

    @After
    fun stop() = backend.stop()

    private fun measure(urls: QualityURLSet): Pair<SpeedTestResult?, Error?> = runBlocking {
        var result: SpeedTestResult? = null
        var error: Error? = null
        SpeedAnalyser.measureSpeed(urls, { _, _ -> }, { result = it }, { error = it })
        result to error
    }

    @Test
    fun failedDownloadsReportTheSpeedTestError() {
        val missing = URL(backend.baseUrl + "missing")
        val (result, error) = measure(QualityURLSet(missing, missing, missing))
        assertNull(result)
        assertEquals(143361, error!!.errorCode)
    }

    @Test
    fun speedIsTheBytesOfTheSuccessfulTransfersOverTheirTime() {
        // 30,000 bytes at 150,000 bytes/s: about 200 ms each; the missing file counts for nothing
        val slow = URL(backend.baseUrl + "speedtest/30000?rate=150000")
        val (result, error) = measure(QualityURLSet(slow, URL(backend.baseUrl + "missing"), slow))
        assertNull(error)
        assertTrue(result!!.totalTestDurationMs in 200..1500)
        assertEquals(60_000 * 8 / 1_000_000.0 / (result.totalTestDurationMs / 1000.0), result.averageSpeedMbps, 1e-9)
    }
}
