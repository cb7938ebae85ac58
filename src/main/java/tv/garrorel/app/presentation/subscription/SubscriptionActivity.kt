package tv.garrorel.app.presentation.subscription

/**
 * Values are prefixed with the package name so they cannot collide with other extras or intent
 * actions.
 */
const val SUBSCRIPTION_ACTIVITY_RESOURCE_DOMAIN_MODEL = "tv.garrorel.app.presentation.subscription.resourceDomainModel"
const val ACTION_SIGN_IN_RETURN = "tv.garrorel.app.presentation.subscription.ACTION_SIGN_IN_RETURN"
const val ACTION_HOME_RETURN = "tv.garrorel.app.presentation.subscription.ACTION_HOME_RETURN"
const val ACTION_HOME_CDP = "tv.garrorel.app.presentation.subscription.ACTION_HOME_CDP"
