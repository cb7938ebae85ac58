/*
 * Returns the repository's subscription value unchanged, null included, and keeps no state of its
 * own.
 */
package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.repo.Repository

class GetUserSubscriptionUseCaseImpl(val repository: Repository) : GetUserSubscriptionUseCase {
    override suspend fun execute(): String? {
        return repository.getUserSubscription()
    }
}
