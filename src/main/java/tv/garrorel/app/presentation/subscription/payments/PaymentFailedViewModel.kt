/*
 * Supplies the payment-failure texts, each looked up by a fixed message key through
 * GetLocalizedMessageUseCase inside a liveData coroutine builder.
 */
package tv.garrorel.app.presentation.subscription.payments

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase

class PaymentFailedViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase
) : ViewModel() {

    /**
     * Custom getters create a new LiveData on every access, so each read repeats the lookup; the
     * fragment reads each property once per onViewCreated.
     */
    val paymentFailTitle: LiveData<String> get() = liveData { emit(getLocalizedMessageUseCase.execute("payment.failed")) }
    val paymentFailText: LiveData<String> get() = liveData { emit(getLocalizedMessageUseCase.execute("payment.failed_desc")) }
    val paymentFailBtnText: LiveData<String> get() = liveData { emit(getLocalizedMessageUseCase.execute("offline.retry_btn")) }

}
