/*
 * Collects a four-character parent PIN one key at a time, shows each entered character in its own
 * display slot, and submits the full PIN for validation. addText and deleteOneSymbol edit the
 * shared _pinText buffer and then call setSimbols, which reposts all four slots from that buffer.
 * onButtonClick sends the buffer to ValidateParentPinUseCase and maps each NetworkResult onto the
 * loading, validity, error and error-code outputs. Each public action runs as a coroutine on the
 * injected dispatcher, so LiveData is updated with postValue rather than setValue.
 */
package tv.garrorel.app.presentation.parent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetViewingLanguageUseCase
import tv.garrorel.app.domain.usecase.ValidateParentPinUseCase
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class ParentPinViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getViewingLanguageUseCase: GetViewingLanguageUseCase,
    private val validateParentPinUseCase: ValidateParentPinUseCase,
    private val iNewRelic: INewRelicUtil,
) : ViewModel() {
    var resourceDomainModel: ResourceDomainModel? = null

    /**
     * Slot N holds the Nth entered character, or null while fewer than N characters have been
     * entered.
     */
    private val _simbol1Txt = MutableLiveData<String?>(null)
    private val _simbol2Txt = MutableLiveData<String?>(null)
    private val _simbol3Txt = MutableLiveData<String?>(null)
    private val _simbol4Txt = MutableLiveData<String?>(null)

    private val _isValid = MutableLiveData<Boolean?>(null)
    private val _buttonFocused = MutableLiveData<Boolean?>(null)

    /**
     * addText appends to this buffer only while it is shorter than four characters.
     */
    private var _pinText: String = ""

    /**
     * Emits false on every key press to clear a shown warning, and true when the button is pressed
     * before four characters are entered; values are not replayed, so a collector that subscribes
     * later misses them.
     */
    private val _pinEmptyError = MutableSharedFlow<Boolean>()
    val pinEmptyError: SharedFlow<Boolean> = _pinEmptyError.asSharedFlow()

    private val _error = MutableLiveData<String>()
    private val _loading = MutableLiveData<Boolean>(false)
    private val _apiErrorCode = MutableSharedFlow<String>()
    val apiErrorCode: SharedFlow<String> = _apiErrorCode.asSharedFlow()
    suspend fun getLocalizedText(key: String): String = getLocalizedMessageUseCase.execute(key)
    suspend fun getViewingLanguage(): String = getViewingLanguageUseCase.execute()


    val simbol1Txt: LiveData<String?> get() = _simbol1Txt
    val simbol2Txt: LiveData<String?> get() = _simbol2Txt
    val simbol3Txt: LiveData<String?> get() = _simbol3Txt
    val simbol4Txt: LiveData<String?> get() = _simbol4Txt

    val isValid: LiveData<Boolean?> get() = _isValid
    val buttonFocused: LiveData<Boolean?> get() = _buttonFocused

    /**
     * Example: with buffer "12", addText("3") gives "123", and setSimbols(3) fills slots 1 to 3
     * and clears slot 4; reaching length four also posts true to buttonFocused.
     */
    fun addText(text: CharSequence) {
        viewModelScope.launch(coroutineDispatcher) {
            _pinEmptyError.emit(false)
            if (_pinText.length < 4) {
                _pinText = _pinText + text
            }

            setSimbols(_pinText.length)
            if (_pinText.length == 4) _buttonFocused.postValue(true)
        }
    }

    /**
     * Reposts all four slots on every call, so a shorter buffer clears the trailing slots; a count
     * outside 0 to 4 matches no branch and posts nothing.
     */
    private fun setSimbols(countSymbols: Int) {
        when (countSymbols) {
            0 -> {
                _simbol4Txt.postValue(null)
                _simbol3Txt.postValue(null)
                _simbol2Txt.postValue(null)
                _simbol1Txt.postValue(null)
            }

            1 -> {
                _simbol4Txt.postValue(null)
                _simbol3Txt.postValue(null)
                _simbol2Txt.postValue(null)
                _simbol1Txt.postValue(_pinText[0].toString())
            }

            2 -> {
                _simbol4Txt.postValue(null)
                _simbol3Txt.postValue(null)
                _simbol2Txt.postValue(_pinText[1].toString())
                _simbol1Txt.postValue(_pinText[0].toString())
            }

            3 -> {
                _simbol4Txt.postValue(null)
                _simbol3Txt.postValue(_pinText[2].toString())
                _simbol2Txt.postValue(_pinText[1].toString())
                _simbol1Txt.postValue(_pinText[0].toString())
            }

            4 -> {
                _simbol4Txt.postValue(_pinText[3].toString())
                _simbol3Txt.postValue(_pinText[2].toString())
                _simbol2Txt.postValue(_pinText[1].toString())
                _simbol1Txt.postValue(_pinText[0].toString())
            }
        }
    }

    /**
     * On an empty buffer nothing is dropped, and all four slots are reposted as null.
     */
    fun deleteOneSymbol() {
        viewModelScope.launch(coroutineDispatcher) {

            if (_pinText.isNotEmpty()) _pinText = _pinText.dropLast(1)

            setSimbols(_pinText.length)
        }
    }

    private fun deleteAllSymbols() {
        _pinText = ""
        setSimbols(0)
    }

    /**
     * Only a four-character buffer is sent; otherwise the empty-PIN warning is emitted. The result
     * flow is collected inside this coroutine, so every state it emits passes through the when
     * below.
     */
    fun onButtonClick() {
        viewModelScope.launch(coroutineDispatcher) {
            if (_pinText.length == 4) {
                validateParentPinUseCase.execute(_pinText).collect { state ->
                    when (state) {
                        is NetworkResult.Success -> {
                            _loading.postValue(false)
                            // A rejected PIN clears the buffer and the slots so the user types it
                            // again, while an accepted PIN is left in place.
                            if (state.data) {
                                _isValid.postValue(true)
                            } else {
                                _isValid.postValue(false)
                                deleteAllSymbols()
                            }
                        }

                        is NetworkResult.ErrorAPI -> {
                            _loading.postValue(false)
                            // A null code is emitted as an empty string, and the buffer is cleared
                            // just as deleteAllSymbols does.
                            _apiErrorCode.emit(state.code.orEmpty())
                            _pinText = ""
                            setSimbols(0)
                        }

                        is NetworkResult.Error -> {
                            // Unlike the other failures, this branch keeps the entered characters,
                            // posts the exception text, and also reports it through iNewRelic.
                            _loading.postValue(false)
                            _error.postValue(state.exception)
                            iNewRelic.error(state.exception)
                        }

                        is NetworkResult.LoadingState -> {
                            // loading stays true until the Success or error branches above post
                            // false.
                            _loading.postValue(true)
                        }
                    }
                }
            } else {
                _pinEmptyError.emit(true)
            }
        }
    }

    val error: LiveData<String> get() = _error
    val loading: LiveData<Boolean> get() = _loading
}
