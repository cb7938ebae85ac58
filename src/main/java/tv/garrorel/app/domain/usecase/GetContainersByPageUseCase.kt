/*
 * Contract for loading one page of storefront containers, paired with an optional number, or null.
 */
package tv.garrorel.app.domain.usecase

import kotlin.Pair

import tv.garrorel.app.domain.model.ContainerDomainModel

interface GetContainersByPageUseCase {
    suspend fun execute(
        page: Int, pageSize: Int, sfid: String?,
        tid: String?
    ): Pair<Int?, List<ContainerDomainModel>>?
}
