/*
 * State of a comment edit request.
 */
package state

sealed class AdLayoutIds {
    object Loading : AdLayoutIds()

    object Success : AdLayoutIds()

    class Failure(val error: Throwable) : AdLayoutIds()
}
