/*
 * Represents a request's state as success with data, an API error with code and message, an error
 * text, or loading.
 */
package tv.garrorel.app.domain.model

sealed class NetworkResult<out R> {
    data class Success<out T>(val data: T) : NetworkResult<T>()
    /**
     * Because these cases are typed with Nothing, the out variance lets them stand in for any
     * NetworkResult type.
     */
    data class ErrorAPI(val code:String?, val message: String?) : NetworkResult<Nothing>()
    data class Error(val exception: String) : NetworkResult<Nothing>()
    object LoadingState : NetworkResult<Nothing>()
}
