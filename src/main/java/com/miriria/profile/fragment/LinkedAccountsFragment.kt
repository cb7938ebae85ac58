/*
 * Drives the linked-accounts screen, where Facebook and Instagram each have an icon, a status
 * label and a switch that mirror linked flags kept in a LinkedAccountsStore. The store is fetched
 * lazily through the nested provider on first use of accountsStore. Every state change writes the flag
 * to the store first and then updates the views. A tap that turns a switch off opens a
 * confirmation dialog that hands the account type to UnlinkConfirmListener. The Instagram connect
 * button marks the account linked only when the app is installed.
 */
package com.miriria.profile.fragment

import android.content.ComponentCallbacks
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.miriria.domain.entities.profile.SocialAccountType
import databinding.FragmentLinkedAccountsBinding
import dialog.ConfirmationDialog
import listener.DialogDismissListener
import listener.UnlinkConfirmListener
import res.Drawables
import res.Strings
import store.LinkedAccountsStore
import ui.BaseFragment
import utils.DrawingUtils
import utils.PackageUtils

class LinkedAccountsFragment : BaseFragment() {
    /**
     * Resolved once, on first access, by AccountsStoreProvider with this fragment as the
     * ComponentCallbacks and no qualifier or parameters; SYNCHRONIZED gives concurrent first reads
     * the same instance.
     */
    val accountsStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED, AccountsStoreProvider(this, null, null))

    /**
     * Set in onCreateView and cleared in onDestroyView; every use goes through ?., so calls made while
     * it is null change no views.
     */
    var binding: FragmentLinkedAccountsBinding? = null

    /**
     * Function object the lazy delegate calls once to get the LinkedAccountsStore by class, with
     * the qualifier and parameters forwarded unchanged.
     */
    class AccountsStoreProvider(
        val callbacks: ComponentCallbacks,
        val qualifier: org.koin.core.qualifier.Qualifier?,
        val parameters: (() -> Any?)?
    ) : () -> LinkedAccountsStore {

        override fun invoke(): LinkedAccountsStore {
            return org.koin.java.KoinJavaComponent.get(
                LinkedAccountsStore::class.java, qualifier, parameters?.let { p -> { org.koin.core.parameter.parametersOf(p()) } })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so container only supplies layout parameters and the fragment
        // adds the view itself.
        binding = FragmentLinkedAccountsBinding.inflate(inflater, container, false)
        binding?.rootLayout?.let { setupRootLayout(it) }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.unbind()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.unbind()
        binding = null
    }

    /**
     * Re-syncs the rows from the store each time the screen returns. When Facebook is flagged
     * linked, nothing changes. Otherwise a linked Instagram is redrawn as linked, and if neither
     * is linked both rows are hidden and their flags are written false again.
     */
    override fun onResume() {
        super.onResume()
        if (!accountsStore.isFacebookLinked()) {
            if (accountsStore.isInstagramLinked()) {
                setInstagramLinked()
            } else {
                resetFacebookState()
                resetInstagramState()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView()?.visibility = View.VISIBLE
        titleView()?.text = resources.getString(Strings.linked_accounts_title)
        // Relies on an attached activity and on DrawingUtils returning a colour string that
        // Color.parseColor accepts.
        titleView()?.setTextColor(Color.parseColor(getActivity()?.let { DrawingUtils.getTitleColor(it) }))
        setupClickListeners()
    }

    /**
     * Only click listeners are set, so assigning isChecked in code never opens the unlink dialog.
     */
    fun setupClickListeners() {
        backButton()?.setOnClickListener { onBackClick(it) }
        toolbarBackButton()?.setOnClickListener { onToolbarBackClick(it) }
        binding?.facebookSwitch?.setOnClickListener { onFacebookClick(it) }
        binding?.instagramSwitch?.setOnClickListener { onInstagramToggleClick(it) }
        binding?.facebookConnect?.setOnClickListener { ignoreClick(it) }
        binding?.instagramConnect?.setOnClickListener {
            onInstagramConnectClick(it)
        }
    }

    fun ignoreClick(view: View?) = Unit

    /**
     * CompoundButton toggles before its click listener runs, so this reads the new state; the
     * dialog opens for the tap that turns the switch off.
     */
    fun onFacebookClick(view: View?) {
        if (binding?.facebookSwitch?.isChecked == false)
            showConfirmationDialog(SocialAccountType.FACEBOOK.accountType)
    }

    /**
     * Both back controls behave the same way; with no attached activity the tap is ignored.
     */
    fun onToolbarBackClick(view: View?) {
        activity?.onBackPressed()
    }

    fun onBackClick(view: View?) {
        activity?.onBackPressed()
    }

    /**
     * Same rule as onFacebookClick, applied to the Instagram switch.
     */
    fun onInstagramToggleClick(view: View?) {
        if (binding?.instagramSwitch?.isChecked == false)
            showConfirmationDialog(SocialAccountType.INSTAGRAM.accountType)
    }

    /**
     * Linking checks only that the package "com.instagram.android" is installed. If it is missing,
     * a short toast appears and the stored flag is left unchanged.
     */
    fun onInstagramConnectClick(view: View?) {
        if (PackageUtils.isAppInstalled(requireContext().packageManager, "com.instagram.android")) {
            setInstagramLinked()
        } else {
            Toast.makeText(
                requireContext(),
                resources.getString(Strings.instagram_not_installed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The flag is written before the views, so the store updates even when binding is null.
     */
    fun setInstagramLinked() {
        accountsStore.setInstagramLinked(true)
        binding?.instagramIcon?.setImageResource(Drawables.ic_instagram_linked)
        binding?.instagramStatus?.visibility = View.VISIBLE
        binding?.instagramSwitch?.visibility = View.VISIBLE
        binding?.instagramSwitch?.isChecked = true
    }

    /**
     * Inverse of setInstagramLinked: flag false, unlinked icon, and status and switch set to GONE
     * so they take no layout space.
     */
    fun resetInstagramState() {
        accountsStore.setInstagramLinked(false)
        binding?.instagramIcon?.setImageResource(Drawables.ic_instagram_unlinked)
        binding?.instagramStatus?.visibility = View.GONE
        binding?.instagramSwitch?.visibility = View.GONE
        binding?.instagramSwitch?.isChecked = false
    }

    /**
     * Facebook counterpart of resetInstagramState, with the same steps in the same order.
     */
    fun resetFacebookState() {
        accountsStore.setFacebookLinked(false)
        binding?.facebookIcon?.setImageResource(Drawables.ic_facebook_unlinked)
        binding?.facebookStatus?.visibility = View.GONE
        binding?.facebookSwitch?.visibility = View.GONE
        binding?.facebookSwitch?.isChecked = false
    }

    /**
     * Any type other than the Instagram one gets the Facebook message. The title is hidden and
     * isCancelable is false, so back presses and outside taps can't close it. Confirm passes the
     * dialog, the type and this fragment to UnlinkConfirmListener, and cancel goes to
     * DialogDismissListener and turns the switch back on.
     */
    fun showConfirmationDialog(type: String) {
        val fragment = ConfirmationDialog("", if (type == SocialAccountType.INSTAGRAM.accountType)
            requireActivity().getString(Strings.unlink_instagram_message) else requireActivity().getString(
            Strings.unlink_facebook_message), true,
            false,
            "Profile",
            "NA",
            "confirmation popup"
        )
            .apply {
                setShowTitle(false)
                setNegativeText(this@LinkedAccountsFragment.resources.getString(Strings.cancel))
                setPositiveText(this@LinkedAccountsFragment.resources.getString(Strings.confirm))
                this.isCancelable = false
                setOnPositiveClick(UnlinkConfirmListener(this, type, this@LinkedAccountsFragment))
                setOnNegativeClick {
                    DialogDismissListener(this).invoke()
                    // Cancelling keeps the account linked: its switch goes back on.
                    (if (type == SocialAccountType.INSTAGRAM.accountType) binding?.instagramSwitch else binding?.facebookSwitch)?.isChecked = true
                }
            }
        // Shown through the activity's fragment manager under the tag "TAG"; if the activity is
        // detached, nothing is shown.
        activity?.supportFragmentManager?.let { fragment.show(it, "TAG") }
    }
}
