package com.ixletor.vstb7.error

import okhttp3.internal.toHexString

/**
 * Creates an `Error` object.<br></br>
 * **Error Code**: An error code will be generated as follows.<br></br>
 * &lt;E &amp; 0xF0000000&gt; &amp; &lt;P &amp; 0x0F000000&gt; &amp; &lt;C &amp; 0x00FFFFFF&gt;<br></br>
 * **E**: error type<br></br>
 * **P**: component identifier (Payment, Offline Cloud...etc)<br></br>
 * **C**: error code within the component
 *
 * @property errorCode The Catalog Viewengine error code <br></br>
 * @property errorMessage The error message to indicate the cause for this error
 * @property contextDescription describe the context under which did this happen to have more context to the error. <br></br>
 * like the actual offending input... etc
 * @param internalError Inner error object which is the reason for this error to occur. Depending on
 * the caller and the cause of the error this can be a null object.
 */
internal class ErrorImpl(
    override val errorCode: Int,
    override val errorMessage: String = UNKNOWN_ERROR,
    override val internalError: Error? = null,
    override val contextDescription: String? = null
) : Error {

    /**
     * Only the low 16 bits are kept, so bits 16 to 23 are dropped. For 0x00021001 this yields
     * 0x1001 (4097).
     */
    override val componentErrorCode: Int
        get() = 0x0000FFFF and errorCode

    /**
     * The format is "[ errorCode: <hex>, errorMessage: <msg>[, contextDescription: ...][,
     * internalError: ...] ]".
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("[ errorCode: ")
        // Integer hex form has no "0x" prefix and no leading zeros, so 0x00021001 prints as
        // "21001". Use hexErrorCode() for the prefixed form.
        sb.append(errorCode.toHexString())
        sb.append(", errorMessage: ")
        sb.append(errorMessage)
        // Optional parts are left out entirely when null rather than printed as "null".
        if (contextDescription != null) {
            sb.append(", contextDescription: ")
            sb.append(contextDescription)
        }
        if (internalError != null) {
            sb.append(", internalError: ")
            // The inner error's own toString is embedded, so a chain of wrapped errors prints as
            // nested brackets in one line.
            sb.append(internalError.toString())
        }
        sb.append(" ]")
        return sb.toString()
    }
}
