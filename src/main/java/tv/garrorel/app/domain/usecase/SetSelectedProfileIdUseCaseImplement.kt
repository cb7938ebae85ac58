/*
 * Passes the profile id straight to the repository, running in the caller's coroutine context
 * without switching dispatchers.
 */
package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.repo.Repository

class SetSelectedProfileIdUseCaseImplement(
    val repository: Repository
) : SetSelectedProfileIdUseCase {

    override suspend fun execute(id: String) {
        repository.setSelectedProfileId(id)
    }
}
