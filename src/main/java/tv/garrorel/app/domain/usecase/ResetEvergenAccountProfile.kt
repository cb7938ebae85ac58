package tv.garrorel.app.domain.usecase

/**
 * Reset Evergen User Profile
 */
interface ResetEvergenAccountProfile {
    /**
     * A suspending reset that reports its outcome as a Boolean.
     */
    suspend fun execute(): Boolean
}
