/*
 * State of the privacy-policy page request.
 */
package state

sealed class PrivacyPolicyState {
    object Loading : PrivacyPolicyState()

    class Success(val data: PageData) : PrivacyPolicyState()

    class Failure(val error: Throwable) : PrivacyPolicyState()
}
