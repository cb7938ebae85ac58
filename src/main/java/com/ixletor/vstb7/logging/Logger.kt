package com.ixletor.vstb7.logging

/**
 * Offers logging capabilities.
 */
interface Logger {
    companion object {
        /**
         * @direct="Logger.Platform"
         * The default logging level: [Level.ERROR]
         */
        val DEFAULT_LOGGER_LEVEL = Level.ERROR
    }

    /**
     * @direct="Logger.Level"
     * Defines verbose levels for Logger.
     * Logger instances verbose levels and [Builder.maxVerboseLevel] must be set to activate log
     * output.
     * @enum
     */
    enum class Level(val mask: Int) {
        /** Error log level. **/
        ERROR(1 shl 0),

        /** Warning log level. **/
        WARN(1 shl 1),

        /** Information log level. **/
        INFO(1 shl 2),

        /** Debug log level. **/
        DEBUG(1 shl 3),

        /** Trace log level. **/
        TRACE(1 shl 4)
    }

    /** Tag of the logger that will appear with each log messages. **/
    val tag: String

    /**
     * Bit set of the enabled levels, one bit per Level.mask.
     */
    val verboseMask: Int

    /**
     * True only when the level's bit is set. Each Level holds a single distinct bit, so the masks
     * never overlap.
     */
    fun isLevelEnabled(level: Level) = (verboseMask and level.mask) == level.mask

    /**
     * Used for logging common messages.
     * @param lazyMessage "Method used for lazily printing message in log.
     */
    fun trace(lazyMessage: () -> String)

    /**
     * Used for logging debug messages.
     * @param lazyMessage "Method used for lazily printing message in log.
     */
    fun debug(lazyMessage: () -> String)

    /**
     * Used for logging information messages.
     * @param lazyMessage "Method used for lazily printing message in log.
     */
    fun info(lazyMessage: () -> String)

    /**
     * Used for logging warning messages.
     * @param lazyMessage "Method used for lazily printing message in log.
     */
    fun warn(lazyMessage: () -> String)

    /**
     * Used for logging error messages.
     * @param lazyMessage "Method used for lazily printing message in log.
     */
    fun error(lazyMessage: () -> String)

    /**
     * Used for logging engine errors messages with Throwable.
     * @param throwable Cause that triggered the error.
     * @param lazyMessage "Method used for lazily printing message in log.
     */
    fun error(throwable: Throwable?, lazyMessage: () -> String)

    /**
     * Logger builder to ensure consistent instantiation.
     */
    abstract class Builder {
        protected var tag: String = "FL"
        // ERROR, WARN and INFO are enabled by default: mask 1|2|4 = 7.
        protected var verboseMask: Int = Level.ERROR.mask or Level.WARN.mask or Level.INFO.mask
        protected open var prefixCallSiteInfo: Boolean = false

        /**
         * @type=Logger
         * Set the logger tag.
         * @param tag "The logger tag.
         */
        fun tag(tag: String): Builder {
            this.tag = tag
            return this
        }

        /**
         * @type=Logger
         * Activate all verbose messages up to the given level.
         * @param level "Level param.
         */
        fun maxVerboseLevel(level: Level): Builder {
            // The fold is seeded with ERROR's mask, so ERROR stays enabled whatever level is
            // given. It then ORs in every level whose ordinal is not above the given one. Example:
            // DEBUG gives 1|2|4|8 = 15, and TRACE gives 31.
            this.verboseMask =
                Level.values().foldRight(Level.ERROR.mask) { candidate, mask ->
                    if (candidate.ordinal > level.ordinal) {
                        mask
                    } else {
                        mask or candidate.mask
                    }
                }
            return this
        }

        /**
         * @type=Logger
         * Activate all given verbose messages. No verbose level implies an ascendant order.
         * @param levels "Level params.
         */
        fun verboseLevels(vararg levels: Level): Builder {
            // Replaces the mask with exactly the given levels, in any order. ERROR is not implied
            // here, and calling with no levels gives 0, which turns off all output.
            this.verboseMask = levels.fold(0) { integer, level -> integer or level.mask }
            return this
        }

        /**
         * @type=Logger
         * If set to true, will prepend the logging call site information when logging a message.
         * @param truthValue "Boolean to set the behavior.
         */
        open fun prefixCallSiteInfo(truthValue: Boolean): Builder {
            this.prefixCallSiteInfo = truthValue
            return this
        }

        abstract fun build(): Logger
    }
}
