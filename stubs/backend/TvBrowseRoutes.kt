// Stand-in backend routes for the TV browse screens (see Backend.kt): the Firestore documents that the Firestore
// stand-in (stubs/com/google/firebase/firestore) reads, e.g. stream/live_event with the live watcher counts.
package backend

import java.io.File

fun Backend.tvBrowseRoutes(): Backend = apply {
    route("GET", "/firestore/([^/]+)/([^/]+)") { _, g ->
        val file = File(System.getProperty("backend.data", "stubs/backend/data"), "tv-browse/firestore/${g[0]}/${g[1]}.json")
        if (file.isFile) Response(200, file.readText()) else Response(404, """{"error":"no document ${g[0]}/${g[1]}"}""")
    }
}
