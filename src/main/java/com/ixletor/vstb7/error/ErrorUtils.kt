package com.ixletor.vstb7.error

import okhttp3.internal.toHexString

/**
 * Use this value as the error message, whenever the caller does not provide one
 */
const val UNKNOWN_ERROR = "Unknown Error Occurred"

/**
 * Creates a [Error] object.<br></br>
 * **Error Code**: An error code will be generated as follows.<br></br>
 * &lt;E &amp; 0xF0000000&gt; &amp; &lt;P &amp; 0x0F000000&gt; &amp; &lt;C &amp; 0x00FFFFFF&gt;<br></br>
 * **E**: error type<br></br>
 * **P**: component identifier (Payment, Offline Cloud...etc)<br></br>
 * **C**: error code within the component
 *
 * @param errorCode The Catalog Viewengine error code <br></br>
 * @param errorMessage The error message to indicate the cause for this error
 * @param contextDescription describe the context under which did this happen to have more context to the error. <br></br>
 * like the actual offending input... etc
 * @param internalError Inner error object which is the reason for this error to occur. Depending on
 * the caller and the cause of the error this can be a null object.
 */
fun Error(
    errorCode: Int,
    errorMessage: String = UNKNOWN_ERROR,
    contextDescription: String? = null,
    internalError: Error? = null
): Error = ErrorImpl(
    errorCode = errorCode,
    errorMessage = errorMessage,
    internalError = internalError,
    contextDescription = contextDescription
)

/**
 * Creates a [ExceptionalError] object.<br></br>
 * **Error Code**: An error code will be generated as follows.<br></br>
 * &lt;E &amp; 0xF0000000&gt; &amp; &lt;P &amp; 0x0F000000&gt; &amp; &lt;C &amp; 0x00FFFFFF&gt;<br></br>
 * **E**: error type<br></br>
 * **P**: component identifier (Payment, Offline Cloud...etc)<br></br>
 * **C**: error code within the component
 *
 * @param errorCode The Catalog Viewengine error code <br></br>
 * @param errorMessage The error message to indicate the cause for this error
 * @param exception The exception that triggered this error
 */
fun Error(
    errorCode: Int,
    errorMessage: String = UNKNOWN_ERROR,
    exception: Exception
): ExceptionalError {
    // There is no context description parameter, because ExceptionalErrorImpl derives it from the
    // exception's stack trace. internalError stays at its null default.
    return ExceptionalErrorImpl(
        errorCode = errorCode,
        errorMessage = errorMessage,
        internalException = exception
    )
}

/**
 * The "0x" prefix is added to the unpadded hex, so 0x00021001 gives "0x21001".
 */
fun Error.hexErrorCode() = "0x${errorCode.toHexString()}"

/**
 * The factories above for callers that write `ErrorUtils.Error(...)`.
 */
object ErrorUtils {
    @JvmStatic
    fun Error(
        errorCode: Int,
        errorMessage: String = UNKNOWN_ERROR,
        contextDescription: String? = null,
        internalError: Error? = null
    ): Error = com.ixletor.vstb7.error.Error(errorCode, errorMessage, contextDescription, internalError)

    @JvmStatic
    fun Error(errorCode: Int, errorMessage: String = UNKNOWN_ERROR, exception: Exception): ExceptionalError =
        com.ixletor.vstb7.error.Error(errorCode, errorMessage, exception)
}
