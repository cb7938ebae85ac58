/*
 * Loads two localized strings as soon as the view model is created and stores them in lateinit
 * fields that the dialog fragment reads when it builds its views.
 */
package tv.garrorel.app.presentation.subscription.dialog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase

class AlreadySubscribedDialogViewModel(
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase
) : ViewModel() {

    lateinit var title: String
    lateinit var okBtnText: String

    init {
        viewModelScope.launch {
            // Main.immediate runs the block at once when already on the main thread, so the fields
            // are set before init returns unless execute suspends; if it suspends, they stay unset
            // until it resumes.
            withContext(Dispatchers.Main.immediate) {
                title = getLocalizedMessageUseCase.execute("subscription.alredySubscribed")
                LogInstrumentation.d(TAG, title)
                okBtnText = getLocalizedMessageUseCase.execute("global.okay")
            }
        }
    }

    companion object {
        private const val TAG = "DialogViewModel"
    }
}
