/*
 * Contract reporting whether both content and viewing languages have been set.
 */
package tv.garrorel.app.domain.usecase

interface isLanguageConfigurationSetUseCase {
    suspend fun execute(): Boolean
}
