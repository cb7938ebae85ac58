package tv.garrorel.app.domain.usecase

/**
 * Use Case: Encapsulates the business logic for GetSavedSystemConfigurationParamUseCase operation.
 * 
 * [Clean Architecture] UseCases orchestrate data flow between repositories and the UI layer,
 * containing the core business rules of the application.
 *
 */
interface GetSavedSystemConfigurationParamUseCase {
    /**
     * Looks up a saved configuration value by key, such as "vodMetaDataURL"; the result is never
     * null.
     */
    suspend fun execute(key: String): String

    suspend fun getContentLang(): String
}
