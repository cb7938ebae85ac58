/*
 * Creates MainActivity's view only when the flag is true.
 */
package tv.garrorel.app.presentation

fun MainActivity.createViewIfRequested(value: Boolean) {
    if (value) {
        createView()
    }
}
