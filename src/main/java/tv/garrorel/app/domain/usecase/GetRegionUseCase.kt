package tv.garrorel.app.domain.usecase

/**
 * Use Case: Encapsulates the business logic for GetRegionUseCase operation.
 * 
 * [Clean Architecture] UseCases orchestrate data flow between repositories and the UI layer,
 * containing the core business rules of the application.
 *
 */
interface GetRegionUseCase {
    /**
     * Suspends, so call it from a coroutine; the region is never null.
     */
    suspend fun execute(): String
}
