/*
 * The creator host's analytics callback (the host's dk.j0_2), read by the camera screens next to the config's own.
 */
package handler

typealias CreatorAnalyticsCallback = dk.j0_2
