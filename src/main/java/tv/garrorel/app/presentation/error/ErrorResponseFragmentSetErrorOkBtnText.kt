/*
 * Suspending extension that writes the given string as the errorOkBtn button's label.
 */
package tv.garrorel.app.presentation.error

internal suspend fun ErrorResponseFragment.setErrorOkBtnText(text: String) { binding.errorOkBtn.text = text }
