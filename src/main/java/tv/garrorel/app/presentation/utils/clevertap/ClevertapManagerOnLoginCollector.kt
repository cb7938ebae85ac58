/*
 * Sends one Login event for the given status with the current content and display languages.
 */
package tv.garrorel.app.presentation.utils.clevertap

internal suspend fun ClevertapManager.pushLoginEvent(loginStatus: Boolean) {
    // These three values are fixed, so every Login event carries the same source, isNewUser and
    // otpCalls.
    val source = ""
    val isNewUser = false
    val otpCalls = ""
    val contentLanguage = getContentLanguageUseCase.execute()
    val displayLanguage = getDisplayLanguageUseCase.execute()
    val data = mapOf(
        "source" to source,
        "isNewUser" to isNewUser,
        "otpCalls" to otpCalls,
        "loginStatus" to loginStatus,
        "contentLanguage" to contentLanguage,
        "displayLanguage" to displayLanguage
    )
    cleverTapDefaultInstance?.pushEvent("Login", data)
}
