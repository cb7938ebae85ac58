/*
 * Loads the user's favorites as a cold flow. It emits LoadingState, fetches the first page of up
 * to 100 favorite entries from a URL built from a saved configuration parameter, then resolves
 * their item ids to full content records with a second repository call scoped by region and
 * content language. A failure in either call becomes an Error carrying the exception message, or a
 * default text when there is none. Otherwise the content list is emitted as Success. All work runs
 * on the injected IO dispatcher through flowOn.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository

class GetFavoriteItemsUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase,
) : GetFavoriteItemsUseCase {

    override fun execute(): Flow<NetworkResult<List<ResourceDomainModel>>> = flow {
        val defaultMessage = "Something went wrong"
        val favoriteURL = getSavedSystemConfigurationParamUseCase.execute("favoriteURL")
        val url = "${favoriteURL}user/favorite/list"
        // The favorite URL is read before LoadingState is emitted and outside runCatching, so a
        // throw from that configuration lookup ends the flow with an exception instead of an
        // Error.
        emit(NetworkResult.LoadingState)
        val favoritePaged =
            runCatching {
                repository.getFavoriteListItem(
                    url = url,
                    pageNumber = 1,
                    pageSize = 100,
                    client = "pldt-plive-mobile",
                )
            }

        // Because of this early return, the content lookup runs only after the favorites page has
        // loaded.
        if (favoritePaged.isFailure) {
            emit(NetworkResult.Error(favoritePaged.exceptionOrNull()?.message ?: defaultMessage))
            return@flow
        }

        val favoriteContentList = favoritePaged.getOrThrow()
        // A null data list becomes a one-element list rather than an empty one, and null item ids
        // are dropped before the lookup.
        val ids: List<String?> = favoriteContentList.data?.map { it?.itemId } ?: listOf("")
        val region = getRegionUseCase.execute()
        val contentLanguage = getContentLanguageUseCase.execute()
        val vodurl =
            getSavedSystemConfigurationParamUseCase.execute("vodMetaDataURL") + "/content"
        // Without a content language the flow emits an error and ends
        if (contentLanguage == null) {
            emit(NetworkResult.Error(defaultMessage))
            return@flow
        }
        val favoriteContents =
            runCatching {
                repository.getContentListByIds(
                    url = vodurl,
                    ids = ids.filterNotNull(),
                    reg = region,
                    acl = contentLanguage,
                    dt = "androidtv",
                    client = "pldt-plive-mobile",
                )
            }

        // Null entries in the returned content are dropped, and an empty result still emits
        // Success.
        favoriteContents
            .onSuccess { emit(NetworkResult.Success(it.filterNotNull())) }
            .onFailure { emit(NetworkResult.Error(it.message ?: defaultMessage)) }

    }.flowOn(coroutineDispatcherIO)

}
