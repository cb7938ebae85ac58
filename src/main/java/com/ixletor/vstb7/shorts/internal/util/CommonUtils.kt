/*
 * Holds shared helpers for the shorts player: a tagged logger, and a preload count fixed by the
 * device's performance class. The logger is created before the preload count because computing the
 * count logs through it. getPagesWindow turns the count into the set of page indices around the
 * current page.
 */
package com.ixletor.vstb7.shorts.internal.util

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.performance.DeviceCapability
import com.ixletor.vstb7.performance.DevicePerformanceClassifier

class CommonUtils {

    companion object {
        private const val DEFAULT_PRELOAD_COUNT_HIGH_END_DEVICE = 7
        private const val DEFAULT_PRELOAD_COUNT_MEDIUM_END_DEVICE = 5
        private const val DEFAULT_PRELOAD_COUNT_LOW_END_DEVICE = 3
        const val DEFAULT_PREFERRED_INITIAL_BUFFER_DURATION = 2500

        /**
         * Other helpers in this package log errors through this logger.
         */
        val logger: Logger = FoundationFactory.defaultPlatformFactory().loggerWith {
            tag("MICRODRAMA")
            prefixCallSiteInfo(true)
            maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
        }

        /**
         * The when covers every DeviceCapability value with no else branch, so preloadCount is
         * assigned on every path. The three classes map to 7, 5 and 3 pages.
         */
        private fun getPreloadCount(): Int {
            val preloadCount: Int
            when(DevicePerformanceClassifier.getDeviceCapabilities()){
                DeviceCapability.HIGH_END -> {
                    preloadCount = DEFAULT_PRELOAD_COUNT_HIGH_END_DEVICE
                    logger.trace { "Device is clasified as ${DevicePerformanceClassifier.getDeviceCapabilities()}" +
                            "and the preload count is $DEFAULT_PRELOAD_COUNT_HIGH_END_DEVICE" }
                }
                DeviceCapability.MID_RANGE -> {
                    preloadCount = DEFAULT_PRELOAD_COUNT_MEDIUM_END_DEVICE
                    logger.trace { "Device is clasified as ${DevicePerformanceClassifier.getDeviceCapabilities()}" +
                            "and the preload count is $DEFAULT_PRELOAD_COUNT_MEDIUM_END_DEVICE" }
                }
                DeviceCapability.LOW_END -> {
                    preloadCount = DEFAULT_PRELOAD_COUNT_LOW_END_DEVICE
                    logger.trace { "Device is clasified as ${DevicePerformanceClassifier.getDeviceCapabilities()}" +
                            "and the preload count is $DEFAULT_PRELOAD_COUNT_LOW_END_DEVICE"
                    }
                }
            }
            return preloadCount
        }


        /**
         * Computed once, when the companion object is first used. It must stay below logger,
         * because properties initialise in declaration order and getPreloadCount calls logger.
         */
        private val preloadCount = getPreloadCount()

        /**
         * Gives the plain decimal form of the number; for example, 1200 becomes "1200".
         */
        fun formatCount(count: Int): String {
            return count.toString()
        }

        // Pages within the preload window around currentPage, limited to valid page indices
        fun getPagesWindow(currentPage: Int, totalPages: Int): Set<Int> {
            // The window holds exactly preloadCount indices and leans back when the count is even.
            // With a count of 5, half is 2, so page 4 gives 2..6. Page 0 with 10 pages gives
            // -2..2, which is clipped to {0, 1, 2}.
            val half = preloadCount / 2
            return (currentPage - half..currentPage + (preloadCount - half - 1))
                .filter { it in 0..<totalPages }
                .toSet()
        }
    }

}
