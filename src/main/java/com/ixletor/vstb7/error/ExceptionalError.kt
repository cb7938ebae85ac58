package com.ixletor.vstb7.error

/**
 * Represents an [Error] which occurs out of an [Exception]
 */
interface ExceptionalError: Error {

    /**
     * The [Exception] that was internally caught by the system
     */
    val internalException: Exception

}
