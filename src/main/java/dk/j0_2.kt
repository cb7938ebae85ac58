/*
 * The host's analytics callback (builder u): receives every analytics event of the SDK.
 */
package dk

interface j0_2 {
    fun onAnalyticsEvent(event: rl.a_2)
}
