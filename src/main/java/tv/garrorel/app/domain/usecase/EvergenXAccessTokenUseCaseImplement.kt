/*
 * Wraps the repository's EvergenX access-token lookup in a cold Flow that emits one possibly null
 * token per collection, running it on the injected IO dispatcher.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.repo.Repository

class EvergenXAccessTokenUseCaseImplement(val repository: Repository, val coroutineDispatcherIO: CoroutineDispatcher) :
    IEvergenXAccessTokenUseCase {
    override fun execute(): Flow<String?> {
        return flow {
            emit(repository.getEvergenXAccessToken())
        }.flowOn(coroutineDispatcherIO)
    }

}
