/*
 * Contract for requesting a parent PIN prompt tied to one resource model.
 */
package tv.garrorel.app.presentation.parent

import tv.garrorel.app.domain.model.ResourceDomainModel

interface IParentDialog {
    fun showParentPin(resourceDomainModel: ResourceDomainModel)
}
