/*
 * Reports a Language_Update event carrying the current content and display languages and whether
 * the update was made from the home page.
 */
package tv.garrorel.app.presentation.utils.clevertap

internal suspend fun ClevertapManager.pushLanguageUpdateEvent(updatedFromHomePage: Boolean) {
    val contentLanguage = getContentLanguageUseCase.execute()
    val displayLanguage = getDisplayLanguageUseCase.execute()
    val data = mapOf(
        "contentLanguage" to contentLanguage,
        "displayLanguage" to displayLanguage,
        "updatedFromHomePage" to updatedFromHomePage,
    )

    cleverTapDefaultInstance?.pushEvent("Language_Update", data)
}
