/*
 * Declares the contract for reading a transaction's status by its ID as a flow of network results.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.upi.TransactionStatusResponse

interface GetUPIStatusUseCase {
    fun execute(transactionID:String): Flow<NetworkResult<TransactionStatusResponse>>
}
