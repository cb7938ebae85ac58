/*
 * Turns a recommendation-tiles response into a list of ResourceDomainModel objects, one per tile,
 * in input order. Localized names, descriptions, genres, production house and series titles come
 * from per-language lists, chosen by the viewing language from ILanguageData. Entitlement packages
 * come from prepareEntitlements, and a tile is marked free when they include CIGNALFREE. Cast,
 * crew and directors all go through prepareCastList in the same language.
 */
package tv.garrorel.app.data.maper

import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.ILanguageData
import tv.garrorel.app.data.util.CIGNALFREE
import tv.garrorel.app.data.util.USER_LOCATION
import tv.garrorel.app.domain.model.CastDetailVm
import tv.garrorel.app.domain.model.IResourceDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.Cd
import tv.garrorel.app.network.model.Ent
import tv.garrorel.app.network.model.Locs
import tv.garrorel.app.network.model.RecommendTilesResponse

class RecommendTilesResponseMapper(
    val iLanguage: ILanguageData,
    val iSystemPreferences: ISystemPreferences,
) : Mapper<RecommendTilesResponse, ArrayList<ResourceDomainModel>> {
    /**
     * Returns an empty list when input.data is null. When no viewing language is set, each tile
     * still adds a ResourceDomainModel with none of its fields copied, so the list length always
     * equals the tile count.
     */
    override fun map(input: RecommendTilesResponse): ArrayList<ResourceDomainModel> {
        val recommendTilesList = arrayListOf<ResourceDomainModel>()

        input.data?.let { tileList ->
            tileList.forEach { cd ->
                val domainModel = ResourceDomainModel()
                iLanguage.viewingLanguage?.let { language->
                    domainModel.id = cd.id
                    domainModel.name = cd.nu
                    domainModel.key = cd.key
                    // associateBy keeps the last entry for a repeated lang, so a later duplicate
                    // wins. A missing language gives null.
                    domainModel.localizedName = cd.lon.associateBy { it.lang }.get(language)?.n ?: null
                    domainModel.type = cd.cty
                    domainModel.contentGenre = cd.log.associateBy { it.lang }.get(language)?.n
                        ?: arrayListOf()

                    domainModel.collectionLayout = cd.c_lo
                    domainModel.containerType = cd.ty
                    domainModel.containers = cd.c

                    domainModel.ex_id = cd.exId
                    domainModel.upComingEventStartTime = cd.ev_st_dt
                    domainModel.upComingEventEndTime = cd.ev_ed_dt

                    domainModel.releaseYear = cd.r
                    domainModel.runningTime = cd.rt
                    domainModel.localizedDescription = cd.lod.associateBy { it.lang }.get(language)?.n ?: null

                    if (cd.ent.size > 0) {
                        val ent: ArrayList<String> = cd.ent.get(0).sp
                        // Only ever sets isFreeContent to true; a tile without the free package
                        // keeps the model's default.
                        if (prepareEntitlements(cd).contains(CIGNALFREE)) {
                            domainModel.isFreeContent = true
                        }
                    }
                    if (cd.rat.size > 0) {
                        domainModel.allRatings = cd.rat.first()
                    }
                    domainModel.skipMetadata = cd.mar
                    domainModel.licenseWindowStarTime = cd.lws
                    domainModel.ia = cd.ia
                    domainModel.providerName = cd.pn
                    // pHouse is assigned only when a name exists for the language; otherwise it
                    // keeps its default instead of becoming null.
                    cd.ph.associateBy { it.lang }.get(language)?.n?.let { domainModel.pHouse = it }
                    domainModel.network = cd.net

                    // Exact, case-sensitive match: "true" gives true, while null, empty, "TRUE" or
                    // any other text gives false.
                    domainModel.isOriginals =
                        cd.ao.let { !it.isNullOrEmpty() && it == "true" }
                    domainModel.localizedSeriesTitle =
                        cd.lostl.associateBy { it.lang }.get(language)?.n
                    domainModel.castList = prepareCastList(cd.locs, language)
                    domainModel.crewList = prepareCastList(cd.locr, language)
                    domainModel.directors = prepareCastList(cd.lodr, language)
                    domainModel.trailerIds = cd.tids

                    domainModel.seasonNumber = cd.snum
                    domainModel.episodeInt = cd.epnum
                    domainModel.resourceAudioQuality = cd.aq
                    domainModel.resourceVideoQuality = cd.vq
                    domainModel.resourceQualityInfo = cd.dfs

                    domainModel.seriesId = cd.stlId
                    domainModel.seasonId = cd.setlId
                    domainModel.publicationStatus = cd.st

                    domainModel.adv = cd.adv
                    domainModel.contentLanguage = cd.acl
                    domainModel.purchaseType = cd.pt

                    domainModel.entitlementPackages = prepareEntitlements(cd)
                    domainModel.tVodConfig = cd.tVodConfig
                    domainModel.serviceID= cd.id
                }
                recommendTilesList.add(domainModel)
            }
        }
        return recommendTilesList
    }

    // Collects the packages of "plive" entitlements valid for the user's location or for all locations
    private fun prepareEntitlements(input: Cd): ArrayList<String> {
        val entList: ArrayList<Ent> = arrayListOf()
        // Null entries fail both checks, because Kotlin's nullable equals returns false for a null
        // receiver, so the !! below is reached only for non-null entries.
        input.ent.forEach { entitlements: Ent? ->
            if (entitlements?.prd.equals("plive") && entitlements?.con.equals(iSystemPreferences.getValue(
                    USER_LOCATION))) {
                entList.add(entitlements!!)
            } else if(entitlements?.prd.equals("plive") && entitlements?.con.equals("all")) {
                entList.add(entitlements!!)
            }
        }

        // Packages are flattened in entitlement order with duplicates kept. With user location X,
        // entries (plive, X, [a]), (plive, all, [b, a]) and (other, all, [c]) give [a, b, a].
        val filteredEntList: ArrayList<String> = arrayListOf()
        entList.forEach { filteredEntList.addAll(it.sp) }
        return filteredEntList
    }

    private fun prepareCastList(
        locs: ArrayList<Locs>,
        language: String?,
    ): ArrayList<IResourceDomainModel> {
        // Each entry becomes a CastDetailVm tagged "Poster", with the first ia value as aspect
        // ratio when present and the name in the given language, or null if absent. Empty input
        // gives an empty list.
        val castDetailList: ArrayList<IResourceDomainModel> = arrayListOf()
        locs.forEach {
            val castDetail = CastDetailVm().also { castInfo ->
                castInfo.imageType = "Poster"
                if (it.ia.size > 0) {
                    castInfo.aspectRatio = it.ia.get(0)
                }
                castInfo.id = it.id
                castInfo.name = it.lon.associateBy { it.lang }[language]?.n
                castDetailList.add(castInfo)
            }
        }
        return castDetailList
    }



}
