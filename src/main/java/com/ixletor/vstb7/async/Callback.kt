package com.ixletor.vstb7.async

/**
 * Completion of an asynchronous operation: exactly one of [value] or [throwable] is non-null.
 */
fun interface Callback<T, E> {
    fun complete(value: T?, throwable: E?)
}
