/*
 * The creator's start-up of the SDK's UI. The screens here inflate plain platform and AppCompat views, so
 * nothing has to be set up before them.
 */
package base

object UiInitializer {
    fun initialize() {}
}
