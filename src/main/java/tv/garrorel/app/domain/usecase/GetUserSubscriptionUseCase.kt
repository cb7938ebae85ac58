/*
 * Declares a suspending lookup of the user subscription as a nullable string.
 */
package tv.garrorel.app.domain.usecase

interface GetUserSubscriptionUseCase {
    suspend fun execute(): String?
}
