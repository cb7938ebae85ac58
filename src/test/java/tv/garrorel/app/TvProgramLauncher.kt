package tv.garrorel.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import backend.withAllRoutes
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The TV program's start command (not part of `mvn test`):
 *
 *     mvn -B -o test -Dtest=TvProgramLauncher -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Starts the stand-in backend on 127.0.0.1, launches the program as the manifest declares it (its
 * application class, then its launcher activity and the activities that one starts) in Robolectric,
 * waits for the main screen with its menu, prints the texts of the visible views and saves
 * target/tv-program.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvProgramLauncher {

    @Test
    fun start() {
        val backend = Backend().withAllRoutes().start()
        System.setProperty("backend.url", backend.baseUrl)
        println("stand-in backend: ${backend.baseUrl}")
        val app = RuntimeEnvironment.getApplication()
        // The device's manifest merger adds WorkManager's start-up provider; this build's manifest has none.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = launch(intent)
        for (step in 0 until 600) {
            repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
            Thread.sleep(50)
            val next = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
            if (next?.component != null) {
                intent = next
                activity = launch(intent)
            }
            if (activity.javaClass.simpleName == "MainActivity" && texts(activity.window.decorView).size > 3) break
        }
        println("screen: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  text: $it") }
        screenshot(activity.window.decorView, File("target/tv-program.png"))
        backend.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(root: View, file: File) = try {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    } catch (e: Throwable) {
        println("no screenshot: $e")
    }
}
