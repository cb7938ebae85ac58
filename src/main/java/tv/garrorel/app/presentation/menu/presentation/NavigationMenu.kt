/*
 * Shows the app's side navigation menu as a RecyclerView and switches it between a collapsed and
 * an expanded width. The host activity is cast to several listener interfaces, and it receives
 * screen switches, the open or closed state and selected positions. A view model shared with the
 * activity supplies the menu list and one-shot flags. onViewCreated must run first: it binds the
 * listeners, requests the items, creates the adapter and then collapses the menu, and the public
 * open, close and highlight methods rely on that setup.
 */
package tv.garrorel.app.presentation.menu.presentation

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentNavMenuBinding
import tv.garrorel.app.domain.model.MenuModel
import tv.garrorel.app.presentation.INavigation
import tv.garrorel.app.presentation.MainActivity
import tv.garrorel.app.presentation.UserManagementViewModel
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.error.IErrorResponseFragment
import tv.garrorel.app.presentation.menu.FragmentChangeListener
import tv.garrorel.app.presentation.menu.GetSelectedMenuItemPosition
import tv.garrorel.app.presentation.menu.NavigationMenuCallback
import tv.garrorel.app.presentation.menu.NavigationStateListener
import tv.garrorel.app.presentation.menu.presenter.MenuItemsAdapter
import tv.garrorel.app.presentation.menu.presenter.MenuVerticalLinearLayoutManager
import tv.garrorel.app.presentation.utils.extensions.collectLatestLifecycleFlow

class NavigationMenu :
    BaseFragment<FragmentNavMenuBinding>(FragmentNavMenuBinding::inflate) {

    /**
     * All four point at the same host activity and are set in onViewCreated. They are lateinit, so
     * any method that uses them before then throws.
     */
    private lateinit var fragmentChangeListener: FragmentChangeListener
    private lateinit var navigationStateListener: NavigationStateListener
    private lateinit var navigationMenuCallback: NavigationMenuCallback
    private lateinit var getSelectedMenuItemPosition: GetSelectedMenuItemPosition

    /**
     * Null until setObservers runs, so adapter calls made before then are skipped by the safe
     * calls.
     */
    private var adapter: MenuItemsAdapter? = null

    /**
     * Shared view models come from the activity scope, so other screens in the same activity see
     * the same profile and menu state.
     */
    val viewModelUser by sharedViewModel<UserManagementViewModel>()
    val viewModelNavigationMenu by sharedViewModel<NavigationMenuViewModel>()

    private var isSubscribeBtnShow: Boolean = true

    companion object {
        fun newInstance(activity: Context): NavigationMenu {
            return NavigationMenu()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each cast throws ClassCastException if the fragment is hosted by any other activity.
        fragmentChangeListener = requireActivity() as MainActivity
        navigationStateListener = requireActivity() as MainActivity
        navigationMenuCallback = requireActivity() as MainActivity
        getSelectedMenuItemPosition = requireActivity() as MainActivity
        // This only asks the view model to load the items; the list itself arrives through the
        // flow collected in setObservers.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModelNavigationMenu.getMenuItems()
        }
        initMenuRV()
        // The adapter is created in setObservers, so the closeNav call after it can pass the
        // collapsed state on to the adapter.
        setObservers()
        // Starts collapsed.
        closeNav()
    }

    private fun setObservers() {
        // Each view gets its adapter before the collector can hand it the list held already.
        adapter = MenuItemsAdapter()
        // collectLatest cancels a block still waiting in its delay when a new list arrives, so
        // only the latest list stores a previous screen name.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModelNavigationMenu.getListMenuItem()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collectLatest { data ->
                    adapter?.differ?.submitList(data)
                    // A click with an item switches screen and records its alias as the previous
                    // screen name; a null item only collapses the menu.
                    adapter?.setOnItemClickListener { item ->
                        if (item != null) {
                            fragmentChangeListener.switchFragment(item)
                            viewModelNavigationMenu.putPreviousScreenName(item.alias)
                        } else {
                            closeNav()
                        }
                        adapter?.setOnPositionChange {
                            getSelectedMenuItemPosition.getSelectedMenuPosition(it)
                        }
                    }
                    binding.rvMenuItems.adapter = adapter
                    // The selected item is read only after this pause. With no selection, nothing
                    // is stored.
                    delay(500)
                    if (adapter?.selectedMenuItem != null) {
                        viewModelNavigationMenu.putPreviousScreenName(adapter?.selectedMenuItem?.alias)
                    }
                }
        }

        // Clicks the menu item at the requested position after a short delay
        viewModelNavigationMenu.selectedPosition.observe(viewLifecycleOwner) {
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                delay(500)
                // If the row at that position is not laid out, the view holder is null and no
                // click happens.
                binding.rvMenuItems.findViewHolderForAdapterPosition(it)?.itemView?.performClick()
            }
        }

        viewModelUser.selectedProfile.observe(viewLifecycleOwner) {

            // The callback rebinds every row once the view model has applied the profile.
            viewModelNavigationMenu.setSelectedProfile(it) {
                notifyDataChanged()
            }
        }

        // Each flag acts only on true; false emissions are ignored.
        collectLatestLifecycleFlow(viewModelNavigationMenu.getNavigateToSubscribeFragment()) {
            if (it) {
                navigateToSubscribeFragment()
            }
        }

        collectLatestLifecycleFlow(viewModelNavigationMenu.getNavigateToUpdateFragment()) {
            if (it) {
                (requireActivity() as INavigation).navigateToUpgrade(false)
            }
        }

        // Collapses the menu before asking the activity to show its error screen with a fixed key.
        collectLatestLifecycleFlow(viewModelNavigationMenu.getShowLocaleInfoDialog()) {
            if (it) {
                closeNav()
                (requireActivity() as IErrorResponseFragment).showErrorRespFragment("playback.error.40050151")
            }
        }
    }

    private fun notifyDataChanged() {
        // Rebinds all rows of whichever adapter the list currently holds.
        binding.rvMenuItems.adapter?.notifyDataSetChanged()
    }

    private fun navigateToSubscribeFragment() {
        // The entry is built here rather than taken from the loaded list, so this navigation does
        // not depend on the list containing such an item.
        fragmentChangeListener.switchFragment(
            MenuModel(
                "",
                "",
                "Subscribe",
                "subscribe",
                null,
                null
            )
        )
    }

    private fun initMenuRV() {
        // The layout manager receives the activity callback, so this must run after onViewCreated
        // has set navigationMenuCallback.
        binding.rvMenuItems.layoutManager = MenuVerticalLinearLayoutManager(
            requireContext(), navigationMenuCallback
        )

    }

    fun openNav() {

        enableNavMenuViews(true)
        // The expanded width comes from a dimension resource, and closeNav undoes it with
        // WRAP_CONTENT. Both keep the full height.
        val params = FrameLayout.LayoutParams(
            requireContext().resources.getDimensionPixelSize(R.dimen.width_screen),
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.openNavCL.layoutParams = params
        // Tells the activity the menu is open. The string argument is left empty here and in
        // closeNav.
        navigationStateListener.onStateChanged(true, "")
        binding.openNavCL.setBackgroundResource(R.drawable.bckg_menu_expanded)
    }

    fun scrollToPosition(position: Int) {
        binding.rvMenuItems.scrollToPosition(position)
    }

    fun closeNav() {
        enableNavMenuViews(false)
        val params =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        binding.openNavCL.layoutParams = params
        binding.openNavCL.setBackgroundResource(R.drawable.bckg_menu)

        navigationStateListener.onStateChanged(false, "")

    }

    private fun enableNavMenuViews(status: Boolean) {
        adapter?.onStateChanged(status)
    }

    fun isClosed(): Boolean {
        // Any visibility other than VISIBLE, whether GONE or INVISIBLE, counts as closed.
        return binding.profileTV.visibility != View.VISIBLE
    }

    fun highlightHomeTab() {
        // Position 1 is set in the adapter and reported to the activity so both agree. If the
        // adapter is not created yet, only the report happens.
        adapter?.selectedMenuItem(1)
        getSelectedMenuItemPosition.getSelectedMenuPosition(1)
    }

}
