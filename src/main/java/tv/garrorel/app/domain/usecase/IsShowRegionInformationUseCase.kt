/*
 * Declares a use case streaming whether region information should show.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

interface IsShowRegionInformationUseCase {
    fun execute(): Flow<Boolean>
}
