package tv.garrorel.app.data.repository

import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.IMainMenuData
import tv.garrorel.app.data.local.config.MainMenuData
import tv.garrorel.app.data.local.config.MenuTab
import tv.garrorel.app.data.maper.Mapper
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.ServiceApi
import tv.garrorel.app.network.model.Data

class RepositoryImpl(
    private val serviceApi: ServiceApi,
    private val catalogResponseDataToContainerDomainModelMapper: Mapper<Data, ContainerDomainModel>,
    private val iSystemPreferences: ISystemPreferences,
):Repository{
    private suspend fun saveMenuItems(someData:Data,mainMenuData: IMainMenuData){
        val list = mutableListOf<MenuTab>()
        // Tabs with no id or no label in the viewing language are dropped, which makes the !!
        // below hold.
        someData.t.filter { data ->
            data.id != null && data.lon.find{
                it.lang == getViewingLanguage()
            }
                ?.n != null
        }
        .forEachIndexed{ _ , data ->
            list.add(
                MenuTab(
                    id = data.id!!,
                    label = data.lon.find{
                        it.lang == getViewingLanguage()
                    }!!.n,
                    lgc = data.lon.find{
                        // lgc is the lowercased English label, or null when no English entry
                        // exists.
                        it.lang == "en"
                    }
                        ?.n?.lowercase(),
                    tag = data.tabTag)
            )
        }
        if (getUserPreference() != null) {
            getUserPreference()?.data?.data?.let { listOfUserPerefence ->
                if (listOfUserPerefence.isNotEmpty()) {
                    // Tabs whose tag matches a user preference are moved to just after the first tab
                    val correspondingTabs = mutableListOf<MenuTab>()
                    getUserPreference()?.data?.data?.forEach{ userPerf ->
                        val iterator = list.iterator()
                        while (iterator.hasNext()) {
                            val tab = iterator.next()
                            // Matching ignores case and surrounding spaces; a tab with no tag
                            // compares as an empty string.
                            if (userPerf.lgc.trim().lowercase() == (tab.tag?.trim()?.lowercase() ?: "").lowercase()){
                                correspondingTabs.add(tab)
                                // Removing through the iterator avoids
                                // ConcurrentModificationException, and a removed tab cannot match
                                // a later preference, so each tab is moved once, in preference
                                // order.
                                iterator.remove()
                            }
                        }
                    }
                    if (correspondingTabs.isNotEmpty()) {
                        // minOf keeps the index valid when every tab matched and the list is now
                        // empty; e.g. tabs [A, B, C] with C matching gives [A, C, B].
                        list.addAll(minOf(1, list.size),correspondingTabs)
                    }
                }
            }
        }
        // Without a container id nothing is saved and the previous menu stays.
        someData.id?.let {
            mainMenuData.mainMenuData = MainMenuData(
                id = it,
                data = list
            )
        }
    }

    private suspend fun getBoostParams():String{
        return  ""
    }

    override suspend fun getCatalogResponse(
        url: String,
        page: Int,
        pageSize:Int,
        policy_evaluate: Boolean,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): Pair<Int?,List<ContainerDomainModel>> {

        val response = serviceApi.getContainers(
            url = url,
            limit = pageSize,
            offset = page,
            policyEvaluate = policy_evaluate,
            reg = reg,
            acl = acl,
            dt = dt,
            client = client,
            boosts = getBoostParams(),
            )
        // A missing data list yields an empty list, never null.
        return Pair(
            response.header?.count,
            response.data?.let { data ->
                data.map {
                    catalogResponseDataToContainerDomainModelMapper.map(it)
                }
            } ?: arrayListOf()
        )
    }
    override suspend fun getUserSubscription():String?{
        return iSystemPreferences.getValue(
            "user_already_subscribed"
        )
    }
}
