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

/**
 * Backs the subscribe dialog: it exposes localized texts as plain properties and turns a subscribe
 * click into one of two one-shot events.
 */
class SubscriptionDialogViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val isShowRegionInformationUseCase: IsShowRegionInformationUseCase,
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase
) : ViewModel() {

    /**
     * Created with defaults (no replay, no extra buffer), so emit suspends until every current
     * collector takes the value, and a value emitted while nobody collects is lost; the same holds
     * for the flow below.
     */
    private val _navigateToSubscribeFragment: MutableSharedFlow<Boolean> = MutableSharedFlow()
    private val _showLocaleInfoDialog: MutableSharedFlow<Boolean> = MutableSharedFlow()

    /**
     * Set from init on the main thread right away (the localized lookup does not suspend), so the
     * dialog can read them as it builds.
     */
    lateinit var title: String
    lateinit var desc: String
    lateinit var subscribeBtnText: String
    lateinit var cancelBtnText: String

    init {
        viewModelScope.launch {
            // Main.immediate runs the block without redispatching when already on the main thread,
            // so the four assignments can finish during construction rather than on a later frame.
            withContext(Dispatchers.Main.immediate) {
                title = getLocalizedMessageUseCase.execute("global.hey")
                desc = getLocalizedMessageUseCase.execute("subscribe_now_message")
                subscribeBtnText = getLocalizedMessageUseCase.execute("subscribe")
                cancelBtnText = getLocalizedMessageUseCase.execute("global.cancel")
            }
        }

    }

    fun onSubscribeClick() {
        viewModelScope.launch {
            // collect handles every value the token flow emits, so one click can lead to more than
            // one event.
            hasEvergenAccessTokenUseCase.execute().collect { hasEvergenToken ->
                if (hasEvergenToken) {
                    // collectLatest cancels handling of an older region value once a newer one
                    // arrives; true asks for the locale info dialog, false for the subscribe
                    // screen.
                    isShowRegionInformationUseCase.execute().collectLatest { isRestrictedRegion ->
                        if (isRestrictedRegion) _showLocaleInfoDialog.emit(true)
                        else _navigateToSubscribeFragment.emit(true)
                    }
                } else {
                    // Without a token the region check is skipped and the subscribe screen is
                    // requested directly.
                    _navigateToSubscribeFragment.emit(true)
                }
            }
        }
    }

    /**
     * Read-only view, so only this class can emit.
     */
    val navigateToSubscribeFragment: SharedFlow<Boolean>
        get() = _navigateToSubscribeFragment
    val showLocaleInfoDialog: SharedFlow<Boolean>
        get() = _showLocaleInfoDialog
}
