/*
 * The social backend's status codes (statusCode in every answer).
 */
package api

enum class ResponseStatus(val code: Int) {
    DATA_FOUND(2001),
    INCORRECT_PASSWORD(4011);

    fun code(): Int = code
}
