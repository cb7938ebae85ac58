/*
 * Reports whether the repository holds a usable Evergen access token, either as a single-value
 * flow run on the IO dispatcher or as a direct suspend call; null, empty and whitespace-only
 * tokens all count as absent.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.repo.Repository

class HasEvergenAccessTokenUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
) : HasEvergenAccessTokenUseCase {
    override fun execute(): Flow<Boolean> {
        return flow {
            val evergenAccessToken = repository.getEvergenAccessToken()
            if (evergenAccessToken.isNullOrBlank()) {
                emit(false)
            } else {
                emit(true)
            }
        }.flowOn(coroutineDispatcherIO)
    }

    /**
     * Applies the same check as execute, but runs on the caller's dispatcher because no flowOn is
     * applied here.
     */
    override suspend fun getEvergenAccessToken(): Boolean {
        val evergenAccessToken = repository.getEvergenAccessToken()
        if (evergenAccessToken.isNullOrBlank()) {
            return false
        } else {
            return true
        }
    }
}
