/*
 * Reads the viewing language from the repository and turns a null result into an empty string, so
 * callers always get a non-null value.
 */
package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.repo.Repository

class GetViewingLanguageUseCaseImplement(
    val repository: Repository
) : GetViewingLanguageUseCase{
    override suspend fun execute(): String {
        return repository.getViewingLanguage() ?: ""
    }
}
