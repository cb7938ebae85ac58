/* Request for a discover list: search text (empty: newest), type, page size and page. */
package com.miriria.domain.entities.discover

data class DiscoverRequest(val search: String, val type: String, val limit: Int, val page: Int)
