/*
 * Reports a Logout event carrying only the current content and display languages; nothing is sent
 * while the default CleverTap instance is null.
 */
package tv.garrorel.app.presentation.utils.clevertap

internal suspend fun ClevertapManager.pushLogoutEvent() {
    val contentLanguage = getContentLanguageUseCase.execute()
    val displayLanguage = getDisplayLanguageUseCase.execute()
    val data = mapOf(
        "contentLanguage" to contentLanguage,
        "displayLanguage" to displayLanguage
    )
    cleverTapDefaultInstance?.pushEvent("Logout", data)
}
