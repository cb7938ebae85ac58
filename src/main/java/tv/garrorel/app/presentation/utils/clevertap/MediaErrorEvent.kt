/*
 * Sends a Media_Error analytics event. It is built from the playback error details given at
 * construction plus the content and display languages fetched from the manager when invoked. If
 * the manager has no CleverTap instance, nothing is sent.
 */
package tv.garrorel.app.presentation.utils.clevertap

internal class MediaErrorEvent(
    private val playErrorEventData: String?,
    private val errorMessage: String?,
    private val contentTitle: String?,
    private val isFree: Boolean?,
    private val manager: ClevertapManager
) {

    /**
     * Languages are fetched again on every call, so invoking the same instance later reports the
     * settings current at that time.
     */
    suspend operator fun invoke() = with(manager) {
        val contentLanguage = getContentLanguageUseCase.execute()
        val displayLanguage = getDisplayLanguageUseCase.execute()
        val params = mutableMapOf(
            "playErrorEventData" to playErrorEventData,
            "errorMessage" to errorMessage,
            "contentTitle" to contentTitle,
            "isFree" to isFree,
            "contentLanguage" to contentLanguage,
            "displayLanguage" to displayLanguage,
        )
        // Properties without a value are left out of the event
        cleverTapDefaultInstance?.pushEvent("Media_Error", params.filterValues { it != null })
    }
}
