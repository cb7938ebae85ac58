package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.repo.Repository

/**
 * Use Case: Encapsulates the business logic for GetRegionUseCaseImplement operation.
 * 
 * [Clean Architecture] UseCases orchestrate data flow between repositories and the UI layer,
 * containing the core business rules of the application.
 *
 * @property repository The repository for data access.
 */
class GetRegionUseCaseImplement(val repository: Repository) : GetRegionUseCase {
    /**
     * Passes straight through to the repository with nothing cached here, so each call asks the
     * repository again.
     */
    override suspend fun execute(): String {
        return repository.getRegion()
    }
}
