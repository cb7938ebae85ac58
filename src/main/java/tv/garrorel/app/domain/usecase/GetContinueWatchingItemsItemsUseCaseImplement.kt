/*
 * Fetches the user's bookmark list, then loads the content items those bookmarks point to and
 * emits them as a NetworkResult flow. Both endpoint roots come from saved configuration, region
 * and language from their own use cases. Each content item is annotated with its matching bookmark
 * before Success, and the flow runs on the injected IO dispatcher.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository

class GetContinueWatchingItemsItemsUseCaseImplement(
  val repository: Repository,
  val coroutineDispatcherIO: CoroutineDispatcher,
  val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
  val getRegionUseCase: GetRegionUseCase,
  val getContentLanguageUseCase: GetContentLanguageUseCase,
) : GetContinueWatchingItemsUseCase {

  override fun execute(): Flow<NetworkResult<List<ResourceDomainModel?>>> =
    flow {
      val bookmarkUrlRootBaseUrl = getSavedSystemConfigurationParamUseCase.execute("bookmarkURL")
      val bookmarkUrlPartialUrl = "/user/bookmark/list"
      val bookmarkUrl = "${bookmarkUrlRootBaseUrl}${bookmarkUrlPartialUrl}"
      val consumerType = "pldt-plive-mobile"

      // LoadingState always comes first; a null content language then ends the flow with an Error.
      emit(NetworkResult.LoadingState)
      runCatching {
        repository.getBookmarkListItem(bookmarkUrl, consumerType)
      }.onSuccess { bookmarkList ->
        val videoIdList = bookmarkList.data?.map { it?.episodeId ?: it?.itemId } ?: listOf("")
        val region = getRegionUseCase.execute()
        val language = getContentLanguageUseCase.execute()
        val rootBaseUrl = getSavedSystemConfigurationParamUseCase.execute("vodMetaDataURL")
        val contentUrl = "$rootBaseUrl/content"
        // Without a content language there is nothing to request
        if (language == null) {
          emit(NetworkResult.Error("Something went wrong"))
          return@flow
        }
        // A failure here emits its own Error with the thrown message when one exists, separate
        // from the bookmark request's failure handler.
        runCatching {
          repository.getContentListByIds(
            contentUrl, videoIdList.filterNotNull(), reg = region, acl = language, dt = "androidtv", client = "pldt-plive-mobile"
          )
        }.onSuccess { contentList ->
          val list = contentList.filterNotNull().onEach { contentItem ->
            bookmarkList.data?.firstOrNull { it?.episodeId == contentItem.id || it?.itemId == contentItem.id }?.let { bookmarkItem ->
              contentItem.bookmarksContentId = bookmarkItem.itemId
              // The match is on episodeId or itemId, but bookmarksContentId always takes itemId;
              // an offset of 90000 gives 90, a missing one gives 0, and unmatched items stay
              // unchanged.
              contentItem.offsetPosition = bookmarkItem.offset?.div(1000) ?: 0
            }
          }.toList()
          emit(NetworkResult.Success(list))
        }.onFailure { emit(NetworkResult.Error(it.message ?: "Something went wrong")) }
      }.onFailure { emit(NetworkResult.Error(it.message ?: "Something went wrong")) }
    }.flowOn(coroutineDispatcherIO)
}
