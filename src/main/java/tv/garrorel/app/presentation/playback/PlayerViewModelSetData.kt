/*
 * Makes the given resource the current item, then posts its localized name (or "") as the title
 * and its "v" entry from allRatings as the rating.
 */
package tv.garrorel.app.presentation.playback

import tv.garrorel.app.domain.model.ResourceDomainModel

@Suppress("NOTHING_TO_INLINE")
internal inline fun PlayerViewModel.applyResourceData(resourceDomainModel: ResourceDomainModel) {
    _resourceDomainModel = resourceDomainModel
    _title.postValue(_resourceDomainModel.localizedName ?: "")
    _ratings.postValue(_resourceDomainModel.allRatings.get("v"))
}
