/*
 * Writes log lines to standard output in the form "LEVEL/tag: message". Every level method funnels
 * into one private inline log that checks isLevelEnabled first, so the message lambda runs only
 * for enabled levels. The private constructor means instances come only from the nested Builder.
 */
package com.ixletor.vstb7.logging.internal

import com.ixletor.vstb7.logging.Logger

/**
 * Logger for runtimes without android.util.Log: writes "LEVEL/tag: message" lines to standard output.
 */
internal class GenericLogger private constructor(
    override val tag: String,
    override val verboseMask: Int
) : Logger {

    override fun trace(lazyMessage: () -> String) = log(Logger.Level.TRACE, lazyMessage)

    override fun debug(lazyMessage: () -> String) = log(Logger.Level.DEBUG, lazyMessage)

    override fun info(lazyMessage: () -> String) = log(Logger.Level.INFO, lazyMessage)

    override fun warn(lazyMessage: () -> String) = log(Logger.Level.WARN, lazyMessage)

    override fun error(lazyMessage: () -> String) = log(Logger.Level.ERROR, lazyMessage)

    /**
     * A null throwable adds nothing; otherwise its toString follows after a space, e.g.
     * "ERROR/tag: load failed java.io.IOException: timeout".
     */
    override fun error(throwable: Throwable?, lazyMessage: () -> String) =
        log(Logger.Level.ERROR) { lazyMessage() + (throwable?.let { " $it" } ?: "") }

    private inline fun log(level: Logger.Level, lazyMessage: () -> String) {
        if (isLevelEnabled(level)) println("${level.name}/$tag: ${lazyMessage()}")
    }

    internal class Builder : Logger.Builder() {
        override fun build(): Logger = GenericLogger(tag, verboseMask)
    }
}
