/*
 * The discover screen's search results: the videos found for the submitted text (GET v1/discover/suggest).
 */
package com.miriria.discover.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import callback.DiscoverListener
import com.miriria.domain.entities.feed.VideoInfo
import fragment.VideoListFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import remote.FeedRemoteDataSource
import search.SearchData
import java.net.URLEncoder

class SearchFragment : VideoListFragment() {
    /**
     * Holds the query with its videos, or null when the request failed.
     */
    private val found = MutableLiveData<Pair<String, List<VideoInfo>>?>()

    override fun videos(): LiveData<Pair<String, List<VideoInfo>>?> = found

    override fun load() {
        val query = requireArguments().getString("query").orEmpty()
        // Runs on the IO dispatcher, which is why the result goes out through postValue rather
        // than setValue.
        lifecycleScope.launch(Dispatchers.IO) {
            val result = runCatching {
                // Trims and URL-encodes the query, so "red shoes " becomes "red+shoes".
                FeedRemoteDataSource().result("v1/discover/suggest?q=" + URLEncoder.encode(query.trim(), "UTF-8"), SearchData::class.java)
            }
            // A failure posts null; a success posts the original, untrimmed query with the videos.
            found.postValue(result.getOrNull()?.let { query to it.videos })
        }
    }

    companion object {
        /** The results for queryText; listener is the discover screen that opened them. */
        fun newInstance(queryText: String, listener: DiscoverListener) = SearchFragment().apply {
            // load() reads this text back under the key "query".
            arguments = android.os.Bundle().apply { putString("query", queryText) }
        }
    }
}
