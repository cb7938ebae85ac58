// The stand-in backend with every part's routes (see Backend.kt): what tests and the start commands run.
package backend

fun Backend.withAllRoutes(): Backend = tvRoutes()
