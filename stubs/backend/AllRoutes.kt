// The stand-in backend with every part's routes (see Backend.kt): what tests and the start commands run.
package backend

fun Backend.withAllRoutes(): Backend = tvRoutes().tvBrowseRoutes().sdkRoutes().sdkPlayerRoutes().sdkExtrasRoutes().socialRoutes().tvPlaybackRoutes().socialProfileRoutes().socialCreatorRoutes()

/** Runs the stand-in on its own (default port 8080) until the process is stopped. */
fun main(args: Array<String>) {
    val backend = Backend().withAllRoutes().start(args.firstOrNull()?.toInt() ?: 8080)
    println("stand-in backend on ${backend.baseUrl}")
}
