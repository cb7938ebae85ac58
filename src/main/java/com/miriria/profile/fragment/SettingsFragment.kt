/*
 * Builds the profile settings screen: it shows the app version, shows or hides option rows from
 * the SDK config and the session's link URLs, and sends each tap to a navigation destination, a
 * web view, or the logout flow. onCreate reads the user id from the arguments, onCreateView
 * inflates the binding, and onViewCreated sets up the title and rows and then attaches the
 * listeners. The listeners call companion functions that take the fragment as a parameter. Logout
 * asks for confirmation in a dialog, reports the event to the SDK callback, and then leaves
 * through a deep link.
 */
package com.miriria.profile.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import base.BaseFragment

import config.ConfigModule

import databinding.FragmentSettingsBinding

import deeplink.DeepLinkUtils

import dialog.ConfirmationDialog

import nav.NavUtils

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

import res.ProfileIds
import res.ProfileStrings

import sdk.SdkEvent

import session.SessionManager

import toast.ToastHelper

import utils.NetworkUtils
import utils.ViewUtils

import viewmodel.ProfileViewModel

class SettingsFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroy, so every access outside that span goes through
     * a safe call.
     */
    private var binding: FragmentSettingsBinding? = null
    /**
     * Read later by openShareScreen, which passes it as the share destination's argument.
     */
    private var userId: String? = null

    private val profileViewModel: ProfileViewModel by viewModel()
    private val sessionManager: SessionManager by inject()
    /**
     * Resolved with the "config_module" qualifier on the first read of value. Both the Facebook
     * row's visibility and logout read the SDK config through it.
     */
    private val configModuleLazy: Lazy<ConfigModule> =
        KoinJavaComponent.inject(ConfigModule::class.java, named("config_module"))
    /**
     * Resolved the same way as sessionManager, but held as a Lazy so the companion's logout can
     * call value on it.
     */
    private val sessionLazy: Lazy<SessionManager> = KoinJavaComponent.inject(SessionManager::class.java)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = arguments?.getString("USER_ID").toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        binding = FragmentSettingsBinding.inflate(
            inflater,
            container,
            false
        )
        binding?.settingsRoot?.let {
            setupRootLayout(it)
        }
        // The binding was assigned just above, so the non-null assertion cannot fail here.
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding and nulling the binding here drops view references the fragment would
        // otherwise keep after it is destroyed.
        binding?.unbind()
        binding = null
        userId = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The logout button gets a rounded background built for the current context in place of
        // its layout drawable.
        binding?.logoutButton?.setBackgroundDrawable(ViewUtils.roundedBackground(requireContext(), 50f))
        titleView()?.visibility = View.VISIBLE
        titleView()?.text = resources.getString(ProfileStrings.settings)
        // The theme color comes back as a color string and is parsed to an int before it is
        // applied to the title.
        titleView()?.setTextColor(Color.parseColor(activity?.let { ViewUtils.themeColor(it) }))

        val appVersion =
            resources.getString(ProfileStrings.version) + " 5000.1.3-demo"

        binding?.versionText?.text = appVersion

        // The Facebook row and its divider both follow the same config flag, so both are shown or
        // both are hidden.
        binding?.facebookOption?.visibility =
            if (configModuleLazy.value.sdkConfig().isFacebookLoginAndShareEnabled()) View.VISIBLE
            else View.GONE

        binding?.facebookDivider?.visibility =
            if (configModuleLazy.value.sdkConfig().isFacebookLoginAndShareEnabled()) View.VISIBLE
            else View.GONE

        // The terms, privacy and help rows each appear only when the session holds a non-empty URL
        // for them. For example, if termsUrl() returns an empty string, the terms row and its
        // divider are both set to GONE.
        val hasTermsLink = sessionManager.termsUrl().isNotEmpty()
        binding?.termsOption?.visibility = if (hasTermsLink) View.VISIBLE else View.GONE
        binding?.termsDivider?.visibility = if (hasTermsLink) View.VISIBLE else View.GONE

        val hasPrivacyLink = sessionManager.privacyUrl().isNotEmpty()
        binding?.privacyOption?.visibility = if (hasPrivacyLink) View.VISIBLE else View.GONE
        binding?.privacyDivider?.visibility = if (hasPrivacyLink) View.VISIBLE else View.GONE

        val hasHelpLink = sessionManager.helpUrl().isNotEmpty()
        binding?.helpOption?.visibility = if (hasHelpLink) View.VISIBLE else View.GONE
        binding?.helpDivider?.visibility = if (hasHelpLink) View.VISIBLE else View.GONE

        // Listeners are attached after visibility is set. Hidden rows still get a listener, but a
        // GONE view cannot be tapped.
        performClicksAndAction()

    }

    /**
     * Both back controls call onBackPressed on the host activity. Each option row is routed to its
     * companion handler with this fragment.
     */
    fun performClicksAndAction() {
        backButton()?.setOnClickListener {
            onBackClicked(this)
        }
        toolbarBackButton()?.setOnClickListener {
            onToolbarBackClicked(this)
        }

        binding?.helpOption?.setOnClickListener {
            openHelpLink(this)
        }
        binding?.termsOption?.setOnClickListener {
            openTermsLink(this)
        }
        binding?.privacyOption?.setOnClickListener {
            openPrivacyLink(this)
        }
        binding?.shareOption?.setOnClickListener {
            openShareScreen(this)
        }
        binding?.facebookOption?.setOnClickListener {
            openFeedbackScreen(this)
        }
        binding?.logoutButton?.setOnClickListener {
            showLogoutConfirmation(this)
        }
        binding?.deleteAccountOption?.setOnClickListener {
            openDeleteAccountScreen(this)
        }
    }

    /**
     * These handlers live in the companion, so they receive the fragment explicitly. Being inside
     * the class, they can still read its private members such as userId and configModuleLazy.
     */
    companion object {
        fun onBackClicked(fragment: SettingsFragment) {
            fragment.activity?.onBackPressed()
        }

        fun onToolbarBackClicked(fragment: SettingsFragment) {
            fragment.activity?.onBackPressed()
        }

        fun openHelpLink(fragment: SettingsFragment) {
            val context = fragment.activity
            // Both conditions are checked at tap time: the fragment must still be attached to an
            // activity and the network must be available. Otherwise the only result is a
            // no-internet toast.
            if (context != null && NetworkUtils.isNetworkAvailable(context)) {
                // The generated navigation action carries the web view's title and URL as
                // arguments.
                val params = SettingsFragmentDirections.actionToWebView().apply {
                    setTitle(fragment.resources.getString(ProfileStrings.help))
                    setUrl("https://www.google.com/")
                }
                NavUtils.findNavController(fragment)
                    .navigate(params)
            } else
                ToastHelper.show(fragment.activity, fragment.activity?.resources?.getString(ProfileStrings.noInternet))


        }

        /**
         * Follows the same flow as openHelpLink, with the terms-of-use title.
         */
        fun openTermsLink(fragment: SettingsFragment) {
            val context = fragment.activity
            if (context != null && NetworkUtils.isNetworkAvailable(context)) {
                val params = SettingsFragmentDirections.actionToWebView().apply {
                    setTitle(fragment.resources.getString(ProfileStrings.termsOfUse))
                    setUrl("https://www.google.com/")
                }
                NavUtils.findNavController(fragment)
                    .navigate(params)
            } else
                ToastHelper.show(fragment.activity, fragment.activity?.resources?.getString(ProfileStrings.noInternet))

        }

        /**
         * Follows the same flow as openHelpLink, with the privacy-policy title.
         */
        fun openPrivacyLink(fragment: SettingsFragment) {
            val context = fragment.activity
            if (context != null && NetworkUtils.isNetworkAvailable(context)) {
                val params = SettingsFragmentDirections.actionToWebView().apply {
                    setTitle(fragment.resources.getString(ProfileStrings.privacyPolicy))
                    setUrl("https://www.google.com/")
                }
                NavUtils.findNavController(fragment)
                    .navigate(params)
            } else
                ToastHelper.show(fragment.activity, fragment.activity?.resources?.getString(ProfileStrings.noInternet))

        }

        fun openShareScreen(fragment: SettingsFragment) {
            // Passes the user id read in onCreate to the share destination.
            val params = SettingsFragmentDirections.actionToShare().apply {
                setUserId(fragment.userId)
            }
            NavUtils.findNavController(fragment)
                .navigate(params)

        }

        fun openFeedbackScreen(fragment: SettingsFragment) {
            val params = SettingsFragmentDirections.actionToFeedback()
            NavUtils.findNavController(fragment)
                .navigate(params)

        }

        fun showLogoutConfirmation(fragment: SettingsFragment) {
            // The dialog is built with an empty title and the logout message as its body. The
            // remaining constructor arguments are passed as literals.
            val params = ConfirmationDialog(
                "", fragment.resources.getString(ProfileStrings.logoutMessage), true,
                false, "Profile", "NA", "confirmation popup"
            ).apply {
                setPositiveText(fragment.resources.getString(ProfileStrings.logoutConfirm))
                setNegativeText(fragment.resources.getString(ProfileStrings.logoutCancel))
                // Because the dialog cannot be cancelled, the user must choose one of the two
                // buttons to close it.
                setCancelable(false)
                setOnPositiveClick {
                    // The dialog is dismissed before logout starts a new activity, so it does not
                    // stay attached to the fragment manager.
                    dismissDialog(this)
                    logout(fragment)
                }
                setOnNegativeClick {
                    dismissDialog(this)
                }
            }

            // The dialog is shown through the activity's fragment manager. If the fragment is
            // detached, no dialog appears and logout cannot be reached.
            fragment.activity?.supportFragmentManager?.let { fragmentManager ->
                params.show(
                    fragmentManager,
                    "TAG"
                )
            }
        }

        // Notifies the host SDK callback, then opens the login or feed screen through a deep link.
        private fun logout(fragment: SettingsFragment) {
            // The host is notified before any navigation, and no payload is sent with the event.
            fragment.configModuleLazy.value.sdkConfig().gISdkCallback?.onEvent(
                SdkEvent.USER_LOGOUT, null)
            // The session flag picks the target. When it is true, the login deep link with the
            // redirect_login extra is opened. When it is false, the feed deep link with the
            // post_to_feed extra is opened.
            if (fragment.sessionLazy.value.isLoginRedirectEnabled()) {
                // The intent is limited to this app's package. FLAG_ACTIVITY_NEW_TASK is added
                // because the activity is started from a context rather than from an activity
                // call.
                val intent = Intent(Intent.ACTION_VIEW).setPackage(fragment.context?.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("redirect_login", true)
                    .setData(
                        Uri.parse(
                            fragment.context?.getString(ProfileStrings.loginDeepLink)?.let {
                                // The deep link is built from the string resource and the SDK's
                                // app context.
                                DeepLinkUtils.buildDeepLink(
                                    it,
                                    fragment.configModuleLazy.value.sdkConfig().appContext
                                )
                            }
                        )
                    )
                fragment.context?.startActivity(intent)

            } else {


                // The feed branch reads the string through resources, not through the context, but
                // builds its URI the same way.
                val deeplinkIntent = Intent(Intent.ACTION_VIEW).setPackage(fragment.context?.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("post_to_feed", true)
                    .setData(
                        Uri.parse(
                            DeepLinkUtils.buildDeepLink(
                                fragment.resources.getString(ProfileStrings.feedDeepLink),
                                fragment.configModuleLazy.value.sdkConfig().appContext
                            )
                        )
                    )
                fragment.context?.startActivity(deeplinkIntent)
            }
        }

        private fun dismissDialog(dailog: ConfirmationDialog) {
            dailog.dismiss()
        }

        /**
         * Uses a fixed action id instead of a generated directions class, because this destination
         * takes no arguments.
         */
        fun openDeleteAccountScreen(fragment: SettingsFragment) {
            NavUtils.findNavController(fragment)
                .navigate(ProfileIds.actionSettingsToDeleteAccount)

        }

    }
}
