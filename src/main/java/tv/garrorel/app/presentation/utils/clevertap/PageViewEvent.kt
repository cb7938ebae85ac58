/*
 * Sends a Page_View event that pairs the page left with the page shown, along with the content and
 * display languages fetched from the manager at call time.
 */
package tv.garrorel.app.presentation.utils.clevertap

internal class PageViewEvent(
    private val previousPage: String?,
    private val currentPage: String?,
    private val manager: ClevertapManager
) {

    /**
     * With both pages null, the event still goes out, carrying only whichever language values are
     * non-null.
     */
    suspend operator fun invoke() = with(manager) {
        val contentLanguage = getContentLanguageUseCase.execute()
        val displayLanguage = getDisplayLanguageUseCase.execute()
        val params = mutableMapOf(
            "previousPage" to previousPage,
            "currentPage" to currentPage,
            "contentLanguage" to contentLanguage,
            "displayLanguage" to displayLanguage,
        )
        // Properties without a value are left out of the event
        cleverTapDefaultInstance?.pushEvent("Page_View", params.filterValues { it != null })
    }
}
