/*
 * Declares a suspending operation that records the content language from a string.
 */
package tv.garrorel.app.domain.usecase

interface SetContentLanguageUseCase {

    suspend fun execute(lang: String)
}
