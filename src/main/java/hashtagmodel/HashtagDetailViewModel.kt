/*
 * A hashtag's videos (GET v1/hashtag/{tag}/videos).
 */
package hashtagmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miriria.domain.entities.feed.VideoInfo
import com.miriria.domain.entities.hashtagDetail.HashtagParams
import kotlinx.coroutines.launch
import remote.FeedRemoteDataSource
import state.FeedData

/**
 * Holds one title-and-videos result at a time, and each load replaces it.
 */
class HashtagDetailViewModel(private val feedRemote: FeedRemoteDataSource) : ViewModel() {
    private val hashtag = MutableLiveData<Pair<String, List<VideoInfo>>?>()

    fun hashtag(): LiveData<Pair<String, List<VideoInfo>>?> = hashtag

    /**
     * Earlier loads are not cancelled. If two are in flight, whichever finishes last sets the
     * value.
     */
    fun load(params: HashtagParams) {
        viewModelScope.launch {
            // Any failure in the request or in parsing sets null, which the video list shows as
            // empty.
            hashtag.value = runCatching {
                // The title is the tag with "#" in front, so "dance" gives "#dance". A missing
                // listVideo gives an empty list, not null.
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    "#" + params.hashtag to feedRemote.result(
                        "v1/hashtag/${params.hashtag}/videos?limit=${params.limit}&page=${params.page}", FeedData::class.java
                    ).listVideo.orEmpty()
                }
            }.getOrNull()
        }
    }
}
