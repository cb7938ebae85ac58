/*
 * Shows a paged list of reward coupons, the signed-in user's reward point balance, and entry
 * points to the rewards and history screens. On view creation it picks the signed-in or signed-out
 * header, attaches the adapter, and loads the first page unless the adapter already holds items. A
 * scroll listener and pull-to-refresh both call loadCoupons, which collects CouponViewModel states
 * into handleState. That handler keeps page, totalPages, isLoading and isRefreshing consistent and
 * decides whether results are appended or replace the list. Coupon taps check the session and the
 * locally held points, then open either a redeem dialog or a prompt that leads to the rewards
 * screen.
 */
package com.miriria.rewards

import adapter.CouponsAdapter
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import binding.CouponsFragmentBinding
import com.miriria.domain.entities.rewards.CouponItem
import com.miriria.domain.entities.rewards.RewardsParams
import config.AppConfig
import coupons.CouponsRedeemDialog
import coupons.RewardsNavigation
import dialog.RedeemConfirmDialog
import extensions.hide
import extensions.openLoginPrompt
import extensions.pagesFor
import extensions.show
import kotlinx.coroutines.launch
import login.SessionManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import profile.UserState
import res.R
import session.UserSession
import state.CouponsState
import viewmodel.CouponViewModel

class AvailableCouponsFragment : BaseFragment() {

    /**
     * Created in onCreateView and cleared in onDestroy, so every access is null-safe and silently
     * does nothing when there is no binding.
     */
    private var binding: CouponsFragmentBinding? = null
    /**
     * Set before a next-page request and cleared on Loaded or Error, so one scroll burst cannot
     * queue several page requests.
     */
    private var isLoading = false
    private var totalPages = 0
    /**
     * While true, couponsFlow asks for page 1 and a Loaded state replaces the adapter contents
     * instead of appending.
     */
    private var isRefreshing = false
    /**
     * Local balance that gates redemption in onCouponClick; filled by handleUserState and lowered
     * by redeemCoupon.
     */
    private var points = 0

    private val couponViewModel: CouponViewModel by viewModel()

    /**
     * The adapter is a fragment property, so it keeps its items for as long as this fragment
     * instance lives, even when the view is rebuilt.
     */
    private val adapter = CouponsAdapter { item ->
        onCouponClick(item)
    }

    private val userSession by inject<UserSession>()
    /**
     * One-based page index; it is raised only by the scroll listener and set back to 1 after a
     * refresh finishes loading.
     */
    private var page = 1
    private val pageSize = 9
    private val sessionManager: SessionManager by KoinJavaComponent.inject(SessionManager::class.java)
    private val config: Lazy<AppConfig> =
        KoinJavaComponent.inject(AppConfig::class.java, named("config_module"))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CouponsFragmentBinding.inflate(inflater, container, false)
        binding?.header?.let {
            bindViews(it)
        }
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.unbind()
        binding = null
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is a nullable Boolean. If the host is not a RewardsActivity, it is null, so the
        // signed-out view is hidden and the signed-in view is shown.
        val isSignedIn = (activity as? RewardsActivity)?.isSignedIn()
        setTitle(getString(R.string.coupons_title), isSignedIn)
        signedOutView()?.visibility = if (isSignedIn == false) View.VISIBLE else View.GONE
        signedInView()?.visibility = if (isSignedIn == false) View.GONE else View.VISIBLE
        binding?.list?.adapter = adapter
        // When the view is rebuilt over an adapter that still holds items, the shimmer is hidden
        // and no request is repeated.
        if (adapter.items().isNotEmpty()) {
            binding?.shimmerLayout?.shimmer?.hide()
        } else {
            loadCoupons()
        }
        bindClicks()

        // The balance is fetched only for a signed-in session; otherwise points stays 0.
        if (sessionManager.isSignedIn()) {
            loadUserPoints()
        }
    }

    private fun bindClicks() {
        signedOutView()?.setOnClickListener {
            onBackClick(it)
        }
        signedInView()?.setOnClickListener {
            onFinishClick(it)
        }
        backButton()?.setOnClickListener {
            onBackPressed(it)
        }
        binding?.rewardsButton?.setOnClickListener {
            onRewardsClick(it)
        }
        binding?.historyButton?.setOnClickListener {
            onHistoryClick(it)
        }
        binding?.list?.let { list ->
            val layoutManager = list.layoutManager
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Example: with pageSize 9 and nine items loaded, five children shown and
                    // firstVisible 4, the sum is 9 >= 9. Page 2 is then requested if totalPages
                    // exceeds 1.
                    val linearLayoutManager = layoutManager as? LinearLayoutManager ?: return
                    val visibleCount = linearLayoutManager.childCount
                    val totalCount = linearLayoutManager.itemCount
                    val firstVisible = linearLayoutManager.findFirstVisibleItemPosition()
                    // Load the next page once the end of the list is reached
                    if (!isLoading && !isLastPage() && page < totalPages &&
                        visibleCount + firstVisible >= totalCount && firstVisible >= 0
                    ) {
                        isLoading = true
                        page += 1
                        loadCoupons()
                    }
                }
            })
        }

        binding?.swipeRefresh?.setOnRefreshListener {
            // A refresh gesture while the layout is disabled only stops the spinner and sends no
            // request.
            if (binding?.swipeRefresh?.isEnabled != true) {
                binding?.swipeRefresh?.isRefreshing = false
                return@setOnRefreshListener
            }
            // Clearing isLoading lets the scroll listener page again after the refresh.
            isLoading = false
            isRefreshing = true
            loadCoupons()
        }
    }

    private fun onBackPressed(it: View?) {
        activity?.onBackPressed()
    }

    private fun onCouponClick(item: CouponItem) {
        if (sessionManager.isSignedIn().not()) {
            activity?.let {
                openLoginPrompt(it, config, "Reward")
            }
        } else {
            // The check is greater or equal, so a user with 100 points facing a 100-point coupon
            // gets the redeem dialog.
            if (item.isRedeemed || points >= item.redemptionPoints) {
                CouponsRedeemDialog(item) { redeemedItem, confirmed ->
                    redeemCoupon(redeemedItem, confirmed)
                }.show(
                    childFragmentManager,
                    "TAG"
                )
            } else {
                val str = getString(R.string.coupon_redeem_message)
                val spannableMsg = SpannableStringBuilder(str).apply {
                    // The bold span uses fixed character offsets into the localized message.
                    // SpannableStringBuilder throws if that text is shorter than 65 characters.
                    setSpan(StyleSpan(Typeface.BOLD), 54, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val redeemDialog = RedeemConfirmDialog(
                    getString(R.string.coupon_redeem_title),
                    spannableMsg,
                    true,
                    true,
                    "Reward",
                    "NA",
                    "confirmation popup"
                ).apply {
                    setPositiveText(this@AvailableCouponsFragment.resources.getString(R.string.coupon_redeem_yes))
                    setNegativeText(this@AvailableCouponsFragment.resources.getString(R.string.coupon_redeem_no))
                    isCancelable = true
                    // Confirming only closes the popup and navigates to the rewards screen; no
                    // coupon is redeemed on this path.
                    setOnConfirm { dismiss();openRewards() }
                    setOnCancel { dismiss() }
                }

                redeemDialog.show(childFragmentManager, "TAG")
            }
        }
    }

    private fun onFinishClick(it: View?) {
        activity?.finish()
    }


    private fun onBackClick(it: View?) {
        activity?.onBackPressed()
    }


    private fun onRewardsClick(it: View?) {
        if (sessionManager.isSignedIn())
            findNavController().navigate(RewardsNavigation.rewards())
        else activity?.let {
            openLoginPrompt(it, config, "Reward")
        }
    }

    private fun onHistoryClick(it: View?) {
        if (sessionManager.isSignedIn())
            findNavController().navigate(RewardsNavigation.history())
        else activity?.let {
            openLoginPrompt(it, config, "Reward")
        }
    }

    private fun openRewards() {
        findNavController().navigate(RewardsNavigation.rewards())
    }

    private fun couponsFlow() =
        couponViewModel.fetch(RewardsParams(pageSize, if (!isRefreshing) page else 1))

    private fun userPointsFlow() =
        userSession.currentUser()?.id?.let { couponViewModel.fetchFor(it) }

    private fun loadCoupons() {
        lifecycleScope.launch {
            // Every call starts its own collection in lifecycleScope, and none is cancelled here,
            // so several flows may feed handleState at once.
            couponsFlow().collect { handleState(it) }
        }
    }

    private fun loadUserPoints() {
        lifecycleScope.launch {
            userPointsFlow()?.collect { handleUserState(it) }
        }
    }


    private fun isLastPage(): Boolean {
        // Always returns false, so the paging guard depends on page < totalPages alone.
        return false
    }

    private fun handleState(state: CouponsState) {
        when (state) {
            is CouponsState.Loaded -> {
                binding?.shimmerLayout?.shimmer?.hide()
                binding?.loadMoreProgress?.visibility = View.INVISIBLE
                isLoading = false
                // totalPages is recomputed only while page is 1, so a refresh started after paging
                // keeps the earlier count.
                if (page == 1)
                    totalPages = pagesFor(state.response.total, pageSize)

                // An empty later page changes nothing on screen; only an empty first page swaps
                // the list for the empty view.
                if (state.response.data.isNullOrEmpty()) {
                    // No coupons on the first page
                    binding?.swipeRefresh?.isRefreshing = false
                    if (page == 1 || isRefreshing) {
                        page = 1
                        binding?.list?.visibility = View.GONE
                        binding?.empty?.visibility = View.VISIBLE
                    }
                } else {
                    binding?.list?.visibility = View.VISIBLE
                    binding?.empty?.visibility = View.GONE
                    if (isRefreshing) {
                        // page is reset here, after a successful refresh, so further scrolling
                        // continues from page 2.
                        page = 1;adapter.replaceAll(state.response.data)
                        binding?.swipeRefresh?.isRefreshing = false
                    } else state.response.data?.let { adapter.append(it) }

                }
                isRefreshing = false
            }
            is CouponsState.Loading -> {
                // Later pages show no shimmer, which keeps already loaded items visible.
                if (page == 1)
                    binding?.shimmerLayout?.shimmer?.show()
            }
            is CouponsState.Error -> binding?.let { binding ->
                binding.shimmerLayout.shimmer.hide()
                binding.loadMoreProgress.visibility = View.INVISIBLE
                binding.swipeRefresh.isRefreshing = false
                isLoading = false
                // On a failed later page the loaded items stay visible, the flags and indicators
                // are reset and the page index is stepped back so the page is requested again.
                if (page == 1) {
                    binding.list.visibility = View.GONE
                    binding.empty.visibility = View.VISIBLE
                } else if (!isRefreshing) {
                    page -= 1
                }
                isRefreshing = false
            }
            else -> {
            }
        }
    }

    private fun redeemCoupon(item: CouponItem, confirmed: Boolean) {
        if (!confirmed) {
            return
        }

        // Example: 30 points minus a 50-point coupon gives -20, which is clamped to 0 before it is
        // displayed.
        points -= item.redemptionPoints
        if (points <= 0) {
            points = 0
        }
        binding?.points?.text = "$points"

    }


    private fun handleUserState(state: UserState) {
        when (state) {
            is UserState.Loaded -> {
                points = state.user.userDetails.rewardPoints
                binding?.points?.text = "${state.user.userDetails.rewardPoints}"
            }
            is UserState.Loading -> Unit
            is UserState.Error -> {
                // The screen shows 0, but points keeps its previous value, so coupon checks still
                // use the last loaded balance.
                binding?.points?.text = "0"
            }
            else -> {
            }
        }
    }

}
