/*
 * Runs the UPI payment screen: it requests a payment code for the product in the arguments, draws
 * its QR data, and checks the transaction status while a 60-second countdown runs. When the
 * countdown ends a new code is requested, and its arrival redraws the QR and restarts the
 * countdown, so the two loop until a result arrives or the fragment is destroyed. Success,
 * failure, errors and API error codes each cancel the timer and hand navigation to the host
 * activity, which must implement PayNavManager, ErrorFragmentManager and IErrorResponseFragment.
 */
package tv.garrorel.app.presentation.subscription.payments

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.databinding.FragmentUPIBinding
import tv.garrorel.app.network.model.EvergenProductsResponse
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.error.ErrorFragmentManager
import tv.garrorel.app.presentation.error.IErrorResponseFragment
import tv.garrorel.app.presentation.subscription.PayNavManager


const val UPI_PRODUCT = "upi_product"

class UPIFragment: BaseFragment<FragmentUPIBinding>(FragmentUPIBinding::inflate) {

    val viewModel: UPIViewModel by viewModel()
    /**
     * Lifetime of one QR code in milliseconds (60 s); the countdown ticks once per second.
     */
    val QR_CODE_REFRESH_TIMER: Long = 60000
    /**
     * Only one countdown is kept: refreshQRCode cancels the previous one before replacing it, and
     * each terminal outcome cancels it.
     */
    var mCountDownTimer: CountDownTimer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val messageObj: EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage? =
            arguments?.getParcelable("upi_product")
        // The localized texts are fetched inside this coroutine, so the observers and the first
        // code request below are registered only after all texts have been set.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            binding.apply {
                titleUpi.text = viewModel.getLocalizedText("scan.this.qr.code")
                textOrUpi.text = viewModel.getLocalizedText("or")
                textUpi.text = viewModel.getLocalizedText("scan.this.qr.code.guide")
                title2Upi.text = viewModel.getLocalizedText("payments.mobie_number_payment_title")
                text2Upi.text = viewModel.getLocalizedText("payments.mobie_number_payment_desc")
                sendPaymentLinkBtnUpi.text = viewModel.getLocalizedText("send_payment_link")
                sendPaymentLinkBtnUpi.setOnClickListener {
                    viewModel.onSendPaymentClick()
                }
            }

            // Clears the value before navigating so a redelivered LiveData value does not open the
            // mobile screen a second time.
            viewModel.paramForMobileFragment.observe(viewLifecycleOwner) { param ->
                param?.let {
                    viewModel.resetParamForMobileFragment()
                    (requireActivity() as PayNavManager).goToUpiMobileFragment(it)
                }
            }


            viewModel.code.observe(viewLifecycleOwner) {
                it?.apply {
                    // A null qrData clears the image; each new code restarts the countdown for the
                    // same product.
                    binding.upiImageQr.setImageBitmap(this.qrData?.let { it1 -> getQrCodeBitmap(it1) })
                    messageObj?.skuORQuickCode?.let { it1 -> refreshQRCode(it1) }

                    // Each emitted code starts its own status check once the view is started,
                    // passing the product along with the transaction id.
                    viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                        transactionID?.let {
                            viewModel.checkStatus(it, messageObj)
                        }
                    }
                }
            }

            viewModel.loading.observe(viewLifecycleOwner) { loading ->
                if (loading) {
                    showProgress()
                } else {
                    hideProgress()
                }
            }

            // Any error stops the countdown so no further codes are requested; only a non-null
            // message opens the error screen.
            viewModel.error.observe(viewLifecycleOwner) { failMessage ->
                mCountDownTimer?.cancel()
                failMessage?.let { (requireActivity() as ErrorFragmentManager).showErrorFragment() }
            }


            binding.backBtnUpi.apply {
                visibility = View.INVISIBLE
                isFocusable = false
                isFocusableInTouchMode = false
            }

            binding.sendPaymentLinkBtnUpi.requestFocus()

            // First code request; without a sku or quick code nothing is requested and the QR
            // stays empty.
            messageObj?.skuORQuickCode?.let { viewModel.requestCode(it) }
            viewModel.successPayment.observe(viewLifecycleOwner) { success ->
                if (success == true) {
                    mCountDownTimer?.cancel()
                    viewModel.resetSuccessPayment()
                    (requireActivity() as PayNavManager).showSuccessFragment()
                }
            }

            viewModel.failPayment.observe(viewLifecycleOwner) { fail ->
                if (fail == true) {
                    mCountDownTimer?.cancel()
                    viewModel.resetFailPayment()
                    (requireActivity() as PayNavManager).showFailFragment()
                }
            }

            // Each API error code stops the countdown, then either clears the session for eV2124
            // or shows the message localized under "api.error." plus the code.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                viewModel.apiErrorCode
                    .flowWithLifecycle(lifecycle)
                    .collectLatest {
                        mCountDownTimer?.cancel()
                        if (it == "eV2124") {
                            (requireActivity() as IErrorResponseFragment).cleanSession()
                        } else {
                            (requireActivity() as IErrorResponseFragment).showErrorRespFragment("api.error.$it")
                        }
                    }
            }

        }

    }

    private fun refreshQRCode(skuORQuickCode: String) {

        mCountDownTimer?.cancel()
        mCountDownTimer =
            object : CountDownTimer(QR_CODE_REFRESH_TIMER, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    lifecycleScope.launch {
                        binding.qrCodeRefreshMessage.text = viewModel.getLocalizedText("code.refresh")
                        // Shows the remaining whole seconds as 00:SS, e.g. 9400 ms gives 9 and
                        // displays 00:09.
                        binding.qrCodeRefreshTimer.text = "00:" + (millisUntilFinished / 1000).toString().padStart(2, '0')
                    }
                }

                // Requests a fresh code; its arrival through the code observer calls refreshQRCode
                // again and restarts this cycle.
                override fun onFinish() {
                    viewModel.requestCode(skuORQuickCode)
                }
            }.start()
    }

    /**
     * Renders the text as a 280×280 QR code with no margin: set modules become white pixels and
     * the rest stay transparent, so whatever lies behind the image shows through.
     */
    private fun getQrCodeBitmap(ver: String): Bitmap {
        val size = 280
        val hints = hashMapOf<EncodeHintType, Int>().also { it[EncodeHintType.MARGIN] = 0 }
        val bitMatrix = QRCodeWriter().encode(ver, BarcodeFormat.QR_CODE, size, size, hints)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (x in 0 until size) {
            for (y in 0 until size) {
                bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.WHITE else Color.TRANSPARENT)
            }
        }
        return bitmap
    }

    /**
     * Cancels the countdown so onFinish cannot request new codes after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCountDownTimer?.cancel()
    }
}
