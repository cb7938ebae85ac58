/*
 * Produces the localized strings for the payment-success screen, each as a LiveData whose block
 * runs the message lookup only once it is observed.
 */
package tv.garrorel.app.presentation.subscription.payments

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase

class PaymentSuccessfulViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase
) : ViewModel() {
    /**
     * Must be set before getPaymentText is observed, since that block reads this field when it
     * runs, not when the LiveData is created.
     */
    private var productName: String = ""

    fun getPaymentTitle(): LiveData<String> = liveData {
        emit(getLocalizedMessageUseCase.execute("payment.successful"))
    }

    fun getPaymentText(): LiveData<String> = liveData {
        val paymentText = getLocalizedMessageUseCase.execute("payment.success_desc")
        // Every {0} in the message becomes the product name; an empty name simply removes the
        // placeholder.
        emit(paymentText.replace("{0}", productName))
    }


    fun getPaymentBtnText():LiveData<String> = liveData{
        emit(getLocalizedMessageUseCase.execute("payment.success_button_goHome"))
    }
    fun setProductName(name:String){
        this.productName = name
    }
}
