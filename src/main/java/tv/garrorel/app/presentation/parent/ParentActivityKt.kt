package tv.garrorel.app.presentation.parent

/**
 * Intent extra key used both to pass the resource model in and to return it as the result.
 */
const val PARENT_PIN_FRAGMENT_RESOURCE_DOMAIN_MODEL = "tv.garrorel.app.presentation.details.parentPinFragment.resourceDomainModel"
