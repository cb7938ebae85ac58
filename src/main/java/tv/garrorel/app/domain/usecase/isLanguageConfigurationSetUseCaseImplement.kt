package tv.garrorel.app.domain.usecase

class isLanguageConfigurationSetUseCaseImplement(
    private val getContentLanguageUseCase: GetContentLanguageUseCase,
    private val getViewingLanguageUseCase: GetViewingLanguageUseCase,
) : isLanguageConfigurationSetUseCase {
    override suspend fun execute(): Boolean {
        val contentLanguage = getContentLanguageUseCase.execute()
        if (contentLanguage != null) {
            // Looked up only when a content language exists, so a null content language skips this
            // call.
            val viewingLanguage = getViewingLanguageUseCase.execute()
            // If both content and viewing languages are set, return true
            // else return false
            if (viewingLanguage != null)
                return true
        }

        return false
    }
}
