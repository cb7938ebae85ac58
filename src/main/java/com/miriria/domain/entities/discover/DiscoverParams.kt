/* Request for a page of a screen's widgets: the screen's key, page size and page (from 1). */
package com.miriria.domain.entities.discover

data class DiscoverParams(val screen: String, val limit: Int, val page: Int)
