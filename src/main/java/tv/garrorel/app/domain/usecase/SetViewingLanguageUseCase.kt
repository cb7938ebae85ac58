/*
 * Declares a suspending operation that stores the viewing language, which may be null.
 */
package tv.garrorel.app.domain.usecase

interface SetViewingLanguageUseCase {

    suspend fun execute(lang: String?)
}
