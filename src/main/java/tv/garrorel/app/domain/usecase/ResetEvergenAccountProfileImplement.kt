/*
 * Wraps the repository's account-profile reset as a suspend call that returns true on completion
 * and false when any Exception is thrown.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.repo.Repository

class ResetEvergenAccountProfileImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher
) : ResetEvergenAccountProfile {
    override suspend fun execute(): Boolean {
        return try {
            repository.resetEvergenAccountProfile()
            true
        } catch (ex: Exception) {
            false
        }
    }
}
