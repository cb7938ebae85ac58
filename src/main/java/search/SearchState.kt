/*
 * States of a search for suggestions: the videos and hashtags found for a keyword.
 */
package search

import com.miriria.domain.entities.curation.Hashtag
import com.miriria.domain.entities.feed.VideoInfo

sealed class SearchState {
    object Idle : SearchState()

    object Loading : SearchState()

    class Success(val response: SearchResponse) : SearchState()

    class Failure(val error: Throwable) : SearchState()
}

class SearchResponse(val searchKeyword: String, val data: SearchData)

class SearchData(val videos: List<VideoInfo> = emptyList(), val hashtags: List<Hashtag> = emptyList())
