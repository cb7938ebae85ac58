/*
 * Creates a PAL session from a configuration with a nonce length limit of 24 and runs initialize
 * on an IO thread. Meanwhile the test thread keeps idling Robolectric's main looper, so that any
 * work initialize posts there can run. The result must be a Success whose nonce is exactly 24
 * characters long and not blank.
 */
package com.ixletor.vstb7.pal

import android.app.Application
import android.os.Looper
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.pal.model.PALConfiguration
import java.net.URL
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A PAL session gives a nonce built from the configuration, within its length limit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PALSessionTest {

    @OptIn(DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    @Test
    fun initializeGivesANonce() {
        // Arguments are positional up to nonceLengthLimit, which is set by name to 24.
        val config = PALConfiguration(URL("http://127.0.0.1/video"), false, "partner", "1.0", "1.0", "player", "7", "ppid",
            nonceLengthLimit = 24)
        val session = PALFactory.createPALSession(RuntimeEnvironment.getApplication(), config)
        val result = GlobalScope.async(Dispatchers.IO) { session.initialize() }
        // The main looper only runs queued tasks when it is idled, so this loop keeps draining it
        // until initialize finishes. The short sleep keeps the loop from spinning.
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // getCompleted is only called once isCompleted is true. The cast fails the test if
        // initialize returned a Failure.
        val nonce = (result.getCompleted() as Result.Success).value
        assertEquals(24, nonce.length)
        assertTrue(nonce.isNotBlank())
    }
}
