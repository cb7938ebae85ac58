package tv.garrorel.app.data.maper

import tv.garrorel.app.data.local.config.ILanguageData
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.network.model.EpisodeResponse

class EpisodeResponseDataToSeasonEpisodeModelMapper(val iLanguage: ILanguageData) : ContainerMapper<EpisodeResponse.Data, SeasonsModel.Season.Episode> {
    override fun map(input: EpisodeResponse.Data, tabID: String?): SeasonsModel.Season.Episode {
        with(input) {

            // Unlike the resource mapper, entitlements here are filtered by product only, not by
            // user location.
            val freeContent = ent.isNotEmpty() && prepareEntitlements(this).contains("urn:package:plivefree")

            // Null fields become "" or 0, and the description slot is always "".
            return SeasonsModel.Season.Episode(
                id?:"",
                key?:"",
                epnum?:0,
                getTitle(lon, iLanguage.viewingLanguage),
                "",
                rt?:0,
                cty?:"",
                nu?:"",
                freeContent,
                setlId?:"",
                stlId?:"",
                pn?:"",
                ev_st_dt?:"",
                ev_ed_dt?:"",
                entitlementPackages = prepareEntitlements(this),
                seasonNumber = snum?:0,
                purchaseType = pt?:"",
                tVodConfig = tVodConfig.toMutableList()
            )
        }

    }

    /**
     * A null input gives an empty list; entries are kept only for product "plive".
     */
    private fun prepareEntitlements(data: EpisodeResponse.Data?): ArrayList<String> {
        return ArrayList<String>().apply {
            data?.let {
               val filteredEntitlementResponse = ArrayList<EpisodeResponse.Data.Ent>().apply {
                   data.ent.forEach { entitlement ->
                       if (entitlement.prd == "plive") {
                           add(entitlement)
                       }
                   }
               }

                filteredEntitlementResponse.forEach { entitlement ->
                    addAll(entitlement.sp)
                }
            }
        }
    }

    /**
     * Retrieves the title based on the provided locale and a fallback mechanism.
     *
     * @param lon      List of language options
     * @param viewingLanguage The primary language to fetch the title in.
     * @return The title in the requested language or a fallback language if not found.
     */
    private fun getTitle(lon: List<EpisodeResponse.Data.Lon>?, viewingLanguage: String?): String {

        val defaultLanguage = "es"

        // A null list or language gives "", which sends the lookup on to the fallbacks below.
        var name: String? = if(lon != null && viewingLanguage != null) fetchTitle(lon, viewingLanguage) ?: "" else ""
        if (name != null && name.isEmpty() && lon != null && lon.isNotEmpty()) {
            // Runs only when the first lookup gave "": tries "es", or "en" when the viewer already
            // uses "es".
            name = fetchTitle(lon, if (viewingLanguage.equals(defaultLanguage)) "en" else defaultLanguage) ?: ""
        }
        if(name != null && name.isEmpty() && lon != null && lon.isNotEmpty())
            // Last resort is the first entry's name, still only when the result is "".
            name = lon[0]?.n
        return name?: ""
    }

    /**
     * Finds the title for the given language code from the list of titles.
     *
     * @param titles       List of titles with language codes and names
     * @param languageCode The language code to look for.
     * @return The title for the specified language code, or null if not found.
     */
    private fun fetchTitle(titles: List<EpisodeResponse.Data.Lon?>, languageCode: String?): String? {
        // First match wins and null entries are skipped; a match with a null name gives "" rather
        // than null.
        for (title in titles) {
            if (title != null && languageCode == title.lang) {
                return title.n?: ""
            }
        }
        return null
    }
}
