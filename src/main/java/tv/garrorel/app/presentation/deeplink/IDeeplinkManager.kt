/*
 * Declares the contract for turning deep-link intents into content items, menu tabs or
 * collections, with results delivered through callbacks instead of return values, plus flows that
 * report login state and a nullable subscription state.
 */
package tv.garrorel.app.presentation.deeplink

import android.content.Intent
import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.MenuModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

interface IDeeplinkManager {
    suspend fun isUserHasSubscription(): Flow<Boolean?>
    suspend fun isUserLogged(): Flow<Boolean>

    suspend fun cardDeeplinkResolver(intent: Intent,action: (result: NetworkResult<ResourceDomainModel?>) -> Unit)
    suspend fun cardToPlayDeeplinkResolver(intent: Intent,action: (result: NetworkResult<ResourceDomainModel?>) -> Unit)
    suspend fun tabDeeplinkResolver(intent: Intent,menuItems:List<MenuModel>,action: (menuModel: MenuModel?) -> Unit)

    suspend fun collectionDeeplinkResolver(intent: Intent,action: (collectionid: String?,collectioname:String?) -> Unit)
}
