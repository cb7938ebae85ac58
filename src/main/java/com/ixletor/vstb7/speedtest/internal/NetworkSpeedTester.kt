package com.ixletor.vstb7.speedtest.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.speedtest.internal.model.TransferStats
import com.ixletor.vstb7.speedtest.model.SpeedTestResult
import java.io.IOException
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient

/**
 * Abstract base class for tools that measure network speed by performing a series of
 * timed data transfers from external sources.
 *
 * The transfers run one after another; subclasses provide the single-transfer engine
 * through [singleFileTransferFlow].
 */
internal abstract class  NetworkSpeedTester {

    val client = OkHttpClient()

    /**
     * Measures network download speed by downloading one file at a time from each URL.
     *
     * This function serially downloads a file from each URL. It collects results from
     * successful transfers and ignores failures. The final speed is the total number of
     * transferred bytes divided by the total transfer duration.
     *
     * @param urls The list of file URLs to download for the test.
     * @param onProgress A callback to report real-time progress as `(currentSpeedMbps, durationMs)`.
     * @return `SpeedTestResult` object containing the final speed, DNS resolution time and total duration.
     * @throws SpeedTestError.AllTransfersFailed if every transfer attempt fails.
     */
    suspend fun measureSpeed(
        urls: List<URL>,
        onProgress: (currentSpeedMbps: Double, durationMs: Long) -> Unit
    ): SpeedTestResult {
        // Transfers run on the IO dispatcher, so the loop below doesn't block the caller's thread.
        return withContext(Dispatchers.IO) {
            val results = mutableListOf<TransferStats>()
            val dnsDurations = mutableListOf<Long>()
            for (url in urls) {
                // A new listener for each URL, so DNS times from one transfer never carry over
                // into the next.
                val dnsListener = DnsTimingListener()
                try {
                    // Only the last value the flow emits counts as the transfer's result. A flow
                    // that emits nothing adds no result and no DNS time.
                    var lastResultFromFlow: TransferStats? = null
                    // Collect every progress update and its result.
                    singleFileTransferFlow(url, dnsListener).collect { progress ->
                        onProgress(progress.speedMbps, progress.durationMs)
                        lastResultFromFlow = progress // Keep this updated
                    }
                    // On success (no exception was thrown), add the last captured result
                    lastResultFromFlow?.let {
                        results.add(it)
                        // DNS times are recorded only for successful transfers, so failed URLs
                        // never affect the average.
                        dnsDurations.add(dnsListener.dnsDurationMs())
                    }
                } catch (e: SocketTimeoutException) {
                    logger.trace { "SocketTimeoutException for url $url: ${e.message}" }
                } catch (e: UnknownHostException) {
                    logger.trace { "UnknownHostException for url $url: ${e.message}" }
                } catch (e: IOException) {
                    logger.trace { "IOException for url $url: ${e.message}" }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    logger.trace { "Other Exception for url $url: ${e.message}" }
                }
            }

            // This also throws when urls is empty.
            if (results.isEmpty()) {
                throw SpeedTestError.AllTransfersFailed
            }
            // Calculate average of the *successfully measured* DNS times
            val averageDnsMs = dnsDurations.filter { it > 0 }
                .takeIf { it.isNotEmpty() }
                ?.average()?.toLong() ?: 0L

            aggregateResults(results, averageDnsMs)
        }
    }

    /**
     * Speed is total bytes over total time, not an average of per-transfer speeds. For example,
     * 5,000,000 bytes over 2000 ms is 40 megabits in 2.0 s, which is 20.0 Mbps.
     */
    fun aggregateResults(perTargetResults: List<TransferStats>, averageDnsTimeMs: Long):SpeedTestResult{
        // Aggregate the results into a final single speed.
        val totalBytes = perTargetResults.sumOf { it.bytes }
        val totalDurationMs = perTargetResults.sumOf { it.durationMs }
        val totalDurationSeconds = totalDurationMs / MILLISECONDS_TO_SECONDS_DIVISOR
        val finalSpeedMbps = if (totalDurationSeconds > 0) {
            (totalBytes * BITS_PER_BYTE) / BYTES_TO_MEGABITS_DIVISOR / totalDurationSeconds
        } else {
            0.0
        }

        return SpeedTestResult(
            averageSpeedMbps = finalSpeedMbps,
            averageDnsResolutionTimeMs = averageDnsTimeMs,
            totalTestDurationMs = totalDurationMs
        )
    }

    /**
     * Abstract method to be implemented by subclasses.
     * This is the "engine" that performs a single file transfer and emits progress updates.
     *
     * @param url The URL to transfer.
     * @param dnsListener The listener to track DNS resolution time for this transfer.
     * @return A cold `Flow` of `TransferStats`.
     */
    protected abstract fun singleFileTransferFlow(
        url: URL,
        dnsListener: DnsTimingListener
    ): Flow<TransferStats>

    companion object {
        // Milliseconds per second
        internal const val MILLISECONDS_TO_SECONDS_DIVISOR = 1000.0
        internal const val BITS_PER_BYTE = 8
        internal const val BYTES_TO_MEGABITS_DIVISOR = 1_000_000.0
        internal const val MIN_DURATION_MS = 100L
        internal const val BUFFER_SIZE_BYTES = 64 * 1024

        internal const val PROGRESS_UPDATE_INTERVAL_MS: Long = 1000
        internal const val DEFAULT_TRANSFER_LIMIT_MS: Long = 15000
        internal const val MIN_BYTES: Long = 10_000

        val logger = FoundationFactory.defaultPlatformFactory().loggerWith {
            tag("NETWORK-SPEED-TEST")
            maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
        }
    }

    /**
     * An OkHttp event listener that records the start and end times of DNS resolution
     * to capture the DNS resolution time of a call.
     */
    class DnsTimingListener : EventListener() {
        /**
         * Times are wall-clock milliseconds. A value of 0 means the event has not fired.
         */
        private var dnsStartTime: Long = 0
        private var dnsEndTime: Long = 0

        override fun dnsStart(call: Call, domainName: String) {
            dnsStartTime = System.currentTimeMillis()
        }

        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
            dnsEndTime = System.currentTimeMillis()
        }

        fun dnsDurationMs(): Long {
            // The end time stays 0 when dnsEnd never fires for the call. The call then reports 0,
            // and that 0 is left out of the average.
            val duration = if (dnsEndTime.toInt() == 0) {
                logger.trace { "DNS resolution did not occur for this call, possibly because the result was retrieved from cache." }
                0L
            } else {
                val durationMs = dnsEndTime - dnsStartTime
                logger.trace { "DNS resolution took $durationMs ms" }
                durationMs
            }
            return duration
        }
    }

}
