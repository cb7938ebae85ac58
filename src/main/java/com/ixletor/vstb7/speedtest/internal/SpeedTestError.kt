package com.ixletor.vstb7.speedtest.internal

/**
 * A common, sealed class for the speed test modules.
 * It provides a consistent structure for error reporting.
 * Exceptions are internal implementation details.
 */
sealed class SpeedTestError(val errorCode: Int, val errorMessage: String) : Exception(errorMessage) {

    /**
     * A single shared instance, so every throw carries the same code and message.
     */
    object AllTransfersFailed : SpeedTestError(
        errorCode = 143361,
        errorMessage = "All download attempts failed."
    ) {
        /**
         * The code is added to the text so that logs show which error occurred.
         */
        override fun toString(): String =
            "SpeedTestError: $errorMessage (Code: $errorCode)"
    }
    
}
