/*
 * Edits a comment on the backend (PUT v1/comment) and exposes the request's state.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.miriria.domain.entities.feed.comment.EditCommentReqDto
import config.SdkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import state.EditCommentState

class CommentViewModel : ViewModel() {
    /**
     * replay = 1 keeps the latest state, so a collector that subscribes after editComment started
     * still receives Loading or the outcome.
     */
    private val editCommentState = MutableSharedFlow<EditCommentState>(replay = 1)

    /**
     * Gson serializes a null request as the JSON text "null", which is still sent with the PUT.
     */
    fun editComment(request: EditCommentReqDto?) {
        viewModelScope.launch(Dispatchers.IO) {
            editCommentState.emit(EditCommentState.Loading)
            // Success is emitted only when SdkHttp.call returns without throwing. The response
            // body itself is not read.
            editCommentState.emit(
                runCatching { SdkHttp.call("PUT", "v1/comment", Gson().toJson(request)); EditCommentState.Success }
                    .getOrElse { EditCommentState.Failure(it) }
            )
        }
    }

    fun getEditCommentState(): Flow<EditCommentState> = editCommentState
}
