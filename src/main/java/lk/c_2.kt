/*
 * SDK status event passed to the host's callback (lk.b_2.g); b() tells whether it succeeded.
 */
package lk

enum class c_2 {
    SDK_INIT, SDK_AUTH, SDK_EXIT, USER_LOGOUT;

    private var status = false

    fun b(): Boolean = status

    /** Sets the outcome and returns the event, as in `SDK_INIT.status(true)`. */
    fun status(success: Boolean): c_2 = apply { status = success }
}
