/*
 * Suspending extension that writes the given string into the fragment's errorText view.
 */
package tv.garrorel.app.presentation.error

internal suspend fun ErrorResponseFragment.setErrorText(text: String) { binding.errorText.text = text }
