/* An error of the SDK's start as the home feed reports it: a code (an HTTP status, or "Exception") and a message. */
package bn

data class SdkError(val code: String, val message: String?)
