package com.ixletor.vstb7.speedtest

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.speedtest.model.SpeedTestResult

/**
 * Receives the progress, the result or the error of a [SpeedAnalyser.measureSpeed] run.
 */
interface SpeedTestProgressListener {
    fun onProgress(speedMbps: Double, downloadedBytes: Long)
    fun onComplete(result: SpeedTestResult)
    fun onError(error: Error)
}
