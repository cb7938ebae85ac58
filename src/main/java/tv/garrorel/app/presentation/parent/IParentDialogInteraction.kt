/*
 * Callback a dialog uses to hand its resource model back to the host.
 */
package tv.garrorel.app.presentation.parent

import tv.garrorel.app.domain.model.ResourceDomainModel

interface IParentDialogInteraction {
    fun goBackFromDialog(resourceDomainModel: ResourceDomainModel)

}
