/*
 * State of the terms-and-conditions page request.
 */
package state

sealed class TermConditionState {
    object Loading : TermConditionState()

    class Success(val data: PageData) : TermConditionState()

    class Failure(val error: Throwable) : TermConditionState()
}
