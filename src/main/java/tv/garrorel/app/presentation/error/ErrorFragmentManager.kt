/*
 * Interface with two no-argument operations for showing and confirming an error fragment.
 */
package tv.garrorel.app.presentation.error

interface ErrorFragmentManager {
    fun showErrorFragment()
    fun confirmActionErrorFragment()
}
