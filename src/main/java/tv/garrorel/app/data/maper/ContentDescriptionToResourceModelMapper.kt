/*
 * Converts a content description into a ResourceDomainModel, choosing every localized field by the
 * current viewing language. The model is filled in one apply block, and that block runs only when
 * a viewing language is set. Entitlements are filtered to product "plive" and to the stored user
 * location, or to "all", and their packages are flattened into one list. That list both marks free
 * content and is stored on the model. Cast, crew and directors go through a shared helper that
 * turns each entry into a CastDetailVm.
 */
package tv.garrorel.app.data.maper

import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.ILanguageData
import tv.garrorel.app.domain.model.CastDetailVm
import tv.garrorel.app.domain.model.IResourceDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.Cd
import tv.garrorel.app.network.model.Ent
import tv.garrorel.app.network.model.Locs

class ContentDescriptionToResourceModelMapper(val iLanguage: ILanguageData, val iSystemPreferences: ISystemPreferences) : Mapper<Cd, ResourceDomainModel> {
    override fun map(input: Cd): ResourceDomainModel {
        return ResourceDomainModel().apply {
            // Every assignment sits inside this let, so a null viewing language returns a model
            // with only its constructor defaults, with no id either.
            iLanguage.viewingLanguage?.let { viewingLanguageShortCode ->
                id = input.id
                name = input.nu
                // associateBy keeps the last entry for each lang, so a duplicate language code
                // resolves to the later one. A missing language gives null.
                localizedName = input.lon.associateBy { it.lang }[viewingLanguageShortCode]?.n
                type = input.cty
                // Falls back to an empty list when no genre entry matches the language.
                contentGenre = input.log.associateBy { it.lang }[viewingLanguageShortCode]?.n ?: arrayListOf()
                key = input.key
                collectionLayout = input.c_lo
                containerType = input.ty
                containers = input.c
                ex_id = input.exId
                releaseYear = input.r
                runningTime = input.rt

                localizedDescription =
                    input.lod.associateBy { it.lang }[viewingLanguageShortCode]?.n

                // isFreeContent is only ever set to true here and is never reset to false.
                if (input.ent.size > 0 && prepareEntitlements(input).contains("urn:package:plivefree")) {
                    isFreeContent = true
                }

                // Only the first rating entry is kept.
                if (input.rat.size > 0) {
                    allRatings = input.rat.first()
                }

                upComingEventStartTime = input.ev_st_dt
                upComingEventEndTime = input.ev_ed_dt
                skipMetadata = input.mar
                licenseWindowStarTime = input.lws
                ia = input.ia
                providerName = input.pn
                // pHouse is left untouched when there is no match, unlike the other localized
                // fields, which become null.
                input.ph.associateBy { it.lang }[viewingLanguageShortCode]?.n?.let { pHouse = it }
                network = input.net
                // The comparison is an exact, case-sensitive match, so "True" yields false.
                isOriginals = input.ao == "true"
                localizedSeriesTitle =
                    input.lostl.associateBy { it.lang }[viewingLanguageShortCode]?.n

                // The same helper serves cast, crew and directors, and it produces one entry per
                // source item even when no name matches.
                castList = prepareCastList(input.locs, viewingLanguageShortCode)
                crewList = prepareCastList(input.locr, viewingLanguageShortCode)
                directors = prepareCastList(input.lodr, viewingLanguageShortCode)


                trailerIds = input.tids
                seasonNumber = input.snum
                // snum feeds both seasonNumber and seasonInt.
                seasonInt = input.snum
                episodeInt = input.epnum
                resourceAudioQuality = input.aq
                resourceVideoQuality = input.vq
                resourceQualityInfo = input.dfs
                seriesId = input.stlId
                seasonId = input.setlId
                publicationStatus = input.st
                adv = input.adv


                contentLanguage = input.acl
                entitlementPackages = prepareEntitlements(input)
                purchaseType = input.pt
                tVodConfig = input.tVodConfig

                // serviceID holds the same value as id.
                serviceID = input.id
            }
        }
    }

    /**
     * This will prepare entitlements by Filtering on Product and user location.
     */
    private fun prepareEntitlements(input: Cd): ArrayList<String> {
        // Example: an entry with con "mx" is kept when the user_location preference is "mx". An
        // entry with con "all" is kept for any location.
        val filteredEntitlementResponse = ArrayList<Ent>().apply {
            input.ent.forEach { entitlement ->
                if (entitlement.prd == "plive" && (entitlement.con == iSystemPreferences.getValue("user_location") || entitlement.con == "all")) {
                    add(entitlement)
                }
            }
        }
        // The sp lists are concatenated in filter order, and duplicates are kept.
        return ArrayList<String>().apply {
            filteredEntitlementResponse.forEach { entitlement ->
                addAll(entitlement.sp)
            }
        }
    }

    /**
     * This will prepare a List array of directors|Creators/cast/crew in correct language
     *
     * @param locs          List of Directors/ Cast/ Crew entries
     * @param shortCodeLang Locale language Code.
     * @return List of CastDetailVm, each with id, name, image type and aspect ratio
     */
    private fun prepareCastList(locs: ArrayList<Locs>, shortCodeLang: String): ArrayList<IResourceDomainModel> {
        val castList = ArrayList<IResourceDomainModel>()
        locs.forEach {

            val castDetailVm = CastDetailVm().apply {
                // Every entry gets the "Poster" image type. aspectRatio is taken from the first ia
                // value, and only when ia is non-empty.
                imageType = "Poster"
                if (it.ia.size > 0) aspectRatio = it.ia[0]
                id = it.id
                // This inner it shadows the outer entry and refers to each localized name. The
                // name is null when no entry matches the language.
                name = it.lon.associateBy { it.lang }[shortCodeLang]?.n
            }
            castList.add(castDetailVm)
        }
        return castList
    }
}
