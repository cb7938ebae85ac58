/*
 * Declares a suspending operation that stores the user's subscription as a string.
 */
package tv.garrorel.app.domain.usecase

interface SetUserSubscriptionUseCase {

    suspend fun execute(subscription: String)
}
