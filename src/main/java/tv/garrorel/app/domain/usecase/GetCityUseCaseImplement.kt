/*
 * Implements GetCityUseCase by returning the repository's getCity result unchanged.
 */
package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.repo.Repository

class GetCityUseCaseImplement(
    val repository: Repository
) : GetCityUseCase {
    override suspend fun execute(): String {
        return repository.getCity()
    }
}
