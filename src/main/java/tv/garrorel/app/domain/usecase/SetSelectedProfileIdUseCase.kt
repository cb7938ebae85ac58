/*
 * Declares a suspending operation that records the selected profile by its id.
 */
package tv.garrorel.app.domain.usecase

interface SetSelectedProfileIdUseCase {

    suspend fun execute(id: String)
}
