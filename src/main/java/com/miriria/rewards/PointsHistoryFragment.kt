/*
 * Shows a paged list of points-history entries. Each load asks the view model for a flow of states
 * built from the page size and page number, and handleState turns Loading, Success and Error into
 * shimmer, empty-state, refresh-spinner and adapter updates. The paging fields are internal and
 * are shared with the scroll listener, which receives this fragment. A refresh is marked by
 * isRefreshing, so the next Success replaces the adapter contents instead of appending to them.
 * Tapping an entry opens a coupon details dialog for that entry's coupons.
 */
package com.miriria.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.miriria.domain.entities.rewards.CouponItem
import com.miriria.domain.entities.rewards.PointHistoryData
import com.miriria.domain.entities.rewards.RewardsParams
import oq.CouponsAdapter
import base.BaseFragment
import bindings.FragmentPointsHistoryBinding
import components.CouponDetailsDialog
import components.PaginationScrollListener
import res.R
import extensions.calculateTotalPages
import extensions.hidePlaceholder
import extensions.showPlaceholder
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import states.PointsState
import viewmodels.PointsHistoryViewModel

class PointsHistoryFragment :
    BaseFragment(){
    /**
     * Held by the fragment rather than the view, so its items outlive a destroyed view; that is
     * why a recreated view reloads with isRefreshing set.
     */
    private val adapter = CouponsAdapter(
        clickListener = { showCouponDetails(it) }
    )

    private val viewModel: PointsHistoryViewModel by viewModel()

    /** Tracks if data is being loaded */
    internal var isLoading = false

    /** The first page to load */
    private val initialPage = 1

    /** The current page being loaded */
    internal var currentPage = initialPage

    /** The total number of pages available to load */
    internal var totalPages = 0
        private set

    /** Size of each page to fetch */
    private val pageSize = 9

    /**
     * Null outside the span from onCreateView to onDestroyView; accesses go through ?. so calls made
     * outside that span are skipped.
     */
    private var binding: FragmentPointsHistoryBinding? = null

    /** Tracks if the RecyclerView is refreshing */
    private var isRefreshing = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPointsHistoryBinding.inflate(inflater, container, false)
        binding?.rootLayout?.let {
            setupToolbar(it)
        }

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.unbind()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showTitle(getString(R.string.points_history))
        // Validate and reset current page if necessary
        if (currentPage > initialPage || adapter.itemCount > 0) {
            // An instance whose view is rebuilt still holds the old page number and items.
            // Resetting to the first page and flagging a refresh makes the next Success replace
            // the list rather than append duplicates.
            currentPage = initialPage
            isRefreshing = true
        }

        setupListeners()
        binding?.recyclerView?.adapter = adapter

        // Load points history
        loadPointsHistory()
    }

    /**
     * Sets up listeners for various UI interactions, including back button actions,
     * pagination scrolling, and swipe-to-refresh functionality.
     */
    private fun setupListeners() {
        backView()?.setOnClickListener { onBackClicked(it) }
        backButton()?.setOnClickListener { onBackButtonClicked(it) }

        // Add scroll listener for pagination
        binding?.recyclerView?.let {
            // The layout manager is read at this moment, so it has to be attached to the
            // RecyclerView before setupListeners runs.
            it.addOnScrollListener(PaginationScrollListener(this, it.layoutManager))
        }

        // Set refresh listener for swipe-to-refresh
        binding?.swipeRefresh?.setOnRefreshListener { onRefresh() }
    }

    /**
     * Handles the click event for the back button, navigating back to the previous activity or fragment.
     */
    private fun onBackClicked(it: View) {
        activity?.onBackPressed()
    }

    /**
     * Handles the click event for the back button, navigating back to the previous activity or fragment.
     */
    private fun onBackButtonClicked(v: View) {
        activity?.onBackPressed()
    }

    /**
     * Handles the swipe-to-refresh action, reloading the first page of points history.
     */
    private fun onRefresh() {
        if (binding?.swipeRefresh?.isEnabled == true) {
            // Clears any in-progress flag so the refresh is not blocked. isRefreshing makes
            // fetchPointsHistory request page 1, while currentPage stays as it is until a Success
            // resets it.
            isLoading = false
            isRefreshing = true

            // Reset pagination and reload data
            loadPointsHistory()

        } else {
            // With swipe disabled the gesture only stops the spinner and loads nothing.
            binding?.swipeRefresh?.isRefreshing = false
        }
    }

    /** Pagination never reports a last page. */
    internal fun isLastPage(): Boolean = false

    /**
     * Loads the points history data for the current page and passes each state to [handleState].
     */
    internal fun loadPointsHistory() {
        lifecycleScope.launch {
            // Collection runs on lifecycleScope, so it is cancelled when the fragment is destroyed
            // and states arrive on the main thread.
            fetchPointsHistory().collect { handleState(it) }
        }
    }

    /**
     * Requests the points history data for the current page, or for the first page while refreshing.
     * @return The states of the request.
     */
    private fun fetchPointsHistory() =
        viewModel.fetch(RewardsParams(pageSize, if (!isRefreshing) currentPage else initialPage))

    /**
     * Handles the different states of the points history loading process.
     * @param state The current state of the points history loading operation.
     */
    private fun handleState(state: PointsState) {
        when (state) {
            is PointsState.Loading -> {
                // The shimmer is shown only while the first page loads.
                if (currentPage == 1) {
                    binding?.shimmerLayout?.shimmer?.showPlaceholder()
                }
            }

            is PointsState.Success -> {
                binding?.shimmerLayout?.shimmer?.hidePlaceholder()
                binding?.loadingOverlay?.visibility = View.INVISIBLE
                isLoading = false

                // Calculate the total number of pages based on the total items from the response
                if (currentPage == 1) {
                    totalPages = calculateTotalPages(state.result().total, pageSize)
                }

                // Check if response data is valid
                if (!state.result().data.isNullOrEmpty()) {
                    binding?.recyclerView?.visibility = View.VISIBLE
                    binding?.emptyStateView?.visibility = View.GONE

                    // While refreshing, the request was for page 1 (for example, currentPage 4
                    // with isRefreshing gives RewardsParams(9, 1)). The result therefore replaces
                    // the list, and currentPage returns to 1.
                    if (isRefreshing) {
                        currentPage = initialPage
                        adapter.replaceItems(state.result().data)
                        binding?.swipeRefresh?.isRefreshing = false
                    } else {
                        state.result().data?.let {
                            adapter.appendItems(it)
                        }
                    }
                } else if (currentPage == 1 || isRefreshing) {
                    // Show empty state if no data is found on the first page
                    if (isRefreshing) {
                        currentPage = initialPage
                        adapter.replaceItems(state.result().data)
                        binding?.swipeRefresh?.isRefreshing = false
                    }
                    binding?.recyclerView?.visibility = View.GONE
                    binding?.emptyStateView?.visibility = View.VISIBLE
                }
                // Cleared after the replace-or-append choice above, so one Success ends a refresh
                // even when it returned no data.
                isRefreshing = false
            }

            is PointsState.Error -> {
                // Inside run the binding's views are reached directly. When the view is gone the
                // whole block is skipped, which also leaves isRefreshing and isLoading as they
                // were.
                binding?.run {
                    shimmerLayout.shimmer.hidePlaceholder()
                    loadingOverlay.visibility = View.INVISIBLE
                    swipeRefresh.isRefreshing = false
                    isRefreshing = false
                    isLoading = false
                    // Only a failed first page swaps the list for the empty state; a failed later
                    // page keeps the items already shown.
                    if (currentPage == 1) {
                        recyclerView.visibility = View.GONE
                        emptyStateView.visibility = View.VISIBLE
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Handles the selection of a specific data item from the points history.
     */
    private fun showCouponDetails(data: PointHistoryData) {
        // open coupon details
        val couponsDetails = data.couponsDetails
        // The callback forwards the dialog's coupon and success flag to onCouponSelected. The
        // dialog is shown through childFragmentManager, so it is owned by this fragment.
        CouponDetailsDialog(couponsDetails) { coupon, isSuccess ->
            onCouponSelected(coupon, isSuccess)
        }.show(childFragmentManager, "TAG")
    }

    /**
     * Handles the selection of a specific coupon.
     * @param coupon The selected coupon item.
     * @param isSuccess A boolean indicating if the coupon was successfully selected.
     */
    private fun onCouponSelected(coupon: CouponItem, isSuccess: Boolean) {
    }
}
