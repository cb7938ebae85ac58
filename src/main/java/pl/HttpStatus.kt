/* HTTP statuses the SDK reports in its errors. */
package pl

enum class HttpStatus(val code: Int) { NOT_FOUND(404) }
