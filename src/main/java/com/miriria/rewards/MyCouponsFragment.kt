/*
 * Shows the user's point balance and a paged grid of coupons, with pull-to-refresh and a detail
 * sheet for each coupon. onViewCreated resets paging, clears the grid and starts two flows from
 * CouponViewModel: one for points, only when logged in, and one for a page of coupons. Each
 * emission goes to handlePointsState or handleCouponsState. The paging fields are shared by these
 * handlers, refreshCoupons and the scroll listener, which reads the internal fields and calls
 * fetchCoupons. refreshRequested decides both which page is requested and whether the results
 * replace the grid or are appended to it.
 */
package com.miriria.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import aq.PointsState
import com.miriria.domain.entities.rewards.PointHistoryData
import com.miriria.domain.entities.rewards.RewardsParams
import cp.BaseFragment
import kotlinx.coroutines.launch
import nq.CouponDetailsSheet
import nq.CouponsScrollListener
import nq.MyCouponsDirections
import res.R
import oq.CouponsAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import pq.MyCouponsBinding
import sl.AuthManager
import sq.CouponViewModel
import tb.ConfigModule
import tq.CouponsState
import vp.hide
import vp.openLogin
import vp.pageCount
import vp.show
import xl.SessionManager

class MyCouponsFragment : BaseFragment() {

    // Read by CouponsScrollListener for paging
    internal var binding: MyCouponsBinding? = null

    /**
     * One-based page to request next; firstPage is 1, so a fresh fragment starts on the first
     * page.
     */
    internal var currentPage = 1
    internal var totalPages = 0
    internal var loading = false
    private var refreshRequested = false
    /**
     * Local copy of the balance, so redeeming a coupon can lower the shown points without fetching
     * them again.
     */
    private var rewardPoints: Int = 0

    internal val isLastPage = false

    private val pageSize = 9
    private val firstPage = 1

    private val sessionLazy = inject<SessionManager>()

    private val couponViewModelLazy = viewModel<CouponViewModel>()

    private val pointsAdapter = CouponsAdapter(::showCouponDetails)

    private val authLazy = KoinJavaComponent.inject<AuthManager>(AuthManager::class.java)
    private val configLazy = KoinJavaComponent.inject<ConfigModule>(ConfigModule::class.java, named("config_module"))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MyCouponsBinding.inflate(
            inflater,
            container,
            false
        )
        binding?.let { setRootLayout(it.contentLayout) }
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.unbind()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.my_coupons_title))

        setupListeners()
        binding?.gridView?.apply {
            adapter = pointsAdapter
        }

        // A fragment instance whose view is created again keeps its old page number. Resetting to
        // the first page and flagging a refresh makes the next result replace the grid instead of
        // being appended.
        if (currentPage > firstPage) {
            currentPage = firstPage
            refreshRequested = true
        }

        // Clears any coupons left from an earlier view before the first page arrives.
        pointsAdapter.setItems(emptyList())

        fetchPointsIfLoggedIn()

        fetchCoupons()
    }

    private fun setupListeners() {
        getBackButton()?.setOnClickListener {
            activity?.onBackPressed()
        }
        getCloseButton()?.setOnClickListener {
            goBackOnClick()
        }
        binding?.earnButton?.setOnClickListener {
            onEarnMoreClick()
        }

        binding?.historyButton?.setOnClickListener {
            onPointsHistoryClick()
        }

        binding?.gridView?.apply {
            addOnScrollListener(CouponsScrollListener(this@MyCouponsFragment, layoutManager))
        }
        binding?.swipeLayout?.setOnRefreshListener { refreshCoupons() }
    }

    private fun refreshCoupons() {
        // When pull-to-refresh is disabled, a refresh gesture only stops the spinner and fetches
        // nothing.
        if (binding?.swipeLayout?.isEnabled != true) {
            binding?.swipeLayout?.isRefreshing = false
            return
        }

        // Clearing loading lets a refresh go ahead even while a page load is still marked in
        // progress.
        loading = false
        refreshRequested = true

        fetchCoupons()
    }

    private fun handlePointsState(state: PointsState) {
        when (state) {
            is PointsState.Loading -> Unit

            is PointsState.Success -> {
                rewardPoints = state.data.userDetails.rewardPoints
                binding?.pointsText?.text = state.data.userDetails.rewardPoints.toString()
            }

            is PointsState.Error -> {
                // On error the text shows 0, but rewardPoints keeps its last value.
                binding?.pointsText?.text = "0"
            }
        }
    }

    private fun handleCouponsState(state: CouponsState) {
        when (state) {
            is CouponsState.Loading -> {
                // The shimmer appears only for the first page; later pages load without it.
                if (currentPage == firstPage) {
                    binding?.shimmer?.shimmer?.show()
                }
            }

            is CouponsState.Success -> {
                binding?.shimmer?.shimmer?.hide()
                binding?.progressView?.visibility = View.INVISIBLE
                loading = false
                if (currentPage == firstPage || refreshRequested)
                    // totalPages is worked out only from a first-page response, using the reported
                    // total and the page size of 9.
                    totalPages = pageCount(state.data.total, pageSize)
                if (state.data.data?.isNotEmpty() == true) {
                    binding?.gridView?.visibility = View.VISIBLE
                    binding?.emptyView?.visibility = View.GONE
                    // A refresh replaces the grid and moves back to page 1; any other load appends
                    // its coupons to the ones already shown.
                    if (refreshRequested) {
                        currentPage = 1
                        pointsAdapter.setItems(state.data.data)
                        binding?.swipeLayout?.isRefreshing = false
                    } else {
                        state.data.data?.let { pointsAdapter.addItems(it) }
                    }
                } else {
                    if (refreshRequested) {
                        currentPage = firstPage
                        pointsAdapter.setItems(emptyList())
                        binding?.swipeLayout?.isRefreshing = false
                    }
                    // An empty later page leaves the coupons already shown in place; only an empty
                    // first page switches to the empty view.
                    if (currentPage == firstPage) {
                        binding?.gridView?.visibility = View.GONE
                        binding?.emptyView?.visibility = View.VISIBLE
                    }
                }
                // Cleared after every success, so only the first response after a refresh replaces
                // the items.
                refreshRequested = false
            }

            is CouponsState.Error -> {
                binding?.apply {
                    shimmer.shimmer.hide()
                    progressView.visibility = View.INVISIBLE
                    swipeLayout.isRefreshing = false
                    loading = false
                    refreshRequested = false
                    // As with an empty result, only a failed first page hides the grid.
                    if (currentPage == firstPage) {
                        gridView.visibility = View.GONE
                        emptyView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun onPointsHistoryClick() {
        if (authLazy.value.isLoggedIn()) {
            findNavController().navigate(MyCouponsDirections.toPointsHistory())
        } else {
            // A logged-out user is sent to login instead of to points history, with "Reward"
            // passed along.
            activity?.let { it.openLogin(configLazy, "Reward") }
        }
    }

    private fun onEarnMoreClick() {
        if (authLazy.value.isLoggedIn()) {
            findNavController().navigate(MyCouponsDirections.toEarnPoints())
        } else {
            // A logged-out user is sent to login instead of the earn-points screen.
            activity?.let { it.openLogin(configLazy, "Reward") }
        }
    }

    private fun goBackOnClick() {
        activity?.onBackPressed()
    }

    private fun showCouponDetails(item: PointHistoryData) {
        // Expired coupons open nothing. For the others, the sheet's callback with active true
        // subtracts the coupon's redemption points from the local balance and clamps it at 0. For
        // example, 50 points less an 80-point coupon gives -30, shown as 0.
        if (!item.couponsDetails.isExpired) {
            val data = item.couponsDetails
            CouponDetailsSheet(data) { coupon, active ->
                if (active) {
                    rewardPoints -= coupon.redemptionPoints
                    if (rewardPoints <= 0) {
                        rewardPoints = 0
                    }
                    binding?.pointsText?.text = rewardPoints.toString()
                }
            }.show(childFragmentManager, "TAG")
        }
    }

    /**
     * Evaluates to null when there is no current user or user id, so no points are requested.
     */
    private fun fetchUserPoints() =
        sessionLazy.value.getCurrentUser()?.getUserId()?.let { userId ->
            couponViewModelLazy.value.getUserDetails(userId)
        }

    private fun fetchPointsIfLoggedIn() {
        if (authLazy.value.isLoggedIn()) {
            lifecycleScope.launch {
                // A null flow skips collect, so the balance text keeps whatever the layout shows.
                fetchUserPoints()?.collect { handlePointsState(it) }
            }
        }
    }

    /**
     * Each call starts a new collection in lifecycleScope, and every emission updates the shared
     * paging state through handleCouponsState.
     */
    internal fun fetchCoupons() {
        lifecycleScope.launch {
            fetchCouponsPage().collect { handleCouponsState(it) }
        }
    }

    /**
     * A refresh always asks for the first page. Otherwise currentPage is used, so with currentPage
     * 3 the request is RewardsParams(9, 3), and after a refresh it is RewardsParams(9, 1).
     */
    private fun fetchCouponsPage() =
        couponViewModelLazy.value.getCoupons(
            RewardsParams(pageSize, if (refreshRequested) firstPage else currentPage)
        )
}
