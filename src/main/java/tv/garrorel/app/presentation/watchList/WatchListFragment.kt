/*
 * Shows three horizontal rails (continue watching, favourites and purchased items) that the view
 * model fills, plus an empty state when all three lists are empty. onViewCreated sets the
 * localized labels and the progress indicator, then builds each rail's adapter and focus-routing
 * layout manager from nested observers. It also connects the view model's card selection,
 * playback, subscription-dialog and API-error streams to the host activity, the player and
 * dialogs. onResume asks for all three lists again, waiting one second first when the fragment is
 * coming back from a pause. FavouriteLayoutManager takes over D-pad focus search so that up and
 * down jump between non-empty rails, left and right step one item at a time, and left on the first
 * item opens the navigation menu.
 */
package tv.garrorel.app.presentation.watchList

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.databinding.FragmentWatchListBinding
import tv.garrorel.app.presentation.CardSelector
import tv.garrorel.app.presentation.MainActivity
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.error.IErrorResponseFragment
import tv.garrorel.app.presentation.menu.NavigationMenuCallback
import tv.garrorel.app.presentation.playback.PlayerActivity
import tv.garrorel.app.presentation.subscription.SubscriptionInfoDialogFragment
import tv.garrorel.app.presentation.upgrade.dialog.UpgradeDialogFragment
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.extensions.collectLifecycleFlow
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil
import tv.garrorel.app.presentation.utils.primaryButtonText
import tv.garrorel.app.presentation.watchList.presenter.WatchItemCardAdapter
import tv.garrorel.app.presentation.watchList.presenter.WatchItemContinueCardAdapter

class WatchListFragment :
    BaseFragment<FragmentWatchListBinding>(FragmentWatchListBinding::inflate) {

    /** Fragment Companion **/
    companion object {
        /**
         * The callback goes into a plain field on the new instance, not into the arguments bundle;
         * the layout managers and onInterceptFocusSearch later read it from there.
         */
        fun newInstance(navigationMenuCallback: NavigationMenuCallback) =
            WatchListFragment().apply {
                this.navigationMenuCallback = navigationMenuCallback
            }
    }

    /** Variables **/
    private val viewModel by viewModel<WatchListViewModel>()
    /**
     * Set in onPause and cleared by the next onResume coroutine, so only a resume that follows a
     * pause waits 1000 ms before the lists are requested again; the first resume requests them at
     * once.
     */
    private var isDelay = false
    private var navigationMenuCallback: NavigationMenuCallback? = null
    private val newRelicUtil: INewRelicUtil by inject()
    private val clevertap: IClevertap by inject()
    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED. Only a RESULT_OK result whose non-null intent carries
     * the subscription boolean set to true moves the host to the subscription screen; any other
     * result is ignored.
     */
    private val registerForActivityPlayerResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.let { intent ->
                    if (intent.getBooleanExtra(
                            "tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_ACTION_SUBSCRIPTION",
                            false
                        )
                    ) {
                        (requireActivity() as MainActivity).navigateToSubscription()
                    }
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records a page-view event for this screen, passing an empty first argument.
        clevertap.onPageView("", "watchListScreen")
        // Asks for the account profile, which the subscription dialog branch below reads through
        // accountProfile.value; until it arrives that value may be null.
        viewModel.getaccountprofile()
        binding.browseBtn.text = viewModel.getLocalizedMessage("my_videos.fullScreen_title")
        binding.emptyViewDesc.text = viewModel.getLocalizedMessage("my_videos.fullScreen_subTitle")
        binding.continueTitle.text = viewModel.getLocalizedMessage("myVideos_tabs.continue_watching")
        binding.favoriteTitle.text = viewModel.getLocalizedMessage("myVideos_tabs.watchlist")
        binding.purchasedTitle.text = viewModel.getLocalizedMessage("myVideos_tabs.purchased")
        viewModel.loading.observe(viewLifecycleOwner) {
            if (it) {
                showProgress()
            } else {
                hideProgress()
            }
        }
        // Looked up once here and shared by all three adapters as their free-item label.
        val freeTag = viewModel.getLocalizedMessage("tag_free")
        // The image host URL is obtained before any list observer is registered, so no rail is
        // built until it returns.
        lifecycleScope.launch {
            val imgUrl = viewModel.getImageHostUrl()
            // The observers are nested, so the rails are first built only after all three lists
            // have emitted. A later emission of an outer list registers the inner observers again,
            // which deliver their current values and rebuild every rail with the newest data.
            viewModel.continueWatchingList.observe(viewLifecycleOwner) { continueItems ->
                viewModel.favouriteList.observe(viewLifecycleOwner) { favouriteItems ->
                    viewModel.purchasedList.observe(viewLifecycleOwner) { purchasedItems ->

                        binding.emptyView.visibility =
                            if (continueItems.isEmpty() && favouriteItems.isEmpty() && purchasedItems.isEmpty()) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        // Every pass creates fresh adapters and layout managers instead of
                        // updating the old ones. A continue-watching click is tagged with the
                        // localized tab name and goes to onContinueClick, while the other two
                        // rails use onCardClick.
                        WatchItemContinueCardAdapter(continueItems, imgUrl, freeTag) {
                            it.tabName = viewModel.getLocalizedMessage("tabs.myVideos")
                            viewModel.onContinueClick(it)
                        }.apply {
                            // The layout manager gets the whole binding so that its focus search
                            // can inspect the sibling rails.
                            binding.rvContinue.layoutManager =
                                FavouriteLayoutManager(requireContext(), navigationMenuCallback, binding).apply {
                                    orientation = LinearLayoutManager.HORIZONTAL
                                }
                            binding.rvContinue.adapter = this
                        }

                        WatchItemCardAdapter(favouriteItems, imgUrl, freeTag) {
                            it.tabName = viewModel.getLocalizedMessage("tabs.myVideos")
                            viewModel.onCardClick(it)
                        }.apply {
                            binding.rvFavorite.layoutManager =
                                FavouriteLayoutManager(binding.rvFavorite.context, navigationMenuCallback, binding).apply {
                                    orientation = LinearLayoutManager.HORIZONTAL
                                }
                            binding.rvFavorite.adapter = this
                        }

                        WatchItemCardAdapter(purchasedItems, imgUrl, freeTag) {
                            it.tabName = viewModel.getLocalizedMessage("tabs.myVideos")
                            viewModel.onCardClick(it)
                        }.apply {
                            binding.purchasedList.layoutManager =
                                FavouriteLayoutManager(binding.purchasedList.context, navigationMenuCallback, binding).apply {
                                    orientation = LinearLayoutManager.HORIZONTAL
                                }
                            binding.purchasedList.adapter = this
                        }
                        // Runs after all three adapters are attached, because it reads each
                        // adapter's itemCount to set visibility and choose focus.
                        showRailsAndRequestFocus()
                    }
                }
            }
        }
        // Up and down are consumed so focus cannot leave the browse button vertically. Left is
        // consumed on both press and release, but only the release clears focus and opens the
        // navigation menu. Any other key returns false and keeps its default handling.
        binding.browseBtn.setOnKeyListener { _, keyCode, keyEvent ->
            var handled = false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> handled = true
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (keyEvent.action == KeyEvent.ACTION_UP) {
                        binding.browseBtn.clearFocus()
                        (requireActivity() as NavigationMenuCallback).navMenuToggle(true)
                    }
                    handled = true
                }
            }
            handled
        }

        // The host activity must implement CardSelector; otherwise the cast throws
        // ClassCastException when a card is selected.
        collectLifecycleFlow(this, viewModel.selectedCard) {
            (requireActivity() as CardSelector).cardSelect(it)
        }
        // Logs a playback event under the "My Videos" label, then starts the player through the
        // launcher above so that its result can send the user to subscription.
        collectLifecycleFlow(this, viewModel.startPlayback) {
            newRelicUtil.playBackRelicEvent(it, "My Videos")
            registerForActivityPlayerResult.launch(
                PlayerActivity.newInstance(
                    requireContext(),
                    it,
                    false,
                    it.offsetPosition
                )
            )
        }
        collectLifecycleFlow(this, viewModel.continueSubscriptionDialog) {
            // The comparison is exact and case-sensitive: only "tvod" opens the upgrade dialog on
            // the parent fragment manager, and every other value opens the subscription info
            // dialog on the activity's fragment manager.
            if (it.purchaseType.equals("tvod")) {
                UpgradeDialogFragment(tvodDialog = true).show(
                    parentFragmentManager,
                    UpgradeDialogFragment::class.simpleName
                )
            } else {
                // The button text is built from the entitlement service message and the account
                // profile. Either may still be null if its request has not finished.
                SubscriptionInfoDialogFragment(
                    primaryButtonText(
                        it,
                        0,
                        viewModel.entitlementList.value?.accountServiceMessage,
                        viewModel.accountProfile.value,
                        isLoggedIn = true,
                        getVodEntitlementUseCase = viewModel.getVodEntitlementUseCase,
                        getLocalizedMessageUseCase = viewModel.getLocalizedMessageUseCase
                    )
                ).show(
                    requireActivity().supportFragmentManager,
                    SubscriptionInfoDialogFragment::class.simpleName
                )
            }
        }

        // Keeps the root from taking focus itself, so D-pad focus lands on the rails or the browse
        // button.
        binding.root.isFocusable = false

        // Errors are collected only while resumed, and collectLatest drops a pending error when a
        // newer one arrives. The one listed code clears the session; any other code becomes a
        // message key, so "X1" maps to "api.error.X1".
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.apiErrorCode.flowWithLifecycle(lifecycle).collectLatest {
                if (it == "eV2124") {
                    (requireActivity() as IErrorResponseFragment).cleanSession()
                } else {
                    (requireActivity() as IErrorResponseFragment).showErrorRespFragment("api.error.$it")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewLifecycleOwner.lifecycleScope.launch {
            if (isDelay) {
                isDelay = false
                delay(1000L)
            }
            // The three requests run in this order inside one coroutine; their results come back
            // through the LiveData observed in onViewCreated, which rebuilds the rails.
            viewModel.requestFavouriteList()
            viewModel.requestContinueWatchingList()
            viewModel.requestPurchasedItemList()
        }
    }

    override fun onPause() {
        // Set before super.onPause so the next resume waits before refetching.
        isDelay = true
        super.onPause()
    }

    /**
     * Does nothing unless the host is MainActivity with its drawer closed, so rail visibility and
     * focus stay unchanged while the drawer is open. A rail with no adapter keeps its current
     * visibility.
     */
    private fun showRailsAndRequestFocus() {
        if (requireActivity() is MainActivity) {
            if ((this.requireActivity() as MainActivity).isDrawerClosed()) {
                binding.rvFavorite.adapter?.let {
                    // A rail's title, icon and list are shown together only when its adapter has
                    // at least one item.
                    binding.favoriteTitle.visibility = if (it.itemCount > 0) View.VISIBLE else View.GONE
                    binding.watchlistContainerIcon.visibility = if (it.itemCount > 0) View.VISIBLE else View.GONE
                    binding.rvFavorite.visibility = if (it.itemCount > 0) View.VISIBLE else View.GONE
                }
                binding.rvContinue.adapter?.let {
                    binding.continueTitle.visibility = if (it.itemCount > 0) View.VISIBLE else View.GONE
                    binding.containerIcon.visibility = if (it.itemCount > 0) View.VISIBLE else View.GONE
                    binding.rvContinue.visibility = if (it.itemCount > 0) View.VISIBLE else View.GONE
                }
                binding.purchasedList.adapter?.let {
                    binding.purchasedTitle.visibility = if (it.itemCount > 0) View.VISIBLE else View.GONE
                    binding.purchasedContainerIcon.visibility = if (it.itemCount > 0) View.VISIBLE else View.GONE
                    binding.purchasedList.visibility = if (it.itemCount > 0) View.VISIBLE else View.GONE
                }
                when {
                    // Focus priority is continue, then favourites, then purchased; the last branch
                    // requests focus on the purchased list even when it is hidden.
                    binding.rvContinue.visibility == View.VISIBLE -> binding.rvContinue.requestFocus()
                    binding.rvFavorite.visibility == View.VISIBLE -> binding.rvFavorite.requestFocus()
                    else -> binding.purchasedList.requestFocus()
                }
            }
        }
    }

    /**
     * Each rail gets its own instance. It holds the full binding so it can decide vertical moves
     * by which RecyclerView is the focused card's parent.
     */
    class FavouriteLayoutManager(
        val context: Context,
        private val navigationMenuCallback: NavigationMenuCallback? = null,
        val binding: FragmentWatchListBinding
    ) :
        LinearLayoutManager(context) {
        /**
         * Returning focused keeps focus where it is, and returning a RecyclerView hands focus to
         * that rail, where onRequestChildFocus redirects it. A null result lets the normal focus
         * search continue.
         */
        override fun onInterceptFocusSearch(
            focused: View,
            direction: Int
        ): View? {
            return when (direction) {
                View.FOCUS_UP -> {
                    // The continue rail is the top rail, so Up keeps focus in place.
                    if (binding.rvContinue == focused.parent) {
                        focused
                    } else if (binding.rvFavorite == focused.parent) {
                        if (binding.rvContinue.adapter == null) {
                            focused
                        } else {
                            if (binding.rvContinue.adapter != null && binding.rvContinue.adapter?.itemCount == 0) {
                                focused
                            } else {
                                binding.rvContinue
                            }
                        }
                    } else {
                        // From any other rail, such as purchased, Up prefers a non-empty
                        // favourites rail, then a non-empty continue rail. For example, favourites
                        // 0 and continue 3 leads to rvContinue; if both are empty or missing,
                        // focus stays.
                        if (binding.rvContinue.adapter == null && binding.rvFavorite.adapter == null) {
                            focused
                        } else if (binding.rvFavorite.adapter == null || binding.rvFavorite.adapter?.itemCount == 0) {
                            if (binding.rvContinue.adapter == null || binding.rvContinue.adapter?.itemCount == 0) {
                                focused
                            } else {
                                binding.rvContinue
                            }
                        } else {
                            binding.rvFavorite
                        }
                    }
                }
                View.FOCUS_DOWN -> {
                    // From continue, Down goes to favourites if it has items, otherwise to
                    // purchased if it has items, otherwise it stays.
                    return if (binding.rvContinue == focused.parent) {
                        if (binding.rvFavorite.adapter == null || binding.rvFavorite.adapter?.itemCount == 0) {
                            if (binding.purchasedList.adapter == null) {
                                focused
                            } else {
                                if (binding.purchasedList.adapter != null && binding.purchasedList.adapter?.itemCount == 0) {
                                    focused
                                } else {
                                    binding.purchasedList
                                }
                            }
                        } else {
                            binding.rvFavorite
                        }
                    } else if (binding.rvFavorite == focused.parent) {
                        // From favourites, Down goes to purchased only when that adapter exists
                        // and is non-empty.
                        if (binding.purchasedList.adapter == null) {
                            focused
                        } else {
                            if (binding.purchasedList.adapter != null && binding.purchasedList.adapter?.itemCount == 0) {
                                focused
                            } else {
                                binding.purchasedList
                            }
                        }
                    } else {
                        // Purchased is the bottom rail, so Down keeps focus.
                        focused
                    }
                }
                View.FOCUS_LEFT -> {
                    // Left on the first card opens the navigation menu and keeps focus on that
                    // card. Otherwise it scrolls to the previous position and returns its view,
                    // which is null if that view is not laid out yet.
                    if (getPosition(focused) == 0) {
                        navigationMenuCallback?.navMenuToggle(true)
                        focused
                    } else {
                        this.scrollToPosition(getPosition(focused) - 1)
                        this.findViewByPosition(getPosition(focused) - 1)
                    }
                }
                View.FOCUS_RIGHT -> {
                    // itemCount here is this layout manager's count, so Right on the last card
                    // keeps focus. Otherwise it scrolls one position forward and returns that view
                    // if it is laid out.
                    if (getPosition(focused) == itemCount - 1) {
                        focused
                    } else {
                        this.scrollToPosition(getPosition(focused) + 1)
                        this.findViewByPosition(getPosition(focused) + 1)
                    }
                }
                else -> {
                    // Other directions, such as forward and backward, use the default search.
                    super.onInterceptFocusSearch(focused, direction)
                }
            }
        }

        /**
         * When focus first enters a rail from outside, a request for a child other than the first
         * visible one is redirected by posting a focus request to that child. The post runs it
         * after the current focus change finishes.
         */
        override fun onRequestChildFocus(
            parent: RecyclerView,
            state: RecyclerView.State,
            child: View,
            focused: View?
        ): Boolean {
            // When the rail does not have focus yet, move focus to the first visible item
            if (!parent.hasFocus()) {
                if (focused != null &&
                    getPosition(focused) != findFirstVisibleItemPosition()
                ) {
                    getChildAt(findFirstVisibleItemPosition())?.let { childAt ->
                        childAt.post {
                            childAt.requestFocus()
                        }
                    }
                }
                // Returning true reports the request as handled, so the RecyclerView does not
                // scroll to the originally requested child. This holds even when nothing was
                // reposted.
                return true
            }
            // Once the rail already holds focus, focus changes inside it follow the normal
            // scrolling behavior.
            return super.onRequestChildFocus(parent, state, child, focused)

        }
    }
}
