/*
 * States of a curation widget request.
 */
package state

import com.miriria.domain.entities.feed.VideoInfo

sealed class WidgetState {
    object Loading : WidgetState()

    class Success(val data: WidgetResponse) : WidgetState()

    class Error(val error: Throwable) : WidgetState()
}

/**
 * The three levels mirror the nesting of the answer; each WidgetItem wraps one VideoInfo, so a
 * screen maps data.data to get the videos.
 */
class WidgetResponse(val data: WidgetData)

class WidgetData(val data: List<WidgetItem>)

class WidgetItem(val video: VideoInfo)
