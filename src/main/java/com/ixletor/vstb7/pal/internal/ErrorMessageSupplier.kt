/*
 * Supplies an Error's string form lazily, as a logger message lambda.
 */
package com.ixletor.vstb7.pal.internal

import com.ixletor.vstb7.error.Error

internal class ErrorMessageSupplier(private val error: Error) : () -> String {

    override fun invoke(): String = "$error"
}
