/*
 * The hashtag screen's content: the hashtag its deep link names ("hashtag_title", sent with or without its
 * "#", or "hashtag_id") and its first 50 videos.
 */
package com.miriria.hashtag.ui

import com.miriria.domain.entities.hashtagDetail.HashtagParams
import fragment.VideoListFragment
import hashtagmodel.HashtagDetailViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class HashtagDetailFragment : VideoListFragment() {
    private val viewModel: HashtagDetailViewModel by viewModel()

    override fun videos() = viewModel.hashtag()

    override fun load() = viewModel.load(HashtagParams((requireActivity().intent.getStringExtra("hashtag_title")?.removePrefix("#") ?: requireActivity().intent.getStringExtra("hashtag_id")).orEmpty(), 50, 1))
}
