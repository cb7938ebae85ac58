package tv.garrorel.app.domain.model

/**
 * Immutable value: optional code, optional error, success flag defaulting false.
 */
data class DeviceActivationCodeModel(
    val activationCode: String? = null,
    val errorMessage: String? = null,
    val activationSuccess: Boolean = false
)
