/*
 * Supplies localized text for a player error screen by looking up message keys through the use
 * case, most of them built from the current error code. Each LiveData getter returns a new
 * liveData block, so set errorCode before those values are observed, because each block reads the
 * code only when it runs.
 */
package tv.garrorel.app.presentation.error.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class ErrorPlayerViewModel(
    val coroutineDispatcher: CoroutineDispatcher,
    val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    val iNewRelic: INewRelicUtil
) : ViewModel() {

    /**
     * While null, keys still build with the literal text null, giving playback.error.null.
     */
    var errorCode: Int? = null

    suspend fun getLocalizedText(key: String): String = getLocalizedMessageUseCase.execute(key)

    val errorText: LiveData<String>
        get() = liveData {
            val key = "playback.error." + errorCode
            emit(getLocalizedMessageUseCase.execute(key))
        }

    suspend fun getErrorCodeText(): String {
        val key = "playback.error." + errorCode
        val localizedText = getLocalizedMessageUseCase.execute(key)
        // Both an empty string and the literal text null count as no message for this code.
        if (localizedText.isNotEmpty() && localizedText != "null") {
            return localizedText
        }
        // No message for this error code: fall back to the generic offline title and report it
        return getLocalizedMessageUseCase.execute("global.offline_msg_title_tv").apply {
            iNewRelic.error(this)
        }
    }

    val errorCodeText: LiveData<String>
        get() = liveData {
            // Fills the {0} placeholder with the code, so code 42 turns Error {0} into Error 42.
            val codeString = getLocalizedMessageUseCase.execute("global.error_code")
                .replace("{0}", "$errorCode")
            emit(codeString)
        }

    val buttonText: LiveData<String>
        get() = liveData {
            emit(getLocalizedMessageUseCase.execute("error.ok"))
        }
}
