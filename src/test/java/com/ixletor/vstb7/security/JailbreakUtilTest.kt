/*
 * Checks that, with a root-manager app installed in Robolectric's package manager, the security
 * policy check fails the root-apps policy and does not report the native root policy. The failures
 * come back as one comma-separated string.
 */
package com.ixletor.vstb7.security

import android.app.Application
import android.content.pm.PackageInfo
import com.ixletor.vstb7.async.Result
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JailbreakUtilTest {

    @Test
    fun anInstalledRootManagerFailsTheRootAppsCheck() {
        val app = RuntimeEnvironment.getApplication()
        // Installs only the package info for that package name, and that is what the root-apps
        // check looks for.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.topjohnwu.magisk" })

        val result = checkSecurityPolicies(app, listOf(SecurityPolicy.CHECK_FOR_ROOT_APPS, SecurityPolicy.CHECK_FOR_ROOT_NATIVE))

        // The failure value is split on commas, so each failed policy's message can be tested for
        // on its own.
        val failures = (result as Result.Failure).value.split(",")
        assertTrue(failures.toString(), "Root management apps detected" in failures)
        assertTrue("Root access detected at native layer" !in failures)
    }
}
