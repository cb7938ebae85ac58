/*
 * Pairs user and profile emissions by position and identifies each pair to CleverTap; send
 * suspends until either flow completes.
 */
package tv.garrorel.app.presentation.utils.clevertap

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.zip

class IdentifyUserCollector(private val manager: ClevertapManager) {

    suspend fun send() {
        manager._user.zip(manager._profile) { user, profile ->
            IdentifyUserZipper(manager).zip(user, profile)
        }.collect()
    }

}
