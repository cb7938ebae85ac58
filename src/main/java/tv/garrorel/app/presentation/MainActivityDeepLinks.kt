/*
 * Turns the result of resolving a deep link into navigation inside MainActivity. A loading result
 * shows progress, and both error kinds hide it and show the error screen. Only Error also logs its
 * exception. A Success waits for the login flow and then the subscription flow, and only then
 * hides progress. It then sends the user to QR login, to the subscription screen, or to the player
 * for a channel, a trailer or other content. This extension runs while the caller collects, so it
 * uses the activity's deep link manager, New Relic helper and pageId.
 */
package tv.garrorel.app.presentation

import kotlinx.coroutines.flow.collectLatest
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.playback.PlayerActivity

suspend fun MainActivity.handleDeepLinkResult(result: NetworkResult<ResourceDomainModel>) {
    when (result) {
        is NetworkResult.Success -> {
            // collectLatest cancels the block still running when a new value arrives, so each
            // change in login or subscription state runs the routing again.
            iDeeplinkManager.isUserLogged().collectLatest { isUserLogged ->
                iDeeplinkManager.isUserHasSubscription()
                    .collectLatest { userHasSubscription ->
                        result.data.let {
                            hideProgress()
                            // The order matters: login is checked before subscription. Content
                            // whose isFreeContent is true or null skips both checks and plays
                            // directly.
                            when {
                                it.isFreeContent == false && isUserLogged.not() -> {
                                    goToQrFragment()
                                    // The label ends only the inner lambda for this emission; the
                                    // flows keep being collected.
                                    return@collectLatest
                                }

                                it.isFreeContent == false && userHasSubscription.not() -> {
                                    navigateToSubscription()
                                    return@collectLatest
                                }

                                // A channel starts at offset 0 with false passed as the trailer
                                // flag, and it is marked as coming from a deep link.
                                it.type == "channel" -> {
                                    newRelicUtil.playBackRelicEvent(resource = it, pageId)
                                    startActivity(
                                        PlayerActivity.newInstance(
                                            this,
                                            media = it,
                                            false,
                                            offsetPosition = 0L,
                                            isFromDeeplink = true
                                        )
                                    )
                                    return@collectLatest
                                }

                                // A trailer also starts at offset 0, but with the trailer flag
                                // set.
                                it.type == "trailer" -> {
                                    newRelicUtil.playBackRelicEvent(resource = it, pageId)
                                    startActivity(
                                        PlayerActivity.newInstance(
                                            this, media = it,
                                            isTrailer = true, offsetPosition = 0L, isFromDeeplink = true
                                        )
                                    )
                                }

                                else -> {
                                    // All other content starts at the resource's own
                                    // offsetPosition rather than at 0.
                                    newRelicUtil.playBackRelicEvent(resource = it, pageId)
                                    startActivity(
                                        PlayerActivity.newInstance(
                                            this@handleDeepLinkResult, media = it, isTrailer = false,
                                            offsetPosition = it.offsetPosition, isFromDeeplink = true
                                        )
                                    )
                                }
                            }
                        }
                    }
            }
        }

        is NetworkResult.Error -> {
            hideProgress()
            showErrorFragment()
            // Only this branch logs its exception; ErrorAPI below shows the same screens without
            // logging.
            newRelicUtil.error(result.exception)
        }

        is NetworkResult.ErrorAPI -> {
            hideProgress()
            showErrorFragment()
        }

        is NetworkResult.LoadingState -> {
            showProgress()
        }
    }
}
