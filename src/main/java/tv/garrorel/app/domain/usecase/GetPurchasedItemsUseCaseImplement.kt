package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository

/**
 * Use Case: Encapsulates the business logic for GetPurchasedItemsUseCaseImplement operation.
 * 
 * [Clean Architecture] UseCases orchestrate data flow between repositories and the UI layer,
 * containing the core business rules of the application.
 *
 * @property repository The repository for data access.
 * @property coroutineDispatcherIO Dispatcher the flow runs on.
 * @property getSavedSystemConfigurationParamUseCase GetSavedSystemConfigurationParamUseCase
 * @property getRegionUseCase GetRegionUseCase
 * @property getContentLanguageUseCase GetContentLanguageUseCase
 */
class GetPurchasedItemsUseCaseImplement(val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase) : GetPurchasedItemsUseCase {
    /**
     * Emits LoadingState, then one Success or Error.
     */
    override fun execute(purchasedIds: List<String>): Flow<NetworkResult<List<ResourceDomainModel>>> {
        return flow<NetworkResult<List<ResourceDomainModel>>> {
            // Region and language are read before LoadingState is emitted, so a failure here
            // reaches the collector as an exception with no LoadingState first.
            val region = getRegionUseCase.execute()
            val contentLang = getContentLanguageUseCase.execute()
            val baseUrl = StringBuilder()
                .append(getSavedSystemConfigurationParamUseCase.execute("vodMetaDataURL"))
                .append("/content")
                .toString()
            emit(NetworkResult.LoadingState)
            // With a null content language the flow emits an Error after LoadingState.
            contentLang?.let {
                // Exceptions from the repository call become an Error emission instead of being
                // thrown to the collector.
                val apiResult = runCatching {
                    repository.getContentListByIds(
                        url = baseUrl,
                        ids = purchasedIds,
                        reg = region,
                        acl = contentLang,
                        dt = "androidtv",
                        client = "pldt-plive-mobile"
                    )
                }
                if (apiResult.isSuccess) {
                    // Null entries are dropped, so the list can be shorter than purchasedIds.
                    val purchasedItems = apiResult.getOrThrow().filterNotNull()
                    emit(NetworkResult.Success(purchasedItems))
                }
                apiResult.onFailure {
                    // Falls back to a fixed message when the exception has none.
                    emit(NetworkResult.Error(it.message ?: "Something went wrong"))
                }
            }
            if (contentLang == null) {
                emit(NetworkResult.Error("Something went wrong"))
            }
        }.flowOn(coroutineDispatcherIO)
    }
}
