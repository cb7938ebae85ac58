/*
 * Turns one catalog Data entry into a ContainerDomainModel that holds one ResourceDomainModel for
 * each entry in its cd list. map fills the container-level fields and works out the container type
 * first, then hands that type to fillResource. fillResource copies container-level settings onto
 * each resource and calls fillResourceData for the item's own fields. Localized text is chosen by
 * keying each list by lang and looking up the viewing language from ILanguageData. Entitlement
 * packages are filtered by the "user_location" value in ISystemPreferences.
 */
package tv.garrorel.app.data.maper

import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.IConfigData
import tv.garrorel.app.data.local.config.ILanguageData
import tv.garrorel.app.domain.model.CastDetailVm
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.IResourceDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.Cd
import tv.garrorel.app.network.model.Data
import tv.garrorel.app.network.model.Locs

class CatalogResponseDataToContainerDomainModelMapper(
    val configData: IConfigData,
    val iLanguage: ILanguageData,
    val iSystemPreferences: ISystemPreferences
) : Mapper<Data, ContainerDomainModel> {
    override fun map(input: Data): ContainerDomainModel {
        val containerDomainModel = ContainerDomainModel()
        containerDomainModel.id = input.id.toString()
        containerDomainModel.scrollStyle = input.scrollStyle
        containerDomainModel.logoOverlay = input.logoOverlay
        // The value comes from the config entry "sf.aspectratio_banner_tv" with a fixed "0-"
        // prefix, not from this input's iar.
        containerDomainModel.imageAspectRatio =
            "0-" + configData.getData()["sf.aspectratio_banner_tv"]?.value
        // Only an "angular" scroll style with the "banner" layout is renamed; for example, lo
        // "banner" becomes "carousel", while lo "rail" stays "rail".
        containerDomainModel.type =
            if (input.scrollStyle?.type == "angular" && input.lo == "banner")
                "carousel"
            else input.lo
        // Only the first element of i is read, and an empty list leaves contentCount at its
        // default.
        if (input.i.size > 0) {
            containerDomainModel.contentCount = input.i[0].count
        }
        containerDomainModel.size = input.s
        containerDomainModel.style = input.textStyle
        containerDomainModel.tagOverlay = input.tagOverlay
        // associateBy keeps the last entry for each lang. A missing viewing language gives a null
        // name.
        containerDomainModel.name =
            input.lon.associateBy { it.lang }[iLanguage.viewingLanguage]?.n
        containerDomainModel.containerType = input.src_ty
        containerDomainModel.resources =
            fillResource(input, iLanguage, containerDomainModel.type)
        return containerDomainModel
    }

    private fun fillResource(
        catalogRes: Data,
        iLanguageData: ILanguageData,
        type: String?
    ): ArrayList<IResourceDomainModel> {

        val resourcesList = ArrayList<IResourceDomainModel>()
        val viewingLanguage = iLanguageData.viewingLanguage
        catalogRes.cd.forEach { cd ->
            val resData = ResourceDomainModel()
            // A null conTg gives false here, and the match ignores case.
            resData.enableUpcomingTag = catalogRes.conTg.equals("comingsoon", ignoreCase = true)
            resData.containerScrollStyle = catalogRes.scrollStyle
            resData.containerTagOverlay = catalogRes.tagOverlay
            resData.containerLogoOverlay = catalogRes.logoOverlay
            resData.style = catalogRes.stl
            resData.size = catalogRes.s
            // iar is split at '-'. For example, "a-b" gives imageType "a" and aspectRatio "b".
            resData.imageType = catalogRes.iar?.split('-')?.get(0)
            resData.aspectRatio = catalogRes.iar?.split('-')?.get(1)
            resData.imageAspectRatio = catalogRes.iar
            resData.containerName =
                catalogRes.lon.associateBy { it.lang }[iLanguage.viewingLanguage]?.n
            resData.layout = catalogRes.lo
            resData.containerId = catalogRes.id
            resData.containerFeature = catalogRes.conTg
            resData.showFooterTitles = true
            // Item-level fields are filled only when both the viewing language and the container
            // type are non-null. Otherwise the resource carries only container-level data.
            viewingLanguage?.let {
                type?.let {
                    fillResourceData(resData, cd, viewingLanguage, type)
                }
            }
            resData.i = catalogRes.i
            // The title is the container's localized name, not the item's name.
            resData.title =
                catalogRes.lon.associateBy { it.lang }[viewingLanguage]?.n
            resData.vcs = catalogRes.vcs
            resourcesList.add(resData)
        }
        return resourcesList
    }

    private fun fillResourceData(
        resource: ResourceDomainModel,
        cd: Cd,
        language: String,
        type: String
    ) {
        resource.id = cd.id
        resource.localizedName = cd.lon.associateBy { it.lang }[language]?.n
        resource.type = cd.cty
        resource.cardType = type
        resource.contentGenre = cd.log.associateBy { it.lang }[language]?.n ?: arrayListOf()
        resource.key = cd.key
        resource.collectionLayout = cd.c_lo
        resource.containerType = cd.ty
        resource.containers = cd.c
        resource.ex_id = cd.exId
        resource.releaseYear = cd.r
        resource.runningTime = cd.rt
        resource.localizedDescription = cd.lod.associateBy { it.lang }[language]?.n
        // isFreeContent is only ever set to true. It is set only when the first ent entry has a
        // non-null sp and the location-filtered packages include "urn:package:plivefree".
        if (cd.ent.size > 0) {
            if (cd.ent[0].sp != null) {
                val freeContent =
                    prepareEntitlements(cd).contains("urn:package:plivefree")
                if (freeContent) {
                    resource.isFreeContent = true
                }
            }
        }
        if (cd.rat.size > 0) {
            resource.allRatings = cd.rat.first()
        }
        resource.skipMetadata = cd.mar
        resource.licenseWindowStarTime = cd.lws
        resource.upComingEventStartTime = cd.ev_st_dt
        resource.upComingEventEndTime = cd.ev_ed_dt
        resource.ia = cd.ia
        resource.providerName = cd.pn
        // pHouse is written only when a name exists for the language, so any earlier value is
        // otherwise kept.
        val associateBy = cd.ph.associateBy { it.lang }[language]
        associateBy?.n?.let {
            resource.pHouse = it
        }
        resource.network = cd.net
        // ao must equal "true" exactly, with case counted, so "True" gives false.
        resource.isOriginals =
            cd.ao?.isNotEmpty() == true && cd.ao.equals("true", false)
        resource.localizedSeriesTitle = cd.lostl.associateBy { it.lang }[language]?.n
        resource.castList = prepareCastList(cd.locs, language)
        resource.crewList = prepareCastList(cd.locr, language)
        resource.directors = prepareCastList(cd.lodr, language)
        resource.trailerIds = cd.tids
        resource.seasonNumber = cd.snum
        resource.episodeInt = cd.epnum
        resource.resourceAudioQuality = cd.aq
        resource.resourceVideoQuality = cd.vq
        resource.resourceQualityInfo = cd.dfs
        resource.seriesId = cd.stlId
        resource.seasonId = cd.setlId
        resource.publicationStatus = cd.st
        resource.adv = cd.adv
        resource.contentLanguage = cd.acl
        resource.name = cd.nu
        resource.seasonInt = cd.snum
        resource.episodeInt = cd.epnum
        resource.entitlementPackages = prepareEntitlements(cd)
        resource.purchaseType = cd.pt
        resource.tVodConfig = cd.tVodConfig
        resource.serviceID = cd.id
    }


    /**
     * Collects the entitlement packages that apply to the user's location
     * @param input Cd object
     */
    private fun prepareEntitlements(input: Cd): ArrayList<String> {
        val entitlement = ArrayList<String>()
        // An entry is kept when prd is "plive" and con equals either the stored user location or
        // "all". The sp packages of every kept entry are appended in order, and duplicates are not
        // removed.
        input.ent.filter {
            (it.prd == "plive" && (it.con == iSystemPreferences.getValue(
                "user_location"
            ) || it.con == "all"))

        }.forEach {
            entitlement.addAll(it.sp)
        }
        return entitlement
    }

    /**
     * Builds one CastDetailVm per entry and keeps the input order. The same routine serves the
     * cast, crew and director lists.
     */
    private fun prepareCastList(
        locs: ArrayList<Locs>,
        language: String
    ): java.util.ArrayList<IResourceDomainModel> {
        val castDetailList = java.util.ArrayList<IResourceDomainModel>()
        locs.forEach { loc ->
            val castDetailVm = CastDetailVm()
            castDetailVm.imageType = "Poster"
            // The first ia value becomes the aspect ratio. An empty ia gives an empty string.
            if (loc.ia.size > 0) {
                castDetailVm.aspectRatio =
                    loc.ia[0]
            } else {
                castDetailVm.aspectRatio = ""
            }
            castDetailVm.id = loc.id
            castDetailVm.name =
                loc.lon.associateBy { it.lang }[language]?.n
            castDetailList.add(castDetailVm)
        }
        return castDetailList
    }

}
