/*
 * Contract for checking a parent PIN, reported as a network-result flow.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult

interface ValidateParentPinUseCase {
    fun execute(pinCode: String): Flow<NetworkResult<Boolean>>
}
