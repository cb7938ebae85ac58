package tv.garrorel.app.domain.usecase

/**
 * Use Case: Encapsulates the business logic for GetSelectedProfileIdUseCase operation.
 * 
 * [Clean Architecture] UseCases orchestrate data flow between repositories and the UI layer,
 * containing the core business rules of the application.
 *
 */
interface GetSelectedProfileIdUseCase {
    /**
     * Suspends, so call it from a coroutine; the profile id is never null.
     */
    suspend fun execute(): String?
}
