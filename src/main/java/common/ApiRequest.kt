/*
 * A backend request of a feed screen, named by its path, as reported when it fails.
 */
package common

data class ApiRequest(val path: String)
