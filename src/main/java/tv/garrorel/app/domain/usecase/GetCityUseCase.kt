/*
 * Declares a suspending use case that returns the city as a String.
 */
package tv.garrorel.app.domain.usecase

interface GetCityUseCase {
    suspend fun execute(): String
}
