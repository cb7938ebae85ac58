package com.miriria.creator.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import ck.SocialTestSdk
import com.google.gson.JsonObject
import com.miriria.creator.base.PermissionsFragment
import com.miriria.creator.ui.square.CreatorFragment
import com.miriria.creator.ui.square.PostVideoFragment
import com.miriria.creator.ui.vertical.VerticalCreatorFragment
import com.miriria.creator.ui.vertical.VerticalPostVideoFragment
import com.miriria.domain.entities.feed.VideoInfo
import com.miriria.rewards.RewardsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ql.ApiStatusHolder
import status.StatusCode
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import res.R
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreatorActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /** "create content" in rewards opens the creator, which asks for the camera's permissions and closes when they are refused. */
    @Test
    fun createContentAsksForCameraPermissionAndClosesWhenRefused() {
        val rewards = Robolectric.buildActivity(RewardsActivity::class.java).setup().get()
        rewards.onCreateContent()
        val intent = shadowOf(rewards).nextStartedActivity
        val creator = Robolectric.buildActivity(CreatorActivity::class.java, intent).setup().get()
        assertTrue(creator.supportFragmentManager.findFragmentById(R.id.fragment_container) is PermissionsFragment)
        val request = shadowOf(creator).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        creator.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(creator.isFinishing)
        assertEquals(creator.getString(R.string.creator_permissions_denied), ShadowToast.getTextOfLatestToast())
    }

    /** An "image" creator opens the square camera screen in photo mode; a capture hands a PNG picture to the host, which closes. */
    @Test
    fun imageCreatorCapturesAPicture() {
        val creator = grantedCreator(image = true)
        creator.findViewById<View>(R.id.capture_button)!!.performClick()
        val until = System.currentTimeMillis() + 10_000
        while (!creator.isFinishing && System.currentTimeMillis() < until) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(creator.isFinishing)
        val picture = sdk.app.cacheDir.listFiles { f -> f.name.startsWith("IMG_") }!!.single()
        assertEquals("PNG", String(picture.readBytes(), 1, 3))
    }

    /** An "image" creator's square camera screen opens in photo mode, with the capture button instead of the record button. */
    @Test
    fun imageCreatorOpensInPhotoMode() {
        val creator = grantedCreator(image = true)
        assertEquals(View.VISIBLE, creator.findViewById<View>(R.id.capture_button)!!.visibility)
        assertEquals(View.GONE, creator.findViewById<View>(R.id.record_button)!!.visibility)
    }

    /** On the vertical camera screen's Photo tab a capture shows the crop screen, whose next posts the picture as an image. */
    @Test
    fun verticalPhotoIsCroppedAndPosted() {
        val creator = grantedCreator()
        creator.findViewById<View>(R.id.photo_tab)!!.performClick()
        creator.findViewById<View>(R.id.record_button)!!.performClick()
        val crop = waitFor { creator.supportFragmentManager.findFragmentById(R.id.fragment_container) as? CropImageFragment }
        crop.requireView().findViewById<View>(R.id.crop_done)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val post = creator.supportFragmentManager.findFragmentById(R.id.fragment_container) as PostVideoFragment
        post.requireView().findViewById<EditText>(R.id.description_input)!!.setText("Photo")
        assertEquals(listOf("Photo/image//"), postAndWait(creator, post))
        assertEquals(File(post.requireArguments().getString("path")!!).length().toInt(), postedFile().second)
    }

    /** On the square screen's video tab a recording goes through the trimmer to the post screen and is uploaded. */
    @Test
    fun squareRecordingIsTrimmedAndPosted() {
        val creator = grantedCreator(image = true)
        creator.findViewById<View>(R.id.video_tab)!!.performClick()
        val record = creator.findViewById<View>(R.id.record_button)!!
        record.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        record.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        creator.findViewById<View>(R.id.trim_next)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val post = creator.supportFragmentManager.findFragmentById(R.id.fragment_container) as PostVideoFragment
        post.requireView().findViewById<EditText>(R.id.description_input)!!.setText("Square")
        assertEquals(listOf("Square/video//"), postAndWait(creator, post))
        assertEquals(File(post.requireArguments().getString("path")!!).length().toInt(), postedFile().second)
    }

    /** A text post (contentType "text") is posted to the backend with its text, and the creator closes; back on a text post closes it too. */
    @Test
    fun textPostReachesTheBackend() {
        val intent = Intent(sdk.app, CreatorActivity::class.java).putExtra("contentType", "text").putExtra("soundId", "s1")
        val creator = Robolectric.buildActivity(CreatorActivity::class.java, intent).setup().get()
        val post = creator.supportFragmentManager.findFragmentById(R.id.fragment_container) as PostVideoFragment
        post.requireView().findViewById<EditText>(R.id.description_input)!!.setText("My first post")
        assertEquals(listOf("My first post/text/s1/"), postAndWait(creator, post))
        val again = Robolectric.buildActivity(CreatorActivity::class.java, intent).setup().get()
        again.onBackPressedDispatcher.onBackPressed()
        assertTrue(again.isFinishing)
    }

    /** A repost ("repost_video" with "video_data") is posted with the original video's id. */
    @Test
    fun repostReachesTheBackend() {
        val video = VideoInfo(videoId = "v7", soundId = "s2")
        val intent = Intent(sdk.app, CreatorActivity::class.java).putExtra("repost_video", true).putExtra("video_data", video)
        val creator = Robolectric.buildActivity(CreatorActivity::class.java, intent).setup().get()
        val post = creator.supportFragmentManager.findFragmentById(R.id.fragment_container) as VerticalPostVideoFragment
        assertEquals(listOf("/video/s2/v7"), postAndWait(creator, post))
    }

    /** With the permissions granted, create content opens the camera screen; a 7 s recording goes on to the post screen and is uploaded as an MP4. */
    @Test
    fun createContentRecordsAVideoAndPostsIt() {
        val creator = grantedCreator()
        val record = creator.findViewById<View>(R.id.record_button)!!
        record.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        record.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val post = creator.supportFragmentManager.findFragmentById(R.id.fragment_container) as PostVideoFragment
        val video = File(post.requireArguments().getString("path")!!)
        assertEquals("ftyp", String(video.readBytes(), 4, 4))
        post.requireView().findViewById<EditText>(R.id.description_input)!!.setText("My clip")
        assertEquals(listOf("My clip/video//"), postAndWait(creator, post))
        assertEquals(video.name to video.length().toInt(), postedFile())
    }

    /** A sound picked in the music picker labels the camera screen and goes with the recording's post. */
    @Test
    fun pickedMusicGoesWithThePost() {
        val creator = grantedCreator()
        // Robolectric's MediaPlayer plays a source it is told about: the sound file the picker fetches
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(File(creator.filesDir, "creator_music.wav").path), ShadowMediaPlayer.MediaInfo(30_000, 0))
        creator.findViewById<View>(R.id.sound_thumbnail)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sounds = waitFor { creator.findViewById<ListView>(R.id.music_list)?.takeIf { it.count > 0 } }
        sounds.performItemClick(null, 0, 0)
        waitFor { creator.findViewById<TextView>(R.id.sound_label)?.takeIf { it.text == "Lo-fi morning" } }
        val record = creator.findViewById<View>(R.id.record_button)!!
        record.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        record.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val post = creator.supportFragmentManager.findFragmentById(R.id.fragment_container) as PostVideoFragment
        post.requireView().findViewById<EditText>(R.id.description_input)!!.setText("With music")
        assertEquals(listOf("With music/video/sound-1/"), postAndWait(creator, post))
    }

    private fun <T> waitFor(get: () -> T?): T {
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            get()?.let { return it }
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        return get()!!
    }

    /** A video picked from the gallery on the camera screen goes on to the post screen and is uploaded. */
    @Test
    fun galleryVideoIsPosted() {
        val picked = File(sdk.app.cacheDir, "holiday.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        val creator = grantedCreator()
        creator.findViewById<View>(R.id.gallery_button)!!.performClick()
        val pick = shadowOf(creator).nextStartedActivityForResult
        shadowOf(creator).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        shadowOf(Looper.getMainLooper()).idle()
        val post = creator.supportFragmentManager.findFragmentById(R.id.fragment_container) as PostVideoFragment
        post.requireView().findViewById<EditText>(R.id.description_input)!!.setText("Holiday")
        assertEquals(listOf("Holiday/video//"), postAndWait(creator, post))
        assertEquals("holiday.mp4" to 4096, postedFile())
    }

    /**
     * The creator with the camera, microphone and media permissions given: create content from the rewards screen shows
     * the vertical camera screen; an "image" creator the square one.
     */
    private fun grantedCreator(image: Boolean = false): CreatorActivity {
        shadowOf(sdk.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        val intent = if (image) Intent(sdk.app, CreatorActivity::class.java).putExtra("contentType", "image")
        else Robolectric.buildActivity(RewardsActivity::class.java).setup().get().let { it.onCreateContent(); shadowOf(it).nextStartedActivity }
        val creator = Robolectric.buildActivity(CreatorActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = creator.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(if (image) screen is CreatorFragment else screen is VerticalCreatorFragment)
        return creator
    }

    @Suppress("UNCHECKED_CAST")
    private fun postedFile() = (sdk.backend.state["socialcreator.posts"] as List<JsonObject>).single()
        .let { it.get("fileName").asString to it.get("mediaBytes").asInt }

    /**
     * An SDK launch needs a signed-in user; then a business-not-found status opens the dialog, which keeps its message when
     * the screen is recreated, and whose OK clears the status.
     */
    @Test
    fun sdkLaunchNeedsALoginAndReportsADeactivatedBusiness() {
        sdk.config.launchType = ub.b_2.c_2.SDK
        val intent = Intent(sdk.app, CreatorActivity::class.java).putExtra("contentType", "text")
        val refused = assertThrows(Throwable::class.java) { Robolectric.buildActivity(CreatorActivity::class.java, intent).setup() }
        assertEquals("You are not a logged-in user. Please login first", refused.message)
        sdk.app.getSharedPreferences("miriria_session", 0).edit().putBoolean("is_login", true).commit()
        val screen = Robolectric.buildActivity(CreatorActivity::class.java, intent).setup()
        ApiStatusHolder.statusCode().value = StatusCode.BUSINESS_NOT_FOUND.code
        shadowOf(Looper.getMainLooper()).idle()
        screen.recreate()
        val creator = screen.get()
        val restored = creator.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().first().dialog as AlertDialog
        assertEquals("This business was not found.", restored.findViewById<TextView>(android.R.id.message)!!.text.toString())
        val dialog = (creator.supportFragmentManager.findFragmentByTag("APIDeactivateDialog") as DialogFragment).dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ApiStatusHolder.statusCode().value)
    }

    /** Taps post and waits for the creator to close; returns what the backend holds as "text/type/sound/repostOf". */
    private fun postAndWait(creator: CreatorActivity, post: PostVideoFragment): List<String> {
        post.requireView().findViewById<android.view.View>(R.id.post_button)!!.performClick()
        val until = System.currentTimeMillis() + 10_000
        while (!creator.isFinishing && System.currentTimeMillis() < until) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(creator.isFinishing)
        @Suppress("UNCHECKED_CAST")
        val posted = sdk.backend.state["socialcreator.posts"] as List<JsonObject>
        return posted.map { listOf("description", "contentType", "soundId", "repostOf").joinToString("/") { k -> it.get(k).asString } }
    }
}
