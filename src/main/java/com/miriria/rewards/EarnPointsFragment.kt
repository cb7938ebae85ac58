/*
 * Lists the configured reward definitions as ways to earn points and turns a tap on one into a
 * call on the hosting activity. The binding exists from onCreateView until onDestroyView;
 * onViewCreated then reads the config (again once a later one is saved), picks between the empty
 * view and the list, and wires the toolbar buttons and the buttons to the coupons screens.
 */
package com.miriria.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.miriria.domain.entities.feed.config.RewardDefinition
import base.BaseFragment
import coupons.RewardsNavigation
import res.R
import nq.RewardsActivityListener
import oq.EarnPointsAdapter
import org.koin.android.ext.android.inject
import pq.EarnPointsBinding
import rq.RewardEvent
import store.ConfigStore
import xl.ConfigProvider

class EarnPointsFragment : BaseFragment() {
    private var binding: EarnPointsBinding? = null

    private val configLazy = inject<ConfigProvider>()
    private val configStore = inject<ConfigStore>()
    /**
     * The click handler is bound here at construction, so every row tap goes to handleEventClick
     * no matter when the list is filled.
     */
    private val adapter = EarnPointsAdapter(::handleEventClick)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = EarnPointsBinding.inflate(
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
        setToolbarTitle(getString(R.string.earn_points_title))
        // The logged-in flag is false whenever the host is not a RewardsActivity, so rows render
        // as for a logged-out user outside that activity.
        adapter.setLoggedIn((activity as? RewardsActivity)?.isLoggedIn() ?: false)
        showRewards()
        // A config that arrives after the screen opened (the validation fetches it) fills the list then.
        configStore.value.saved.observe(viewLifecycleOwner) { showRewards() }
        setupListeners()
    }

    private fun showRewards() {
        val rewardDefinition = configLazy.value.getConfig().rewardDefinition
        // With no definitions the adapter is emptied, so no rows remain and only the empty
        // view shows.
        if (rewardDefinition.isEmpty()) {
            binding?.emptyView?.visibility = View.VISIBLE
            adapter.setItems(rewardDefinition)
        } else {
            binding?.emptyView?.visibility = View.GONE
            binding?.recyclerView?.adapter = adapter
            adapter.setItems(rewardDefinition)
        }
    }

    private fun setupListeners() {
        getBackButton()?.setOnClickListener {
            activity?.onBackPressed()
        }
        getCloseButton()?.setOnClickListener {
            activity?.onBackPressed()
        }
        binding?.couponsButton?.setOnClickListener { findNavController().navigate(RewardsNavigation.coupons()) }
        binding?.myCouponsButton?.setOnClickListener { findNavController().navigate(RewardsNavigation.myCoupons()) }
    }

    /**
     * Matches the definition's event string against each RewardEvent value; an event with no match
     * does nothing, and every match does nothing unless the activity implements
     * RewardsActivityListener.
     */
    private fun handleEventClick(it: RewardDefinition) {
        when (it.event) {
            RewardEvent.LIKE_VIEWER.value -> {
                (activity as? RewardsActivityListener)?.onLikeViewer()
            }

            RewardEvent.LIKE_POST.value -> {
                (activity as? RewardsActivityListener)?.onLikePost()
            }

            RewardEvent.COMMENT_VIEWER.value -> {
                (activity as? RewardsActivityListener)?.onCommentViewer()
            }

            RewardEvent.SHARE_VIEWER.value -> {
                (activity as? RewardsActivityListener)?.onShareViewer()
            }

            RewardEvent.CREATE_CONTENT.value -> {
                (activity as? RewardsActivityListener)?.onCreateContent()
            }

            RewardEvent.JOIN_CHALLENGE.value -> {
                (activity as? RewardsActivityListener)?.onJoinChallenge()
            }

            RewardEvent.FOLLOW_CREATOR.value -> {
                (activity as? RewardsActivityListener)?.onFollowCreator()
            }
        }
    }
}
