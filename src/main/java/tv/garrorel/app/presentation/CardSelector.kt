/*
 * Callback that receives a selected content resource plus a deep-link playback flag;
 * ActionActivity implements it.
 */
package tv.garrorel.app.presentation

import tv.garrorel.app.domain.model.ResourceDomainModel

interface CardSelector {
    fun cardSelect(resourceDomainModel: ResourceDomainModel,startPlayDeepLink:Boolean=false)
}
