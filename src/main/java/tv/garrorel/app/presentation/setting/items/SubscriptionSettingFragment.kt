/*
 * Shows the user's subscription details on a settings screen and hands subscribe, upgrade and
 * error events to the host activity. A coroutine tied to the view lifecycle sets the localized
 * headings, then collects subscriptionDetails. An empty list shows a prompt and a subscribe
 * button; otherwise one inflated card per entry is appended to the container. Further
 * lifecycle-bound flows from the view model carry error codes and navigation flags. The activity
 * is cast to IErrorResponseFragment and INavigation, so the host must implement both.
 */
package tv.garrorel.app.presentation.setting.items

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentSubscriptionSettingBinding
import tv.garrorel.app.presentation.INavigation
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.error.IErrorResponseFragment
import tv.garrorel.app.presentation.utils.extensions.collectLatestLifecycleFlow

class SubscriptionSettingFragment : BaseFragment<FragmentSubscriptionSettingBinding>(FragmentSubscriptionSettingBinding::inflate) {

    private val viewModel: SubscriptionSettingViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // The block starts once the view lifecycle reaches CREATED and is cancelled when the
            // view is destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                binding.settingSubscriptionTitle.text = viewModel.getLocalizedText("settings.list.subscription_details.title")
                binding.settingSubscriptionChangesTxt.text = viewModel.getLocalizedText("change.in.settings")
                // collectLatest cancels the work still running for an older value when a newer one
                // arrives.
                viewModel.subscriptionDetails.collectLatest { it ->
                    val subscriptionInfo = it.subscribeList
                    // A null list is not treated as empty: it takes the else branch, hides the
                    // prompt, and the null-safe forEach adds no cards.
                    if (subscriptionInfo?.isEmpty() == true) {
                        binding.noSubscriptionTxt.text = viewModel.getLocalizedText("no_subscription_available")
                        binding.settingSubscriptionSubscribeBtn.text = viewModel.getLocalizedText("subscribe")
                        binding.noSubscriptionTxt.visibility = View.VISIBLE
                        binding.settingSubscriptionSubscribeBtn.visibility = View.VISIBLE
                        binding.settingSubscriptionSubscribeBtn.setOnClickListener {
                            viewModel.onSubscribeClick()
                        }
                        // This ends the handling of the current emission only; collection goes on.
                        return@collectLatest
                    } else {
                        binding.noSubscriptionTxt.visibility = View.GONE
                        binding.settingSubscriptionSubscribeBtn.visibility = View.GONE
                        subscriptionInfo?.forEach { sub ->
                            val card = layoutInflater.inflate(R.layout.layout_setting_subscribe_card, null)
                            card.findViewById<TextView>(R.id.subscription_title)!!.text = sub?.serviceName
                            // The cancelled flag comes from the whole details object, so every
                            // card gets the same label. When the flag is null, neither branch runs
                            // and the layout's own title text stays.
                            if (it.isSubscriptionCancelled == true) {
                                card.findViewById<TextView>(R.id.subscription_next_date_title)!!.apply {
                                    text = viewModel.getLocalizedText("valid_upto")
                                }
                            } else if (it.isSubscriptionCancelled == false) {
                                card.findViewById<TextView>(R.id.subscription_next_date_title)!!.apply {
                                    text = viewModel.getLocalizedText("next_billing_date")

                                }
                            }
                            card.findViewById<TextView>(R.id.subscription_next_date)!!.text = viewModel.getFormatedDate(sub?.validityEndDate)
                            if (sub?.upgradable == true && it.isSubscriptionCancelled == true) {
                                card.findViewById<Button>(
                                    R.id.subscription_upgrade_button
                                )!!.apply {
                                    text = viewModel.getLocalizedText("subscribe")
                                    visibility = View.VISIBLE
                                    setOnClickListener {
                                        viewModel.onSubscribeClick()
                                    }
                                }
                                binding.settingSubscriptionContainer.addView(card)
                                return@forEach
                            } else if (sub?.upgradable == true) {
                                card.findViewById<Button>(
                                    R.id.subscription_upgrade_button
                                )!!.apply {
                                    text = viewModel.getLocalizedText("upgrade_plan")
                                    visibility = View.VISIBLE
                                    setOnClickListener {
                                        // sub.upgradable is already true in this branch, so true
                                        // is always passed.
                                        viewModel.onSubscribeClick(sub.upgradable == true)
                                    }
                                }
                            }

                            binding.settingSubscriptionContainer.addView(card)
                        }
                    }
                }
                // These lines run only after collection of subscriptionDetails has ended.
                binding.settingSubscriptionFrameLayout.isFocusable = false
                binding.settingSubscriptionFrameLayout.isFocusableInTouchMode = false
            }
        }
        collectLatestLifecycleFlow(viewModel.apiErrorCode) {
            // This exact code clears the session. Any other code is shown with a key built from
            // it; for example, "X1" gives "api.error.X1".
            if (it == "eV2124") {
                (requireActivity() as IErrorResponseFragment).cleanSession()
            } else {
                (requireActivity() as IErrorResponseFragment).showErrorRespFragment("api.error." + it)
            }
        }
        collectLatestLifecycleFlow(viewModel.navigateToSubscribeFragment) {
            // Only a true value navigates; false emissions are ignored.
            if (it) {
                (requireActivity() as INavigation).navigateToSubscription()
            }
        }
        // Upgrade navigation is always requested with false.
        collectLatestLifecycleFlow(viewModel.navigateToUpdateFragment) {
            if (it) {
                (requireActivity() as INavigation).navigateToUpgrade(false)
            }
        }
        // A true value shows the locale notice through the error screen, using a fixed key.
        collectLatestLifecycleFlow(viewModel.showLocaleInfoDialog) {
            if (it) {
                (requireActivity() as IErrorResponseFragment).showErrorRespFragment("playback.error.40050151")
            }
        }
    }
}
