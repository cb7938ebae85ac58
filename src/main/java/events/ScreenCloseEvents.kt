/*
 * Requests to close the SDK's screens that stay open on top of a feed (true: close).
 */
package events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object ScreenCloseEvents {
    private val requests = MutableLiveData<Boolean>()

    fun closeRequests(): LiveData<Boolean> = requests
}
