package com.ixletor.vstb7.security

/**
 * Set of security policies enforced for secured playback.
 */
interface SecurityPolicy {
    /**
     * Communicates the types of checks that need to be performed for additional security during playback.
     */
    @Target(AnnotationTarget.TYPE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class SecurityCheck

    /**
     * Checks are plain Ints from 1 to 7, matched by value in checkSecurityPolicies. SecurityCheck
     * has SOURCE retention, so nothing at runtime limits which Ints callers pass. A new check
     * needs its own constant, a branch in checkSecurityPolicies, and an entry in
     * CHECK_FOR_ALL_ADDITIONAL_SECURITY_CHECKS. Without that list entry, callers relying on the
     * list never run it.
     */
    companion object {
        /**
         * Enforce least privileges by refusing to play DRM Encrypted stream when third-party root
         * management applications are detected.
         */
        const val CHECK_FOR_ROOT_APPS = 1

        /**
         * Enforce least privileges by refusing to play DRM Encrypted stream when third-party dangerous
         * applications are detected.
         */
        const val CHECK_FOR_DANGEROUS_APPS = 2

        /**
         * Enforce least privileges by refusing to play DRM Encrypted stream when root hiding applications
         * are detected.
         */
        const val CHECK_FOR_ROOT_CLOCK_APPS = 3

        /**
         * Enforce least privileges by refusing to play DRM Encrypted stream when device has paths writable
         * by apps.
         */
        const val CHECK_FOR_WRITABLE_PATHS = 4

        /**
         * Enforce least privileges by refusing to play DRM Encrypted stream when known Magisk binaries are
         * detected on the device.
         */
        const val CHECK_FOR_MAGISK_BINARY = 5

        /**
         * Enforce least privileges by refusing to play DRM Encrypted stream when known dangerous props are
         * detected on the device.
         */
        const val CHECK_FOR_DANGEROUS_PROPS = 6

        /**
         * Enforce least privileges by refusing to play DRM Encrypted stream when root access is
         * detected at the native layer.
         */
        const val CHECK_FOR_ROOT_NATIVE = 7

        /**
         * All of the additional security checks above.
         */
        val CHECK_FOR_ALL_ADDITIONAL_SECURITY_CHECKS = listOf(
            CHECK_FOR_ROOT_APPS,
            CHECK_FOR_DANGEROUS_APPS,
            CHECK_FOR_ROOT_CLOCK_APPS,
            CHECK_FOR_WRITABLE_PATHS,
            CHECK_FOR_MAGISK_BINARY,
            CHECK_FOR_DANGEROUS_PROPS,
            CHECK_FOR_ROOT_NATIVE
        )
    }
}
