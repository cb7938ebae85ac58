/*
 * A challenge and its videos (GET v1/challenge/{id}).
 */
package detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.miriria.domain.entities.feed.VideoInfo
import config.SdkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import state.ChallengeDetail

/**
 * Fetches one challenge on the IO dispatcher inside viewModelScope and publishes it through
 * challenge(). The value is a pair: a title made from the id (load("42") gives "#42") and the
 * challenge's videos, or null when the request fails.
 */
class ChallengesDetailViewModel : ViewModel() {
    private val challenge = MutableLiveData<Pair<String, List<VideoInfo>>?>()

    fun challenge(): LiveData<Pair<String, List<VideoInfo>>?> = challenge

    fun load(challengeId: String) {
        viewModelScope.launch {
            // runCatching turns any exception from the call or the parsing into null, so observers
            // get null instead of a crash.
            challenge.value = runCatching {
                withContext(Dispatchers.IO) {
                    // The response's result field is taken as text with toString and handed to
                    // Gson to parse as ChallengeDetail.
                    val result = SdkHttp.call("GET", "v1/challenge/$challengeId").get("result").toString()
                    "#$challengeId" to Gson().fromJson(result, ChallengeDetail::class.java).challengeDetailInfo.videos
                }
            }.getOrNull()
        }
    }
}
