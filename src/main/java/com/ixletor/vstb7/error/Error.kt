package com.ixletor.vstb7.error

/**
 * Base interface definition for all errors. <br></br>
 *
 *
 * An error may have a innerError. For an example an IOError can be wrapped in ViewEngineCoreError object and can be attached through the
 * \@link InternalError
 */
interface Error {
    /**
     * Gets the errorCode<br></br>
     * errorCode is a unique integer indicating the error item. Error code may vary in size. <br></br>
     * errorCode is broken down into three integer parts and each part will have its own meaning. For more details consult the developer guide. <br></br>
     * For example let's consider an error code whose hex is 0x00021001 <ul>
     * <li>0xF0000000 section represents the error category</li>
     * <li>0x0F000000 section represents the component that ran into this error category</li>
     * <li>0x00FFFFFF section represent the actual error code</li>
    </ul> *
     *
     * @return current error code
     */
    val errorCode: Int

    /**
     * Gets the component specific error code. eg.: 1001 in 0x00021001<br></br>
     * See errorCode for more details on component codes
     *
     * @return component specific error code
     */
    val componentErrorCode: Int

    /**
     * This will contain additional information about the error for debugging purpose
     *
     * @return current contextual description or null if not available
     */
    val contextDescription: String?

    /**
     * Returns the default error message associated with this error at the time of the error.
     *
     * @return current error message
     */
    val errorMessage: String

    /**
     * Attach another error modal object which can contain additional information about this error. <br></br>
     * The internal error object may or may not be available depending on whether this error object was a result of a previous error.
     *
     * @return inner error object or null if there isn't one
     */
    val internalError: Error?

    /**
     * Check if the current error ode has the particular `category` <br></br>
     * The `category` is a 4 byte hex
     *
     * @param category The error category to check against
     */
    fun doesBelongToCategory(@ErrorCodes.ErrorCategory category: Int): Boolean {
        // `and` binds tighter than `==`, so this reads `(errorCode and category) == category`. It
        // is true only when every bit set in `category` is also set in `errorCode`. For example,
        // code 0x10021001 with category 0x10000000 masks to 0x10000000 and matches. A category of
        // 0 matches every code.
        return errorCode and category == category
    }

    companion object {
        /**
         * Creates an `Error` object.<br></br>
         * **Error Code**: An error code will be generated as follows.<br></br>
         * &lt;E &amp; 0xF0000000&gt; &amp; &lt;P &amp; 0x0F000000&gt; &amp; &lt;C &amp; 0x00FFFFFF&gt;<br></br>
         * **E**: error type<br></br>
         * **P**: component identifier (Payment, Offline Cloud...etc)<br></br>
         * **C**: error code within the component
         *
         * @param errorCode          The Catalog Viewengine error code <br></br>
         * @param errorMessage       The error message to indicate the cause for this error
         * @param contextDescription describe the context under which did this happen to have more context to the error. <br></br>
         * like the actual offending input... etc
         * @param internalError      Inner error object which is the reason for this error to occur. Depending on
         * the caller and the cause of the error this can be a null object.
         */
        @JvmStatic
        fun create(
            errorCode: Int,
            errorMessage: String = UNKNOWN_ERROR,
            contextDescription: String? = null,
            internalError: Error? = null
        ): Error {
            // An interface cannot be instantiated, so this resolves to the top-level Error(...)
            // factory in ErrorUtils.kt, which builds an ErrorImpl.
            return Error(
                errorCode = errorCode,
                errorMessage = errorMessage,
                contextDescription = contextDescription,
                internalError = internalError
            )
        }

        /**
         * Created a thread-safe [ExceptionalError] object.
         *
         * @param errorCode The Catalog Viewengine error code <br></br>
         * @param errorMessage The error message to indicate the cause for this error
         * @param exception The exception that triggered this error
         */
        @JvmStatic
        fun create(
            errorCode: Int,
            errorMessage: String = UNKNOWN_ERROR,
            exception: Exception
        ): ExceptionalError {
            // This picks the exception overload of the top-level factory. The result carries no
            // explicit context description and no inner error.
            return Error(
                errorCode = errorCode,
                errorMessage = errorMessage,
                exception = exception
            )
        }
    }
}
