/*
 * The challenge screen's content: the challenge (its deep link's "hashtag_id" extra) and its videos.
 */
package com.miriria.challenges.ui

import detail.ChallengesDetailViewModel
import fragment.VideoListFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChallengesDetailFragment : VideoListFragment() {
    private val viewModel: ChallengesDetailViewModel by viewModel()

    override fun videos() = viewModel.challenge()

    override fun load() = viewModel.load(requireActivity().intent.getStringExtra("hashtag_id").orEmpty())
}
