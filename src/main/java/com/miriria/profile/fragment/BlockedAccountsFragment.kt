/*
 * Lists the accounts the current user has blocked and lets them unblock one. onViewCreated builds
 * the adapter and toolbar, then collects the view model's blocked-users flow in lifecycleScope,
 * switching between a shimmer, the list and an empty view as Loading, Success and Error arrive.
 * Tapping unblock on a row shows a confirmation dialog. Confirming collects the view model's
 * unblock flow, and on success the row is dropped from the adapter and the stored blocked-id list
 * is saved without that user. Profile opens go either to an in-app deep link or to the host SDK
 * callback.
 */
package com.miriria.profile.fragment

import adapters.BlockedUsersAdapter
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import apistate.UnblockUserState
import basefragment.BaseToolbarFragment
import baseui.ToastHelper
import blocklist.BlockedUsersStore
import blockstate.BlockedUsersState
import callbacks.BlockedUserClickListener
import res.R as CommonR
import com.miriria.domain.entities.feed.UserInfo
import com.miriria.domain.entities.profile.BlockUserReqDto
import res.R
import dialogs.ConfirmationDialog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import logging.AppLogger
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import profilebinding.FragmentBlockedAccountsBinding
import sdkconfig.ConfigRepository
import sdkutils.DeepLinkUtils
import session.SessionManager
import uiutils.ThemeUtils
import viewmodel.BlockedAccountsViewModel

class BlockedAccountsFragment : BaseToolbarFragment(), BlockedUserClickListener {

    private var binding: FragmentBlockedAccountsBinding? = null
    private var adapter: BlockedUsersAdapter? = null
    private val viewModel by viewModel<BlockedAccountsViewModel>()
    /**
     * Holds the blocked user ids that the unblock path copies, edits and saves back.
     */
    private val blockedUsersRepo: BlockedUsersStore by inject()
    private val configLazy = inject<ConfigRepository>(named("config_module"))
    /**
     * Resolved on first use, when setupViews builds the adapter.
     */
    private val sessionLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<SessionManager>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBlockedAccountsBinding.inflate(inflater, container, false)
        binding?.toolbarLayout?.let { setupToolbar(it) }
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.unbind()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        lifecycleScope.launch {
            collectState(fetchBlockedUsers())
        }
    }

    private fun setupViews() {
        // The adapter gets the session manager, and setClickListener below routes row unblock taps
        // back to onUnblockClick.
        adapter = BlockedUsersAdapter(sessionLazy.value)

        getTitleView()?.visibility = View.VISIBLE
        getTitleView()?.text = resources.getString(R.string.blocked_accounts)
        getTitleView()?.setTextColor(Color.parseColor(activity?.let { ThemeUtils.getPrimaryColorHex(it) }))
        // Back and close both pop this destination off the navigation stack.
        getBackButton()?.setOnClickListener {
            findNavController().navigateUp()
        }
        getCloseButton()?.setOnClickListener {
            findNavController().navigateUp()
        }

        binding?.rvBlockedUsers?.adapter = adapter
        adapter?.setClickListener(this)
    }

    private fun fetchBlockedUsers(): Flow<BlockedUsersState> {
        return viewModel.getBlockedUsers()
    }

    private suspend fun collectState(flow: Flow<BlockedUsersState>) {
        // Suspends until the flow completes or until lifecycleScope is cancelled when the fragment
        // is destroyed.
        flow.collect { state ->
            handleState(state)
        }
    }

    private fun handleState(state: BlockedUsersState) {
        when (state) {
            is BlockedUsersState.Loading -> {
                binding?.shimmerLayout?.visibility = View.VISIBLE
                binding?.shimmerLayout?.startShimmer()
                binding?.contentLayout?.visibility = View.GONE
            }
            is BlockedUsersState.Success -> {
                binding?.shimmerLayout?.visibility = View.GONE
                binding?.shimmerLayout?.stopShimmer()
                binding?.contentLayout?.visibility = View.VISIBLE

                // An empty blocked list hides the content layout as well, so only the empty view
                // shows. A non-empty list hides the empty view in case an earlier state showed it.
                if (state.response.data.blockedUser.isNotEmpty()) {
                    adapter?.submitList(state.response.data.blockedUser)
                    binding?.emptyView?.visibility = View.GONE
                } else {
                    binding?.contentLayout?.visibility = View.GONE
                    binding?.emptyView?.visibility = View.VISIBLE
                }
            }
            is BlockedUsersState.Error -> {
                // When Error follows Loading, contentLayout stays hidden as Loading left it, and
                // the empty view shows along with a toast.
                binding?.shimmerLayout?.visibility = View.GONE
                binding?.shimmerLayout?.stopShimmer()
                binding?.emptyView?.visibility = View.VISIBLE
                AppLogger.log(state.error)
                ToastHelper.show(context, getString(R.string.something_went_wrong))
            }
            else -> Unit
        }
    }

    override fun onUnblockClick(position: Int, userModel: UserInfo) {
        showUnblockDialog(userModel)
    }

    private fun showUnblockDialog(userModel: UserInfo) {
        // The title is the prefix string, the user name and the suffix string joined with no added
        // spacing.
        val message = resources.getString(CommonR.string.unblock_user_title_prefix) +
                userModel.userName + resources.getString(CommonR.string.unblock_user_title_suffix)
        val dialog = ConfirmationDialog(
            message,
            resources.getString(R.string.unblock_dialog_message),
            true,
            true,
            "Profile",
            "NA",
            "confirmation popup"
        )
        dialog.setPositiveText(resources.getString(R.string.unblock))
        dialog.setNegativeText(resources.getString(R.string.cancel))
        dialog.isCancelable = true
        // The unblock runs in lifecycleScope rather than in the dialog, so dismissing the dialog
        // right after launching does not cancel the request.
        dialog.setOnPositiveClick {
            lifecycleScope.launch {
                handleUnblockResult(unblockUser(userModel), userModel)
            }
            dialog.dismiss()
        }
        dialog.setOnNegativeClick { dialog.dismiss() }
        dialog.show(parentFragmentManager, "Tag")
    }

    private fun unblockUser(userModel: UserInfo): Flow<UnblockUserState> {
        // Sends the user's id with false as the second request field; handleUnblockResult collects
        // the returned flow.
        return viewModel.unblockUser(BlockUserReqDto(userModel.userId, false))
    }

    private suspend fun handleUnblockResult(flow: Flow<UnblockUserState>, userModel: UserInfo) {
        flow.collect { state ->
            when (state) {
                is UnblockUserState.Loading -> Unit
                is UnblockUserState.Success -> {
                    // The id list is copied before removal. The store is only written by
                    // saveBlockedUsers further down, after the adapter and views are updated.
                    val blockedIds = blockedUsersRepo.getBlockedUserIds().toMutableList()
                    blockedIds.remove(userModel.userId)
                    ToastHelper.show(context, getString(R.string.user_unblocked))
                    val updatedList = adapter?.currentList?.toMutableList()
                    // Removal depends on UserInfo equality with the adapter's item. When the last
                    // row goes, submitList is not called and the empty view covers the old list.
                    updatedList?.remove(userModel)
                    if (updatedList != null && updatedList.size > 0) {
                        adapter?.submitList(updatedList)
                    } else {
                        binding?.contentLayout?.visibility = View.GONE
                        binding?.emptyView?.visibility = View.VISIBLE
                    }
                    // Saving runs in a new coroutine, so it need not finish before this collector
                    // handles the flow's next state.
                    lifecycleScope.launch {
                        saveBlockedUsers(blockedIds)
                    }
                }
                is UnblockUserState.Error -> {
                    AppLogger.log(state.error)
                    ToastHelper.show(context, getString(R.string.something_went_wrong))
                }
                else -> Unit
            }
        }
    }

    private suspend fun saveBlockedUsers(list: List<String>) {
        blockedUsersRepo.saveBlockedUserIds(list)
    }

    override fun openProfile(userId: String) {
        // When isDefaultProfile is true, the user-profile deep link opens inside this app's
        // package. Otherwise the host's gISdkCallback handles it, and nothing happens when that
        // callback is null.
        if (configLazy.value.getConfig().isDefaultProfile){
            context?.startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setPackage(context?.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse(context?.getString(R.string.deeplink_user_profile)?.let {
                        DeepLinkUtils.buildDeepLink(it, configLazy.value.getConfig().appContext)
                    }))
                    .putExtra("USER_ID", userId)
            )
        }else{
            configLazy.value.getConfig().gISdkCallback?.openUserProfile(userId)
        }
    }
}
