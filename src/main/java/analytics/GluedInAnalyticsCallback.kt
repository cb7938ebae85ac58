/*
 * The host's analytics callback under the name the full-screen player and the discover screen use: dk.j0_2.
 */
package analytics

typealias GluedInAnalyticsCallback = dk.j0_2
