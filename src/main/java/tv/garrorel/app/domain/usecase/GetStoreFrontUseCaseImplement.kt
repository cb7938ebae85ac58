/*
 * Fetches the storefront list as a flow that emits LoadingState and then one Success or Error,
 * with the work running on the injected IO dispatcher. The request URL joins the stored
 * storefrontURL with the region, the content language and fixed device and client query values.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.StoreFrontData

class GetStoreFrontUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getRegionUseCase: GetRegionUseCase,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase
) : GetStoreFrontUseCase {

    override fun execute(): Flow<NetworkResult<StoreFrontData>> = flow {
        emit(NetworkResult.LoadingState)
        runCatching {
            val region = getRegionUseCase.execute()
            val contentLanguage = getContentLanguageUseCase.execute()
            // The path is appended with no separator, so the stored base URL must end with a
            // slash.
            val uri =
                getSavedSystemConfigurationParamUseCase.execute(
                    "storefrontURL"
                ) + "storefront/list?reg=${region}&acl=${contentLanguage}&dt=androidtv&client=pldt-plive-mobile"
            repository.getStoreFront(url = uri)
        }.onSuccess {
            emit(NetworkResult.Success(it))
        }.onFailure {
            // The exception's message is passed on, with generic text only when that message is
            // null.
            emit(NetworkResult.Error(it.message ?: "Something went wrong"))
        }
    }.flowOn(coroutineDispatcherIO)
}
