/*
 * Callback that receives the content resource picked from a hero carousel.
 */
package tv.garrorel.app.presentation

import tv.garrorel.app.domain.model.ResourceDomainModel

interface HeroCarousalSelector {
    fun heroSelect(resourceDomainModel: ResourceDomainModel)
}
