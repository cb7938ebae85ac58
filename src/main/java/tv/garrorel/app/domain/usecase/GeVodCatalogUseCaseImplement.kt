/*
 * Turns the streamed VOD catalog lookup into one suspend answer on the injected IO dispatcher.
 * Each call builds a fresh GetVodCataloggUseCaseImplement from this class's dependencies, collects
 * its whole flow and returns the last terminal result.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.upi.VodCatalogResponse

/**
 * One-shot form of the VOD catalog lookup: the last answer of GetVodCataloggUseCaseImplement.
 */
class GeVodCatalogUseCaseImplement(
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    private val iSystemPreferences: ISystemPreferences
) : GeVodCatalogUseCase {
    override suspend fun execute(refreshAccountFromServer: Boolean): NetworkResult<VodCatalogResponse> =
        withContext(coroutineDispatcherIO) {
            // Stays LoadingState if the flow finishes without emitting a Success, Error or
            // ErrorAPI.
            var result: NetworkResult<VodCatalogResponse> = NetworkResult.LoadingState
            GetVodCataloggUseCaseImplement(
                repository, coroutineDispatcherIO, getSavedSystemConfigurationParamUseCase,
                getRegionUseCase, hasEvergenAccessTokenUseCase, iSystemPreferences
            ).execute(refreshAccountFromServer).collect {
                // Later terminal results replace earlier ones: for example, Loading, Error,
                // Success(x) ends as Success(x). A Success with null data becomes Error("Something
                // went wrong"), and other states keep the previous value.
                result = when (it) {
                    is NetworkResult.Success -> it.data?.let { data -> NetworkResult.Success(data) }
                        ?: NetworkResult.Error("Something went wrong")
                    is NetworkResult.Error -> it
                    is NetworkResult.ErrorAPI -> it
                    else -> result
                }
            }
            result
        }
}
