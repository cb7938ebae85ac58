/*
 * Sends the product events of a video (POST v1/product/event).
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import client.ClientFeedRemoteDataSource
import com.miriria.domain.entities.feed.timeLine.ProductEventRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProductViewModel(private val clientFeedRemote: ClientFeedRemoteDataSource) : ViewModel() {
    /**
     * The returned Job is the only handle the caller gets. The response, read as Any, is
     * discarded, and any failure is swallowed, so the caller never learns whether the event was
     * recorded.
     */
    fun sendProductEvent(request: ProductEventRequest) = viewModelScope.launch(Dispatchers.IO) {
        runCatching { clientFeedRemote.result("v1/product/event", Any::class.java, request) }
    }
}
