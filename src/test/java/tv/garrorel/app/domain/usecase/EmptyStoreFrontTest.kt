/*
 * Puts a store front route answering an empty data array ahead of withAllRoutes. With that answer,
 * GetStoreFrontUseCase must return an Error.
 */
package tv.garrorel.app.domain.usecase

import backend.Backend
import backend.withAllRoutes
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.garrorel.app.TvStandInTest
import tv.garrorel.app.domain.model.NetworkResult

class EmptyStoreFrontTest : TvStandInTest() {
    override fun Backend.routes(): Backend = route("GET", "/sf/storefront/list") { _, _ -> json(mapOf("data" to emptyList<Any>())) }.withAllRoutes()

    @Test
    fun storeFrontWithoutDataIsAnError() {
        bootstrap()
        assertTrue(get<GetStoreFrontUseCase>().execute().result() is NetworkResult.Error)
    }
}
