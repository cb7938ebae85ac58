/*
 * States of a page of curated widgets (the discover screen's rails).
 */
package feed

import com.miriria.domain.entities.curation.WidgetData

sealed class FeedState {
    object Idle : FeedState()

    object Loading : FeedState()

    class Success(val response: WidgetsResponse) : FeedState()

    class Error(val message: String?) : FeedState()
}

class WidgetsResponse(val statusCode: Int, val total: Int, val data: List<WidgetData>)
