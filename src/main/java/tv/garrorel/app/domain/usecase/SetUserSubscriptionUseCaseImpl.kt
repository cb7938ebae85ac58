/*
 * Hands the subscription string directly to the repository, with no conversion and no change of
 * dispatcher.
 */
package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.repo.Repository

class SetUserSubscriptionUseCaseImpl (
    val repository: Repository
) : SetUserSubscriptionUseCase {

    override suspend fun execute(subscription: String) {

        repository.setUserSubscription(subscription)
    }

}
