/*
 * Supplies an upgrade screen with localized strings and a layout flag. Each text property is a
 * liveData block that looks up one message key when it first gets an active observer, then emits
 * the result once. The layout flag compares the viewing language returned by its use case.
 */
package tv.garrorel.app.presentation.upgrade

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetViewingLanguageUseCase

class UpgradeViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getViewingLanguageUseCase: GetViewingLanguageUseCase
) : ViewModel() {

    /**
     * These blocks run on the liveData builder's default main-thread context, not on the injected
     * dispatcher.
     */
    val updgradeTitle: LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("upgrade_plan"))
    }

    val updgradeText: LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("upgrade_to_gold.desc_evergent"))
    }

    val updgradeTitle2: LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("instructions"))
    }

    val updgradeText2: LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("upgrade_to_gold.instructions_evergent"))
    }

    val updgradeBtnText: LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("global.okay"))
    }

    // True when the viewing language is Tamil ("ta")
    fun getChangeLayoutConstraints(): LiveData<Boolean> =
        liveData(context = coroutineDispatcher) {
            // Each call to this method builds a fresh LiveData, so every call repeats the language
            // lookup on the injected dispatcher.
            emit(getViewingLanguageUseCase.execute() == "ta")
        }
}
