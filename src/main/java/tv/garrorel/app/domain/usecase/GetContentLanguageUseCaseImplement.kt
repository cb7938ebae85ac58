package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.repo.Repository

class GetContentLanguageUseCaseImplement(
  val repository: Repository
)
  : GetContentLanguageUseCase
{
  // May return null; the continue-watching flow then ends with an Error.
  override suspend fun execute(): String? {
    return repository.getContentLanguage()
  }
}
