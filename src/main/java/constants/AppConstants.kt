/* Names the SDK's screens pass to each other. */
package constants

object AppConstants {
    /** Where a list handed to the vertical feed came from. */
    enum class Source { PROFILE_VIDEO }
}
