/*
 * Passes both message lookups straight to the repository, replacing a null key with an empty
 * string for the suspending call.
 */
package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.repo.Repository

class GetLocalizedMessageUseCaseImplement(val repository: Repository) : GetLocalizedMessageUseCase{
    override suspend fun execute(key:String?): String {
        return repository.getLocalizedMessages(key ?: "")
    }

    override fun executeAsync(key: String): String {
        return repository.getLocalizedAsyncMessages(key)
    }
}
