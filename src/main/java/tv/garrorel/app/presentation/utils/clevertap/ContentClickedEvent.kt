/*
 * Collects what is known about a clicked content item, plus the current content and display
 * languages, into one map and pushes it to CleverTap as Content_Clicked. The caller supplies every
 * field except the two languages, which come from the manager.
 */
package tv.garrorel.app.presentation.utils.clevertap

class ContentClickedEvent(
    private val source: String?,
    private val contentTitle: String?,
    private val contentGenre: String?,
    private val actorName: String?,
    private val contentDuration: Int?,
    private val showName: String?,
    private val seasonNumber: Int?,
    private val trayName: String?,
    private val positionInTray: Int?,
    private val directorName: String?,
    private val episodeNumber: Int?,
    private val contentID: String?,
    private val trayType: String?,
    private val contentType: String?,
    private val isFree: Boolean?,
    private val manager: ClevertapManager
) {

    suspend fun send() {
        // The two language use cases run while the map arguments are evaluated, content language
        // first; null entries are then removed, so a null source or tray leaves its key out
        // entirely.
        val map = mapOf(
            "source" to source,
            "contentTitle" to contentTitle,
            "contentGenre" to contentGenre,
            "actorName" to actorName,
            "contentDuration" to contentDuration,
            "showName" to showName,
            "seasonNumber" to seasonNumber,
            "trayName" to trayName,
            "positionInTray" to positionInTray,
            "directorName" to directorName,
            "episodeNumber" to episodeNumber,
            "contentID" to contentID,
            "trayType" to trayType,
            "contentType" to contentType,
            "isFree" to isFree,
            "contentLanguage" to manager.getContentLanguageUseCase.execute(),
            "displayLanguage" to manager.getDisplayLanguageUseCase.execute()
        ).filterValues { it != null }

        // A null CleverTap instance skips the push without error.
        manager.cleverTapDefaultInstance?.pushEvent("Content_Clicked", map)

    }

}
