/*
 * Event type name used for every custom New Relic event recorded here.
 */
@file:JvmName("NewRelicManagerKt")

package tv.garrorel.app.presentation.utils.new_relic

const val PLIVE = "GarroRel"
