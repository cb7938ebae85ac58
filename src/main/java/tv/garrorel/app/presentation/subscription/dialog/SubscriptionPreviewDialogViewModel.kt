/*
 * Backs the subscription-preview dialog: it loads four localized texts on creation and decides
 * where a subscribe click leads. Logged-in users get a region check that opens the locale-info
 * dialog or goes to subscribing, while others go straight to subscribing, signalled as true on two
 * shared flows.
 */
package tv.garrorel.app.presentation.subscription.dialog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.domain.usecase.IsShowRegionInformationUseCase

class SubscriptionPreviewDialogViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val isShowRegionInformationUseCase: IsShowRegionInformationUseCase,
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
) : ViewModel() {
    /**
     * These are assigned by the coroutine started in init, and reading one before that assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var title: String
    lateinit var desc: String
    lateinit var subscribeBtnText: String
    lateinit var cancelBtnText: String

    /**
     * With no replay or buffer, a value emitted while nothing collects is dropped, so the dialog
     * must already collect before a click.
     */
    private val _navigateToSubscribeFragment = MutableSharedFlow<Boolean>()
    val navigateToSubscribeFragment: SharedFlow<Boolean>
        get() = _navigateToSubscribeFragment

    private val _showLocaleInfoDialog = MutableSharedFlow<Boolean>()
    val showLocaleInfoDialog: SharedFlow<Boolean>
        get() = _showLocaleInfoDialog

    init {
        viewModelScope.launch {
            withContext(Dispatchers.Main.immediate) {
                title = getLocalizedMessageUseCase.execute("global.hey")
                desc = getLocalizedMessageUseCase.execute("player.preview_over")
                subscribeBtnText = getLocalizedMessageUseCase.execute("subscribe")
                cancelBtnText = getLocalizedMessageUseCase.execute("global.cancel")
            }
        }
    }

    fun onSubscribeClick() {
        viewModelScope.launch {
            val isLoggedIn = hasEvergenAccessTokenUseCase.execute()
            // collect stays active, so each later login value runs the decision again and can emit
            // once more.
            isLoggedIn.collect { isLoggedIn ->
                if (isLoggedIn) {
                    // collectLatest cancels handling of an older region value when a newer one
                    // arrives.
                    isShowRegionInformationUseCase.execute().collectLatest {
                        if (it) {
                            _showLocaleInfoDialog.emit(true)
                        } else {
                            _navigateToSubscribeFragment.emit(true)
                        }
                    }
                } else {
                    _navigateToSubscribeFragment.emit(true)
                }
            }
        }
    }
}
