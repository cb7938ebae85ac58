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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J27: the speed test runs its downloads against the stand-in; when none of them succeeds it reports
 * 143361. (A successful run needs transfers of at least 100 ms, which a local server does not give
 * reliably.)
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
}
