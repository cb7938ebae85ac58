/*
 * Declares calls to show or close an error-response screen and to clean the session.
 */
package tv.garrorel.app.presentation.error

interface IErrorResponseFragment {

    fun showErrorRespFragment(errorCode: String?)

    fun closeErrorRespFragment()

    fun cleanSession()
}
