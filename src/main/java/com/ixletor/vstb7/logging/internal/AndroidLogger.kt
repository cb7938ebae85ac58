/*
 * Android implementation of Logger. Each level method checks that level's bit in verboseMask
 * through applyFilter, and only then builds the message and passes it with the tag to
 * LogInstrumentation, so the lazy message is never evaluated for disabled levels.
 * applyCallSiteInfo can prefix the message with the caller's class, method and line. Instances
 * come only from AndroidBuilder, which ties that prefix option to
 * FoundationInternals.isDebugBuild.
 */
package com.ixletor.vstb7.logging.internal

import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.ixletor.vstb7.internal.FoundationInternals
import com.ixletor.vstb7.logging.Logger

internal class AndroidLogger private constructor(
    override val tag: String,
    override val verboseMask: Int,
    private val prefixCallSiteInfo: Boolean
) : Logger {

    override fun trace(lazyMessage: () -> String) {
        applyFilter(Logger.Level.TRACE) {
            LogInstrumentation.v(tag, applyCallSiteInfo(lazyMessage = lazyMessage))
        }
    }

    override fun debug(lazyMessage: () -> String) {
        applyFilter(Logger.Level.DEBUG) {
            LogInstrumentation.d(tag, applyCallSiteInfo(lazyMessage = lazyMessage))
        }
    }

    override fun info(lazyMessage: () -> String) {
        applyFilter(Logger.Level.INFO) {
            LogInstrumentation.i(tag, applyCallSiteInfo(lazyMessage = lazyMessage))
        }
    }

    override fun warn(lazyMessage: () -> String) {
        applyFilter(Logger.Level.WARN) {
            LogInstrumentation.w(tag, applyCallSiteInfo(lazyMessage = lazyMessage))
        }
    }

    /**
     * Both error overloads pass forceApply = true, so error messages carry the call-site prefix
     * even when prefixCallSiteInfo is false.
     */
    override fun error(lazyMessage: () -> String) {
        applyFilter(Logger.Level.ERROR) {
            LogInstrumentation.e(tag, applyCallSiteInfo(true, lazyMessage))
        }
    }

    override fun error(throwable: Throwable?, lazyMessage: () -> String) {
        applyFilter(Logger.Level.ERROR) {
            LogInstrumentation.e(tag, applyCallSiteInfo(true, lazyMessage), throwable)
        }
    }

    private inline fun applyFilter(level: Logger.Level, executionBlock: () -> Unit) {
        if (isLevelEnabled(level)) executionBlock()
    }

    // Inlined into the logging methods so that stack[1] is the logger's caller.
    private inline fun applyCallSiteInfo(forceApply: Boolean = false, lazyMessage: () -> String): String {
        return if (!forceApply && !prefixCallSiteInfo) {
            lazyMessage() ?: ""
        } else {
            val stack = Throwable().stackTrace
            val callSiteFullClassName = stack[1].className
            val callSiteClassName =
                callSiteFullClassName.substring(callSiteFullClassName.lastIndexOf(".") + 1)
            val callSiteMethodName = stack[1].methodName
            val callSiteLineNumber = stack[1].lineNumber
            ("[$callSiteClassName:$callSiteMethodName@$callSiteLineNumber] " + (lazyMessage()
                ?: ""))
        }
    }

    internal class AndroidBuilder : Logger.Builder() {
        override var prefixCallSiteInfo: Boolean =
            FoundationInternals.isDebugBuild

        /**
         * Outside debug builds this call is ignored, so the prefix stays at its default of false
         * for levels below error.
         */
        override fun prefixCallSiteInfo(truthValue: Boolean): AndroidBuilder {
            if (FoundationInternals.isDebugBuild) this.prefixCallSiteInfo = truthValue
            return this
        }

        override fun build(): AndroidLogger = AndroidLogger(tag, verboseMask, prefixCallSiteInfo)
    }
}
