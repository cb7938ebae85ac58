/*
 * Supplies the content language for catalog requests; null makes those requests emit an error.
 */
package tv.garrorel.app.domain.usecase

interface GetContentLanguageUseCase {
    suspend fun execute(): String?
}
