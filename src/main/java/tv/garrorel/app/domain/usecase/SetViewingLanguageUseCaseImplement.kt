/*
 * Stores the viewing language on the injected IO dispatcher, converting the input to a short code
 * through the language helper before the repository write. Null input is passed to
 * getShortLangCode unchanged, so that method decides how it is handled.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.domain.util.ILanguageUtils

class SetViewingLanguageUseCaseImplement (
    private val repository: Repository,
    private val coroutineDispatcherIO: CoroutineDispatcher,
    private val languageUtils: ILanguageUtils
) : SetViewingLanguageUseCase {

    override suspend fun execute(lang: String?) {
        withContext(coroutineDispatcherIO) {
            repository.setViewingLanguage(languageUtils.getShortLangCode(lang))
        }
    }
}
