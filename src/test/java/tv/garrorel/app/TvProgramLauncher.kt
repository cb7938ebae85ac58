package tv.garrorel.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import backend.withAllRoutes
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The TV program's start command (not part of `mvn test`):
 *
 *     mvn -B -o test -Dtest=TvProgramLauncher -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Starts the stand-in backend on 127.0.0.1, launches the program as the manifest declares it (its
 * application class, then its launcher activity and the activities that one starts) in Robolectric.
 * A new user first sees the sign-in screen with its activation code; the launcher then confirms that
 * code for the stand-in account "subscriber", as the user would on the activation website, and waits
 * for the main screen with its menu and home rows. It prints the texts of the visible views of both
 * screens and saves target/tv-program.png.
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
        // A device has an ANDROID_ID (the sign-in screen sends it); Robolectric's has none.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "tv-launcher-1")
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = launch(intent)
        var code: String? = null
        var home = 0
        for (step in 0 until 1200) {
            // The main thread's clock moves on with the real one, so the screens' timed steps run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            val next = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
            if (next?.component != null) {
                intent = next
                activity = launch(intent)
            }
            if (activity.javaClass.simpleName != "MainActivity") continue
            val shown = activity.findViewById<TextView>(R.id.text_code_lg_qr)?.takeIf { it.isShown }?.text?.toString()
            if (code == null && !shown.isNullOrEmpty()) {
                code = shown
                println("screen: ${activity.javaClass.name} (sign-in)")
                texts(activity.window.decorView).forEach { println("  text: $it") }
                activate(backend, shown)
            }
            // The home rows are up once they have stayed on screen for two seconds.
            home = if (code != null && activity.findViewById<View>(R.id.rows_holder)?.isShown == true &&
                texts(activity.window.decorView).size > 8) home + 1 else 0
            if (home == 40) break
        }
        println("screen: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  text: $it") }
        activity.findViewById<ViewGroup>(R.id.rv_menu_items)?.let { menu ->
            println("  side menu (collapsed to its icons): " + (0 until menu.childCount)
                .mapNotNull { menu.getChildAt(it).findViewById<TextView>(R.id.tv_item_name)?.text }.joinToString())
        }
        screenshot(activity.window.decorView, File("target/tv-program.png"))
        backend.stop()
    }

    /** The account owner confirms the code at the activation page (the stand-in's /stub/activate). */
    private fun activate(backend: Backend, code: String) = OkHttpClient().newCall(
        Request.Builder().url(backend.baseUrl + "stub/activate")
            .post("""{"code":"$code","account":"subscriber"}""".toRequestBody("application/json".toMediaType())).build()
    ).execute().use { println("activation code $code confirmed for the account \"subscriber\": HTTP ${it.code}") }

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
