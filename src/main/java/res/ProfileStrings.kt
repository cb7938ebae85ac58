/*
 * The profile screens' texts (res.R.string).
 */
package res

/**
 * Each member holds a res.R.string id rather than the text itself, so a screen resolves the text
 * through its resources when showing it.
 */
object ProfileStrings {
    const val settings = R.string.settings_title
    const val version = R.string.version
    const val help = R.string.help
    const val noInternet = R.string.no_internet
    const val termsOfUse = R.string.terms_and_conditions
    const val privacyPolicy = R.string.privacy_policy
    const val logoutMessage = R.string.logout_message
    const val logoutConfirm = R.string.logout_confirm
    const val logoutCancel = R.string.logout_cancel
    /**
     * The login and feed deep links are kept as string resources too, so they are read the same
     * way as the texts.
     */
    const val loginDeepLink = R.string.deeplink_login
    const val feedDeepLink = R.string.deeplink_feed
}
