/*
 * Stores the content language by converting the given value to its short code through the language
 * helper. The code is then passed to the repository, and the whole step runs on the injected
 * dispatcher.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.domain.util.ILanguageUtils

class SetContentLanguageUseCaseImplement (
    val repository: Repository,
    val coroutineDispatcher: CoroutineDispatcher,
    val languageUtils: ILanguageUtils
    ) : SetContentLanguageUseCase {

    override suspend fun execute(lang: String) {
        withContext(coroutineDispatcher) {
            repository.setContentLanguage(lang = languageUtils.getShortLangCode(lang))
        }
    }
}
