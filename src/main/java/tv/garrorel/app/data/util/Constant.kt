/*
 * Holds shared string constants: package URNs compared with entitlement packages (the mapper flags
 * free content with CIGNALFREE), preference keys such as USER_LOCATION and the token keys, and
 * account sub-type values.
 */
package tv.garrorel.app.data.util

const val CONTENT = "content"
const val PREMIUM75 = "urn:package:dtc:premium75"
const val PREMIUM200 = "urn:package:dtc:premium200"
const val DTH_PACKAGE = "urn:package:dth"
const val CIGNALFREE = "urn:package:plivefree"

/**
 * This is a key, not a value: ISystemPreferences.getValue(USER_LOCATION) returns the location
 * matched against entitlement locations.
 */
const val USER_LOCATION = "user_location"
const val LANG = "language"

const val AUTO_PLAY = "auto_play"

const val APP_UPDATE_LAST_SHOWN_TIME = "APP_UPDATE_LAST_SHOWN_TIME"

const val ACCOUNT_SUB_TYPE_PREPAID = "prepaid"
const val ACCOUNT_SUB_TYPE_POSTPAID = "postpaid"
const val ACCOUNT_SUB_TYPE_STANDALONE = "standalone"
const val ACCOUNT_SUB_TYPE_FIBER= "overfiber"
const val DTHLINKED = "urn:package:dth:linked"

const val EVERGEN_TOKEN = "ever_token"
const val EVERGEN_TOKENX = "ever_token_x"
const val EVERGEN_REFRESH_TOKEN = "ever_refresh_token"
const val EV_TOKEN_EXPIRY_TIME = "ev_token_expiry_token"
const val TOKEN_EXPIRY_TIME = "token_expiry_time"
const val TVOD_TOKEN = "tvod_token"
const val PROFILE_ID = "ProfileSelId"
