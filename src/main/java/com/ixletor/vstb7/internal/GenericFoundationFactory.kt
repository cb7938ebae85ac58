/*
 * Produces a logger by handing a fresh GenericLogger builder to the caller's configuration block,
 * then building whichever builder that block returns.
 */
package com.ixletor.vstb7.internal

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.logging.internal.GenericLogger

/**
 * A generic implementation of [AndroidFoundationFactory].
 */
internal class GenericFoundationFactory : AndroidFoundationFactory() {

    override fun loggerWith(logBuilderBlock: Logger.Builder.() -> Logger.Builder): Logger {
        val loggerBuilder = GenericLogger.Builder()
        return loggerBuilder.logBuilderBlock().build()
    }
}
