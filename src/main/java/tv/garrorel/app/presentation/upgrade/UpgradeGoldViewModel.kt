/*
 * Exposes the upgrade screen's strings as LiveData, each filled by the localized-message use case
 * from a fixed key, plus a flag telling the view whether to switch layout for the viewing
 * language. Each liveData block runs its lookup when the value gains an active observer.
 */
package tv.garrorel.app.presentation.upgrade

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetViewingLanguageUseCase

class UpgradeGoldViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getViewingLanguageUseCase: GetViewingLanguageUseCase
) : ViewModel() {
    /**
     * These builders use the liveData default context rather than the injected dispatcher, so only
     * the language check runs on coroutineDispatcher.
     */
    val updgradeTitle : LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("upgrade_to_gold_header"))
    }
    val updgradeText : LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("upgrade_to_gold.desc_evergent"))
    }
    val updgradeTitle2 : LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("instructions"))
    }
    val updgradeTitle3 : LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("upgrader_gold_plan_des"))
    }
    val updgradeText2 : LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("upgrade_to_gold.instructions_evergent"))
    }
    val updgradeBtnText : LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("global.okay"))
    }
    // Emits true when the viewing language is Tamil ("ta"); a new LiveData is built on each call
    fun getChangeLayoutConstraints() = liveData(coroutineDispatcher) {
        // The comparison is exact, so any other code, including one that differs only in case,
        // emits false.
        val languageCode = getViewingLanguageUseCase.execute()
        emit(languageCode == "ta")
    }
}
