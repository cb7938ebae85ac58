/*
 * State of a username availability check: the name asked (searchUserName) and whether it is free.
 */
package usernamecheck

sealed class UserNameState {
    object Loading : UserNameState()

    class Success(val data: UserNameResponse) : UserNameState()

    class Error(val error: Throwable) : UserNameState()
}

class UserNameResponse(val searchUserName: String, val data: Availability)

class Availability(val available: Boolean?)
