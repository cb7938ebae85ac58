/*
 * Suspending extension that writes the given string into the fragment's errorCode view.
 */
package tv.garrorel.app.presentation.error

internal suspend fun ErrorResponseFragment.setErrorCode(text: String) { binding.errorCode.text = text }
