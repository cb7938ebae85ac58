/*
 * Keys for the details screen's launch intent and result intents, shared by this activity and the
 * activities it exchanges results with.
 */
@file:JvmName("DetailsActivityKt")

package tv.garrorel.app.presentation.details

const val DETAILS_ACTIVITY_EXTRA_ITEM = "tv.garrorel.app.presentation.details.DETAIL_EXTRA_ITEM"

const val DETAILS_ACTIVITY_ACTION_LOGIN =
    "tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_RESULT_LOGIN"

const val DETAILS_ACTIVITY_ACTION_SUBSCRIPTION =
    "tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_ACTION_SUBSCRIPTION"
