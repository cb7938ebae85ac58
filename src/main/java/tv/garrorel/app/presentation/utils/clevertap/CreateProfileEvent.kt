/*
 * Pushes a Create_Profile event to CleverTap carrying the profile name and the current content and
 * display languages.
 */
package tv.garrorel.app.presentation.utils.clevertap

class CreateProfileEvent (private val manager: ClevertapManager,
                          private val profileName: String?) {

    suspend fun send() {
        // Nulls are not filtered here, so a missing value stays in the map.
        val map = mapOf(
            "contentLanguage" to manager.getContentLanguageUseCase.execute(),
            "displayLanguage" to manager.getDisplayLanguageUseCase.execute(),
            "profileName" to profileName,
        )
        manager.cleverTapDefaultInstance?.pushEvent("Create_Profile", map)
    }
}
