/*
 * Decides whether region information is shown by collecting the contact use case's results on the
 * IO dispatcher. It emits false for each success and ignores error and loading results, so the
 * returned flow never emits true.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository

class IsShowRegionInformationUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getEvergenContactUseCase: GetEvergenContactUseCase,
) : IsShowRegionInformationUseCase {

    override fun execute(): Flow<Boolean> =
        flow {
            getEvergenContactUseCase.execute().collect{
                // A source stream that yields no success completes without emitting anything, so
                // collectors must handle an empty result.
                when(it){
                    is NetworkResult.Success -> emit(false)
                    is NetworkResult.Error,is NetworkResult.ErrorAPI,is NetworkResult.LoadingState -> {}
                }
            }
        }.flowOn(coroutineDispatcherIO)
}
