/*
 * Turns an error code into three localized display strings: the message, a code line and a button
 * label. Until setErrorCode runs, these StateFlows hold empty text and "ok". setErrorCode launches
 * in viewModelScope and switches to the injected dispatcher. It then fills the flows through the
 * message use case, choosing the code line and button keys by matching the code.
 */
package tv.garrorel.app.presentation.error

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase

class ErrorResponseViewModel(
    val coroutineDispatcher: CoroutineDispatcher,
    val getLocalizedMessageUseCase: GetLocalizedMessageUseCase
) : ViewModel() {

    private val _errorText = MutableStateFlow("")
    private val _errorCodeText = MutableStateFlow("")
    private val _buttonText = MutableStateFlow("ok")

    val errorText: StateFlow<String> = _errorText
    val errorCodeText: StateFlow<String> = _errorCodeText
    val buttonText: StateFlow<String> = _buttonText

    /**
     * Holds the last code passed in. It may be replaced before being formatted into the code line.
     */
    private var errorCode: String? = null

    fun setErrorCode(code: String) {
        viewModelScope.launch {
            withContext(coroutineDispatcher) {
                this@ErrorResponseViewModel.errorCode = code
                // The incoming code itself is the lookup key for the main message, and it is
                // resolved before any replacement below.
                _errorText.value = getLocalizedMessageUseCase.execute(this@ErrorResponseViewModel.errorCode.toString())
                when (code) {
                    "playback.error.40050151" -> {
                        // For this exact code the code line is left empty.
                        _errorCodeText.value = ""
                        _buttonText.value = getLocalizedMessageUseCase.execute("error.ok")
                    }
                    "50" -> {
                        _errorCodeText.value = getLocalizedMessageUseCase.execute("playback.error.eventEnd")
                        _buttonText.value = getLocalizedMessageUseCase.execute("error.go.back")
                    }
                    else -> {
                        if (code == "subscription.payment_not_allowed_msg") {
                            // The stored code is swapped only here, so the code line shows
                            // 40050151. errorText was already resolved from the original key.
                            this@ErrorResponseViewModel.errorCode = "40050151"
                        }
                        // Fills the {0} placeholder in the global.error_code template. For
                        // example, a template "Error {0}" with code "123" becomes "Error 123".
                        _errorCodeText.value = getLocalizedMessageUseCase.execute("global.error_code").replace(
                            "{0}",
                            this@ErrorResponseViewModel.errorCode.toString()
                        )
                        _buttonText.value = getLocalizedMessageUseCase.execute("error.ok")
                    }
                }
            }
        }
    }
}
