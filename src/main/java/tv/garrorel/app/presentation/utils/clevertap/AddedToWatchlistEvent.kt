/*
 * Builds a property map describing a watchlist addition and pushes it to CleverTap as the
 * Added_to_Watchlist event. The content and tray details come from the constructor, while both
 * language values are fetched from the manager's use cases each time send runs.
 */
package tv.garrorel.app.presentation.utils.clevertap

class AddedToWatchlistEvent(
    private val contentID: String?,
    private val episodeNumber: Int?,
    private val contentTitle: String?,
    private val contentType: String?,
    private val contentGenre: String?,
    private val isFree: Boolean?,
    private val actorName: String?,
    private val seasonNumber: Int?,
    private val directorName: String?,
    private val contentDuration: Int?,
    private val showName: String?,
    private val trayName: String?,
    private val manager: ClevertapManager,
    private val trayType: String?,
    private val positionInTray: Int?
) {

    suspend fun send() {
        val contentLanguage = manager.getContentLanguageUseCase.execute()
        val displayLanguage = manager.getDisplayLanguageUseCase.execute()
        // Every key whose value is null, including either language, is dropped, so the event
        // carries only known fields; for example, a movie with no seasonNumber simply leaves that
        // key out.
        val map = mapOf(
            "contentID" to contentID,
            "episodeNumber" to episodeNumber,
            "contentTitle" to contentTitle,
            "contentType" to contentType,
            "contentGenre" to contentGenre,
            "isFree" to isFree,
            "actorName" to actorName,
            "seasonNumber" to seasonNumber,
            "directorName" to directorName,
            "contentDuration" to contentDuration,
            "showName" to showName,
            "trayName" to trayName,
            "contentLanguage" to contentLanguage,
            "trayType" to trayType,
            "displayLanguage" to displayLanguage,
            "positionInTray" to positionInTray
        ).filterValues { it != null }
        // If the CleverTap instance is null, the event is quietly not sent.
        manager.cleverTapDefaultInstance?.pushEvent("Added_to_Watchlist", map)
    }

}
