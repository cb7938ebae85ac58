package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.collectLatest

/**
 * Invoked by [tv.garrorel.app.presentation.playback.PlayerViewModel]'s doAuth
 * collector whenever the login state flow emits a new value.
 *
 * Sets [PlayerViewModel.isLoggedIn] and, when the user is authenticated,
 * kicks off two additional collections:
 *  1. [GetEvergenAccountProfileUseCase] → [AccountProfileCollector]
 *  2. [GetEvergenEntitlementsUseCase]   → [EntitlementsResultHandler]
 *     Checks whether the account is on a "Final Bill" (cancelled) plan.
 */
class AuthStateHandler(private val model: PlayerViewModel) {
    suspend fun handle(isLoggedIn: Boolean) {
        model.isLoggedIn = isLoggedIn
        if (isLoggedIn) {
            // collect suspends until the profile flow completes, so entitlements are only
            // requested after that. A profile flow that never completes would block them.
            model.getEvergenAccountProfileUseCase.execute()
                .collect(AccountProfileCollector(model))

            val entitlementsHandler = EntitlementsResultHandler(model)
            // collectLatest cancels an unfinished handle call when a newer result arrives.
            model.getEvergenEntitlementsUseCase.execute()
                .collectLatest(entitlementsHandler::handle)
        }
    }
}
