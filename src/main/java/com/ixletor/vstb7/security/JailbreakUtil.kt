/*
 * Gathers signs of a rooted or modified device and folds them into one Result for secured
 * playback. checkSecurityPolicies always runs three base probes (an su binary on disk, an su
 * command that can be launched, a test-keys build tag), then only the RootBeer checks named in the
 * caller's list. Every hit adds a message, and any hit turns the result into a Failure.
 */
package com.ixletor.vstb7.security

import android.content.Context
import android.os.Build
import com.ixletor.vstb7.async.Result
import com.scottyab.rootbeer.RootBeer
import java.io.IOException

/**
 * Build.TAGS can be null, which counts as not a test-keys build.
 */
fun isTestKeyBuild() = Build.TAGS?.contains(TEST_KEYS) ?: false

fun canExecuteSuCommand(): Boolean = try {
    // The started process is destroyed at once, since only whether exec can launch su matters; an
    // IOException means it could not, so the result is false.
    Runtime.getRuntime().exec(BINARY_SU).destroy()
    true
} catch (e: IOException) {
    false
}

/*
 * Performs secondary qualifications to determine if valid policies are enforced to allow secure playback.
 */
fun checkSecurityPolicies(
    appContext: Context,
    checks: List<@SecurityPolicy.SecurityCheck Int>
): Result<Unit, String> {
    // A set, so a check listed twice adds its message once; for example, the list [1, 1] still
    // reports a single root-apps entry.
    val detectedFailures: MutableSet<String> = mutableSetOf()
    RootBeer(appContext).apply {
        if (checkForBinary(BINARY_SU))
            detectedFailures.add("Su binary detected")
        if (canExecuteSuCommand())
            detectedFailures.add("Su command executable")
        if (isTestKeyBuild())
            detectedFailures.add("Signed with Test-Keys")

        // Values outside 1..7 match no branch and are skipped. An empty list leaves only the three
        // base probes above.
        checks.forEach { secCheck ->
            when (secCheck) {
                SecurityPolicy.CHECK_FOR_ROOT_APPS -> detectRootManagementApps().let { if (it) detectedFailures.add("Root management apps detected") }
                SecurityPolicy.CHECK_FOR_DANGEROUS_APPS -> detectPotentiallyDangerousApps().let { if (it) detectedFailures.add("Dangerous apps detected") }
                SecurityPolicy.CHECK_FOR_ROOT_CLOCK_APPS -> detectRootCloakingApps().let { if (it) detectedFailures.add("Root clock apps detected") }
                SecurityPolicy.CHECK_FOR_WRITABLE_PATHS -> checkForRWPaths().let { if (it) detectedFailures.add("Writable paths detected") }
                SecurityPolicy.CHECK_FOR_MAGISK_BINARY -> checkForMagiskBinary().let { if (it) detectedFailures.add("Magisk binary detected") }
                SecurityPolicy.CHECK_FOR_DANGEROUS_PROPS -> checkForDangerousProps().let { if (it) detectedFailures.add("Dangerous properties detected") }
                SecurityPolicy.CHECK_FOR_ROOT_NATIVE -> checkForRootNative().let { if (it) detectedFailures.add("Root access detected at native layer") }
            }
        }
    }

    // Messages join in the order they were found. For example, an su binary on disk plus test keys
    // gives "Su binary detected,Signed with Test-Keys".
    return if (detectedFailures.isNotEmpty())
        Result.Failure(detectedFailures.joinToString(COMMA))
    else
        Result.Success(Unit)
}

private const val BINARY_SU: String = "su"
private const val COMMA = ","
private const val TEST_KEYS = "test-keys"
