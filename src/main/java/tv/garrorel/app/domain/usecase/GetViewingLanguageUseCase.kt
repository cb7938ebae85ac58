/*
 * Declares a suspending lookup of the viewing language as a non-null string.
 */
package tv.garrorel.app.domain.usecase

interface GetViewingLanguageUseCase {
    suspend fun execute(): String
}
