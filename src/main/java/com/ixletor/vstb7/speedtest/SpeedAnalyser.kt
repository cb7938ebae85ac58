/*
 * Runs a bandwidth test over a set of quality URLs by handing them to one shared Downloader and
 * repackaging its result. Two entry points do the same work. One can be called from Java; it
 * starts its own IO coroutine and reports to a listener. The other suspends and reports through
 * three lambdas in the caller's coroutine. Progress passes straight through. A SpeedTestError
 * keeps its own code and message, and any other exception becomes one fixed generic error.
 */
package com.ixletor.vstb7.speedtest

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.error.ErrorUtils
import com.ixletor.vstb7.speedtest.internal.Downloader
import com.ixletor.vstb7.speedtest.internal.SpeedTestError
import com.ixletor.vstb7.speedtest.model.QualityURLSet
import com.ixletor.vstb7.speedtest.model.SpeedTestResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class is used to measure the internet bandwidth speeds in Mbps.
 *
 * The results are returned to the [SpeedTestProgressListener.onComplete]
 * callback after a series of downloads initiated via coroutine.
 */
class SpeedAnalyser {
    companion object {
        /**
         * Created on first use and shared by every call from both entry points, so tests that run
         * at the same time use the same instance.
         */
        private val downloader: Downloader by lazy {
            Downloader()
        }

        /**
         * Measures download speed by fetching content from provided URLs.
         * Results are delivered via [SpeedTestProgressListener] callbacks.
         *
         * @param urls Set of URLs for download tests
         * @param listener Listener to receive progress and completion callbacks
         */
        @JvmStatic
        fun measureSpeed(
            urls: QualityURLSet,
            listener: SpeedTestProgressListener
        ) {
            // Nothing keeps this scope or the launched job, so the caller has no handle to cancel
            // the test, and callbacks arrive on an IO thread rather than the caller's thread.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val result = downloader.measureSpeed(
                        urls = urls.asList(),
                        onProgress = { speedMbps, downloadedBytes ->
                            listener.onProgress(speedMbps, downloadedBytes)
                        }
                    )

                    // Only average speed, average DNS resolution time and total duration are
                    // copied from the downloader's result.
                    listener.onComplete(
                        SpeedTestResult(
                            averageSpeedMbps = result.averageSpeedMbps,
                            averageDnsResolutionTimeMs = result.averageDnsResolutionTimeMs,
                            totalTestDurationMs = result.totalTestDurationMs
                       )
                    )
                } catch (error: SpeedTestError) {
                    // The error keeps the downloader's own code and message.
                    listener.onError(
                        Error.create(
                            error.errorCode,
                            error.errorMessage
                        )
                    )
                } catch (e: Exception) {
                    // Any other exception, a CancellationException included, maps to this same
                    // fixed code and message.
                    listener.onError(
                        ErrorUtils.Error(
                            143361,
                            "All download attempts failed."
                        )
                    )
                }
            }
        }

        /**
         * Suspending variant of [measureSpeed] that reports through the given callbacks.
         */
        suspend fun measureSpeed(
            urls: QualityURLSet,
            onProgress: (speedMbps: Double, downloadedBytes: Long) -> Unit,
            onComplete: (result: SpeedTestResult) -> Unit,
            onError: (error: Error) -> Unit
        ) {
            // No new scope here: the call suspends until the downloader finishes, then reports
            // exactly one of onComplete or onError.
            try {
                val result = downloader.measureSpeed(
                    urls = urls.asList(),
                    onProgress = { speedMbps, downloadedBytes ->
                        onProgress(speedMbps, downloadedBytes)
                    }
                )
                onComplete(
                    SpeedTestResult(
                        averageSpeedMbps = result.averageSpeedMbps,
                        averageDnsResolutionTimeMs = result.averageDnsResolutionTimeMs,
                        totalTestDurationMs = result.totalTestDurationMs
                    )
                )
            } catch (error: SpeedTestError) {
                onError(
                    Error.create(
                        error.errorCode,
                        error.errorMessage
                    )
                )
            } catch (e: CancellationException) {
                // Rethrown ahead of the generic catch, so cancelling the caller's coroutine stops
                // it and is not reported as a failed download.
                throw e
            } catch (e: Exception) {
                // Any other exception gets the same fixed code and message as the listener
                // variant.
                onError(
                    ErrorUtils.Error(
                        143361,
                        "All download attempts failed."
                    )
                )
            }
        }
    }
}
