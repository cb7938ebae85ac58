/*
 * String constants naming user actions such as login, profile edits, subscription steps, watchlist
 * changes, search and playback, kept in one place so every caller sends exactly the same spelling.
 */
package tv.garrorel.app.presentation.utils.clevertap

const val LOGIN = "Login"
const val LANGUAGE_UPDATE = "Language_Update"
const val LOGOUT = "Logout"
const val CREATE_PROFILE = "Create_Profile"
const val EDIT_PROFILE = "Edit_Profile"
const val SUBSCRIPTION = "Subscription"
const val SUBSCRIPTION_INITIATED = "Subscription_Initiated"

const val SKIP_INTRO = "Skip_Intro"
const val CONTENT_CLICKED = "Content_Clicked"
const val MEDIA_ERROR = "Media_Error"
/**
 * Capitalisation differs between values, as here with "to", so copy each value exactly.
 */
const val ADDED_TO_WATCHLIST = "Added_to_Watchlist"
const val REMOVED_FROM_WATCHLIST = "Removed_From_Watchlist"
const val SEARCHED = "Searched"
const val WATCHED = "Watched"
const val PAGE_VIEW = "Page_View"
const val PAYMENT_INITIATED = "Payment_Initiated"
const val VIEW_PLANS = "View_Plans"
const val SKIP_SONG = "Skip_Song"
