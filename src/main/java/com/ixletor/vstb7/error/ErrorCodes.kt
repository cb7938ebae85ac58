package com.ixletor.vstb7.error

/**
 * Holder of the error-code annotations.
 */
interface ErrorCodes {
    /**
     * Marks an Int that is an error category: the 0xF0000000 section of an error code.
     */
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ErrorCategory
}
