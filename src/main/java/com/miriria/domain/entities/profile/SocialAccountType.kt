/*
 * The social accounts a profile can be linked with, by the name the backend and the store use.
 */
package com.miriria.domain.entities.profile

enum class SocialAccountType(val accountType: String) {
    FACEBOOK("facebook"),
    INSTAGRAM("instagram")
}
