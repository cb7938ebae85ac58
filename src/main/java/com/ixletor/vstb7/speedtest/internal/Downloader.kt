/*
 * Measures download throughput for one URL by streaming a GET response body and emitting
 * TransferStats into a Flow. singleFileTransferFlow sends the request through a copy of the shared
 * client that carries the DNS timing listener, then hands the body stream to emitDownloadProgress.
 * That loop emits the rate for the latest interval whenever the progress interval has passed, and
 * stops at end of stream or at the transfer time limit. A whole-transfer stat follows only when
 * enough bytes and time were recorded.
 */
package com.ixletor.vstb7.speedtest.internal

import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import com.ixletor.vstb7.speedtest.internal.model.TransferStats
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.Request

internal class Downloader : NetworkSpeedTester() {

    /**
     * The flow is cold, so each collector makes its own request; execute() blocks the collecting
     * coroutine's thread, and use closes the response on completion, failure or cancellation.
     */
    override fun singleFileTransferFlow(url: URL, dnsListener: DnsTimingListener): Flow<TransferStats> = flow<TransferStats> {
        OkHttp3Instrumentation.newCall(
            client.newBuilder()
                .eventListener(dnsListener)
                .build(),
            OkHttp3Instrumentation.build(Request.Builder().url(url).get())
        ).execute().use { response ->
                if (!response.isSuccessful) {
                    logger.trace { "Response is not successful for url $url with code ${response.code}" }
                    // return@flow completes the flow normally, so a failed status gives the
                    // collector an empty flow rather than an exception.
                    return@flow
                }
                val inputStream = response.body?.byteStream()
                if (inputStream == null) {
                    logger.trace { "Response body is null for url $url, skipping this URL" }
                    return@flow
                }
                inputStream.emitDownloadProgress(url) { stats ->
                    logger.trace { "Emitting download progress for $url: $stats" }
                    emit(stats)
                }
            }
    }

    suspend fun InputStream.emitDownloadProgress(url: URL, emit: suspend (TransferStats) -> Unit) {
        var totalBytes = 0L
        val start = System.currentTimeMillis()
        var lastCallBackTime = start
        var bytesSinceLast = 0L
        // Reading stops once this much time has elapsed since the start
        val totalTimeoutMs = DEFAULT_TRANSFER_LIMIT_MS
        val buffer = ByteArray(BUFFER_SIZE_BYTES)
        logger.trace { "Starting download for url $url" }
        // use closes the body stream whether the loop ends at end of stream, at the time limit, or
        // by an exception.
        use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                totalBytes += read
                bytesSinceLast += read
                val currentTime = System.currentTimeMillis()
                val elapsed = currentTime - start

                // Progress rates cover only the bytes read since the last emission, so
                // bytesSinceLast and lastCallBackTime are reset together.
                if (currentTime.shouldEmitProgress(lastCallBackTime)) {
                    emit(progressStats(url, totalBytes, elapsed, bytesSinceLast, currentTime - lastCallBackTime))
                    bytesSinceLast = 0
                    lastCallBackTime = currentTime
                }

                // The limit is checked only after a read returns, so one slow blocking read can
                // run past it.
                if (elapsed >= totalTimeoutMs) break
            }
        }
        val end = System.currentTimeMillis()
        emitFinalIfValid(url, totalBytes, end - start, emit)
    }

    fun Long.shouldEmitProgress(lastCallBackTime: Long): Boolean = (this - lastCallBackTime) >= PROGRESS_UPDATE_INTERVAL_MS

    fun progressStats(
        url: URL,
        totalBytes: Long,
        elapsedTime: Long,
        bytesSinceLast: Long,
        intervalMs: Long
    ): TransferStats {
        val dt = intervalMs / MILLISECONDS_TO_SECONDS_DIVISOR
        // Throughput over the last interval in megabits per second
        val mbps = if (dt > 0) (BITS_PER_BYTE * bytesSinceLast / BYTES_TO_MEGABITS_DIVISOR) / dt else 0.0
        return TransferStats(url, totalBytes, elapsedTime, mbps)
    }

    suspend fun emitFinalIfValid(
        url: URL,
        bytes: Long,
        durationMs: Long,
        emit: suspend (TransferStats) -> Unit
    ) {
        // Tiny or very short transfers give no final stat, so the collector sees only their
        // progress emissions, if any.
        if (bytes < MIN_BYTES || durationMs < MIN_DURATION_MS) {
            logger.trace { "Skipped minimal/empty download for $url" }
            return
        }
        val mbps = (BITS_PER_BYTE * bytes / BYTES_TO_MEGABITS_DIVISOR) / (durationMs / MILLISECONDS_TO_SECONDS_DIVISOR)
        emit(TransferStats(url, bytes, durationMs, mbps))
    }
}
