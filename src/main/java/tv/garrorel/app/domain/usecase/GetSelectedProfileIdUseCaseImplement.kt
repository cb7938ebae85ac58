package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.repo.Repository

/**
 * Use Case: Encapsulates the business logic for GetSelectedProfileIdUseCaseImplement operation.
 * 
 * [Clean Architecture] UseCases orchestrate data flow between repositories and the UI layer,
 * containing the core business rules of the application.
 *
 * @property repository The repository for data access.
 */
class GetSelectedProfileIdUseCaseImplement(val repository: Repository) :
    GetSelectedProfileIdUseCase {
    /**
     * Delegates to the repository on every call, with no caching or dispatcher switch here.
     */
    override suspend fun execute(): String? {
        return repository.getSelectedProfileId()
    }
}
