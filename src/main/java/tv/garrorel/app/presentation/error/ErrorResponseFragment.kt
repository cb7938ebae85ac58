package tv.garrorel.app.presentation.error

/**
 * The package-qualified value keeps this key distinct from keys defined elsewhere.
 */
const val ERROR_CODE_RESPONSE = "tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE"
