/*
 * Hands a page of episodes to the episode adapter, waits 100 ms, then logs how many items the
 * adapter holds.
 */
package tv.garrorel.app.presentation.playback

import androidx.paging.PagingData
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import kotlinx.coroutines.delay
import tv.garrorel.app.domain.model.SeasonsModel

suspend fun PlayerActivity.submitEpisodes(episodeList: PagingData<SeasonsModel.Season.Episode>) {
    episodeAdapter.submitData(episodeList)
    delay(100)
    LogInstrumentation.d("PagingData", episodeAdapter.itemCount.toString())
}
