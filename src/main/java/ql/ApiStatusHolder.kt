/* The last account-level status code of a backend answer (0: none), watched by the home feed. */
package ql

import androidx.lifecycle.MutableLiveData

object ApiStatusHolder {
    private val code = MutableLiveData<Int?>(0)

    fun statusCode(): MutableLiveData<Int?> = code
}
