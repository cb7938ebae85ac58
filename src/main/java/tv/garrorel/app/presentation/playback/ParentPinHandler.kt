/*
 * Extension on PlayerActivity that shows the parent PIN for a given resource.
 */
package tv.garrorel.app.presentation.playback

import tv.garrorel.app.domain.model.ResourceDomainModel

internal suspend fun PlayerActivity.handleParentPin(resource: ResourceDomainModel?) {
    // A null resource is ignored.
    resource?.let {
        showParentPin(it)
    }
}
