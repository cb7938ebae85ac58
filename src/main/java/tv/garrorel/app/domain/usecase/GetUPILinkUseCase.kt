/*
 * Declares how a PayTM QR payment link is requested for a transaction and mobile number.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.upi.PayTMQRPaymentLinkResponse

interface GetUPILinkUseCase {
    fun execute(transactionID: String, mobileNumber: String): Flow<NetworkResult<PayTMQRPaymentLinkResponse>>
}
