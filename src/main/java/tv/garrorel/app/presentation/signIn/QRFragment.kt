/*
 * Shows a sign-in screen that displays an activation code as text and as a QR image, and then acts
 * on the outcome of activation. On view creation it builds the instruction and link text, and
 * subscribes to the view model's LiveData and flow outputs. It then asks the view model for a
 * code, passing the device's Wi-Fi IP address. Every outcome is routed through the host activity,
 * so that activity must implement the navigation and error interfaces used in the casts. On a
 * successful activation, the shared user view model refreshes credentials before the login event
 * is reported.
 */
package tv.garrorel.app.presentation.signIn

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.Color.TRANSPARENT
import android.graphics.Color.WHITE
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.format.Formatter
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.databinding.FragmentQRBinding
import tv.garrorel.app.presentation.INavigation
import tv.garrorel.app.presentation.UserManagementViewModel
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.error.ErrorFragmentManager
import tv.garrorel.app.presentation.error.IErrorResponseFragment
import tv.garrorel.app.presentation.subscription.dialog.AlreadySubscribedDialogFragment
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.extensions.collectLatestLifecycleFlow
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil
import tv.garrorel.presentation.error.UserDialog

class QRFragment : BaseFragment<FragmentQRBinding>(FragmentQRBinding::inflate) {

    private val viewModel: QRViewModel by viewModel()
    /**
     * Shared with the host activity, unlike viewModel, so the credential and subscription state it
     * holds lives beyond this screen.
     */
    private val viewModelUser: UserManagementViewModel by sharedViewModel()
    private val clevertap: IClevertap by inject()
    private val iNewRelicUtil: INewRelicUtil by inject()
    private val sharedPref: ISystemPreferences by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clevertap.onPageView("", "signInScreen")
        clevertap.onLogin()
        // The fetched name is read later through getSubscriptionName when navigating to the
        // subscription screen.
        viewModel.fetchSubscriptionName()

        lifecycleScope.launchWhenCreated {
            binding.textOrQr.text = viewModel.getLocalizedText("or")

            val website = "https://${viewModel.getLocalizedText("activation_website")}"
            // The {0} placeholder in the string resource is replaced with the full URL.
            val stringSpanned = requireActivity().resources.getString(R.string.sign_in_step1_text).replace("{0}", website)
            val stepText = SpannableString(stringSpanned)
            // Finds where the URL sits in the filled-in template, so the white span covers exactly
            // the inserted URL.
            var start = stepText.indexOf(website)
            stepText.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.white)), start,
                start + website.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            binding.text2Qr.text = stepText

            // The start index is reused for the path inside the bare URL. In the 28-character
            // example, "/activate" begins at 19, so characters 19 to 28 turn green. This relies on
            // the localized text containing "/activate".
            start = website.indexOf("/activate")
            val linkText = SpannableString(website)
            linkText.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.green)), start,
                website.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            binding.textLinkQr.text = linkText

            viewModel.loading.observe(viewLifecycleOwner) {
                if (it) showProgress() else hideProgress()
            }

            viewModel.error.observe(viewLifecycleOwner) {
                if (it != null) (requireActivity() as ErrorFragmentManager).showErrorFragment()
            }

            viewModel.layoutPositionArguments.observe(viewLifecycleOwner) {
                 // For "ta", the screen is rearranged in code. ConstraintSet margins and the raw
                 // layout sizes below are in pixels.
                 if (it == "ta"){
                     val set = ConstraintSet()
                     set.clone(binding.root)
                     set.setMargin(R.id.title2_qr, ConstraintSet.TOP, 32)
                     set.setMargin(R.id.text2_qr, ConstraintSet.TOP, 20)
                     set.setMargin(R.id.view_up_qr, ConstraintSet.TOP, 152)
                     set.setMargin(R.id.image_qr, ConstraintSet.TOP, 16)
                     set.setMargin(R.id.title_qr, ConstraintSet.TOP, 40)

                     // The top constraint is cleared first, so the background is anchored only by
                     // its bottom to the QR image's bottom. The large code text is then pinned
                     // directly above that background.
                     set.clear(R.id.image_bg_qr, ConstraintSet.TOP)
                     set.connect( R.id.image_bg_qr, ConstraintSet.BOTTOM, R.id.image_qr, ConstraintSet.BOTTOM)
                     set.clear(R.id.text_code_lg_qr, ConstraintSet.BOTTOM)
                     set.connect(R.id.text_code_lg_qr, ConstraintSet.BOTTOM, R.id.image_bg_qr, ConstraintSet.TOP)
                     // The constraints take effect only when applied to the root; the per-view
                     // tweaks that follow then request a new layout.
                     set.applyTo(binding.root)

                     binding.title2Qr.apply {
                         maxEms = 12
                         requestLayout()
                     }

                     binding.title3Qr.apply {
                         maxEms = 12
                         requestLayout()
                     }

                     binding.text2Qr.apply {
                         maxEms = 14
                         layoutParams.height = 350
                         requestLayout()
                     }

                     binding.imageBg2Qr.apply {
                         layoutParams.width = 490
                         requestLayout()
                     }

                 } else if (it == "te") {
                     binding.title2Qr.apply {
                         maxEms = 12
                         requestLayout()
                     }
                 }

            }

            // A single code value feeds both text sizes and the QR bitmap, so all three always
            // match.
            viewModel.code.observe(viewLifecycleOwner) {
                binding.textCodeLgQr.text = it
                binding.textCodeSmQr.text = it
                binding.imageQr.setImageBitmap(getQrCodeBitmap(it))
            }

            viewModel.showAlreadySubscribedDialog.observe(viewLifecycleOwner){
                if (it) {
                    // The dialog is shown on the parent fragment manager before navigating to the
                    // dashboard.
                    AlreadySubscribedDialogFragment().show(parentFragmentManager, AlreadySubscribedDialogFragment::class.simpleName)
                    (requireActivity() as INavigation).goToDashBoard()
                }
            }

            viewModel.goToSubscriptionScreen.observe(viewLifecycleOwner){
                if (it){
                    (requireActivity() as INavigation).goToDashBoard()
                    (requireActivity() as INavigation).navigateToSubscription(viewModel.getSubscriptionName())
                }
            }

            // This output is a flow rather than LiveData, so it is collected through the
            // lifecycle-aware extension.
            this@QRFragment.collectLatestLifecycleFlow(viewModel.showLocaleInfoDialog){
                if (it){
                    (requireActivity() as IErrorResponseFragment).showErrorRespFragment("playback.error.40050151")
                }
            }
            viewModel.goToDashboardScreen.observe(viewLifecycleOwner){
                if (it){
                    (requireActivity() as INavigation).goToDashBoard()
                }
            }


            viewModel.showCancelledPopup.observe(viewLifecycleOwner){
                if (it){
                    UserDialog().show(parentFragmentManager, UserDialog::class.simpleName)
                    (requireActivity() as INavigation).goToDashBoard()
                }
            }

            viewModel.activationSuccess.observe(viewLifecycleOwner){
                if (it) {
                    // Launched in the view's lifecycle scope so that it is cancelled along with
                    // the view. The join makes the login reporting wait until the credential
                    // request has finished.
                    viewLifecycleOwner.lifecycleScope.launch {
                        viewModelUser.getEvergenCredentials().join()
                        iNewRelicUtil.login()
                        clevertap.onLogin()
                        // A new observer is registered each time activationSuccess emits true.
                        viewModelUser.dataWereUpdated.observe(viewLifecycleOwner) {
                            if (it){
                                // Passes whatever subscription values the shared view model
                                // currently holds, which may be null.
                                viewModel.getEventOnSuccessLogin(viewModelUser.subscribeList.value, viewModelUser.isSubscriptionCancel.value)
                            }
                        }
                    }
                }
            }


            val wm: WifiManager = requireContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val ipAddress: String = Formatter.formatIpAddress(wm.connectionInfo.ipAddress)
            // If the fragment is no longer attached to an activity, no code is requested.
            activity?.applicationContext?.let {
                viewModel.requestCode(ipAddress, it)
            }

        }

    }

    private fun getQrCodeBitmap(code: String): Bitmap {
        // The QR bitmap is a fixed 280-pixel square, whatever the size of the view.
        val (width, height) = 280 to 280
        val hintMap = HashMap<EncodeHintType, Any>()
        // With zero margin, the code modules fill the whole bitmap and leave no quiet zone.
        hintMap[EncodeHintType.MARGIN] = 0
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, width, height, hintMap)
        return Bitmap.createBitmap(width, height, ARGB_8888).also {
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // Set matrix cells are painted white and empty cells transparent, so the
                    // view's background shows through. That is 280 × 280 = 78,400 setPixel calls.
                    it.setPixel(x, y, if (matrix[x, y]) WHITE else TRANSPARENT)
                }
            }
        }
    }
}
