/*
 * Inflates the splash layout through its generated binding class under Robolectric. It checks that
 * the binding's root is the splashContainer view and that imageView3 keeps its R id. It also
 * checks that R's layout and anim ids resolve back to their entry and type names.
 */
package tv.garrorel.app

import android.app.Application
import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.garrorel.app.databinding.ActivitySplashBinding

/** The harness: the project's own binding class inflates its real layout from the aapt-built resources. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuildHarnessTest {

    @Test
    fun splashLayoutInflatesThroughItsBinding() {
        val context = RuntimeEnvironment.getApplication()
        val binding = ActivitySplashBinding.inflate(LayoutInflater.from(context))
        // assertSame, not equality: the root must be the very same view object as splashContainer.
        assertSame(binding.root, binding.splashContainer)
        assertEquals(R.id.imageView3, binding.imageView3.id)
        assertEquals("activity_splash", context.resources.getResourceEntryName(R.layout.activity_splash))
        assertEquals("anim", context.resources.getResourceTypeName(R.anim.anim_enter_metadata))
    }
}
