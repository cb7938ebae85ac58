/*
 * Fetches the bookmark of one item as a flow on the IO dispatcher: it builds the lookup URL from
 * the saved bookmark base URL and the item id, emits a loading state, then emits the response's
 * data or an error.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.BookmarkResponse

class GetOffsetUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
): GetOffsetUseCase {

    override fun execute(id: String): Flow<NetworkResult<BookmarkResponse.Data?>> {

        return flow {
            val bookmarkURL = getSavedSystemConfigurationParamUseCase.execute("bookmarkURL").toString()
            // With id "42" the request path becomes the saved base URL followed by
            // /user/bookmark/lookup/42.
            val bookmarkApi = "$bookmarkURL/user/bookmark/lookup/$id"

            emit(NetworkResult.LoadingState)

            runCatching {
                repository.getBookmarkItem(bookmarkApi, "pldt-plive-mobile")
            }.onSuccess {
                // Only the data field is forwarded, so Success can carry null.
                emit(NetworkResult.Success(it.data))
            }.onFailure {
                // Repository exceptions become an Error with their message or a generic fallback
                // text.
                emit(NetworkResult.Error(it.message?: "Something went wrong"))
            }

        }.flowOn(coroutineDispatcherIO)
    }
}
