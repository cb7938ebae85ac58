/*
 * Robolectric test for editing a comment. The screen opens with the old message, the video id and
 * the comment reference. It keeps save disabled while the text is blank or unchanged, and on save
 * it finishes with a result that holds the trimmed text.
 */
package com.miriria.presentation.activities

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import ck.SocialTestSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditCommentActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    @Test
    fun anEditedCommentIsSavedAndReturnedWhileAnEmptyOrUnchangedOneCannotBeSaved() {
        val intent = Intent(sdk.app, EditCommentActivity::class.java)
            .putExtra("MESSAGE", "nice")
            .putExtra("VIDEO_ID", "v1")
            .putExtra("COMMENT_REF_ID", "c7")
        val activity = Robolectric.buildActivity(EditCommentActivity::class.java, intent).setup().get()
        val input = activity.findViewById<EditText>(res.R.id.comment_input)!!
        val save = activity.findViewById<TextView>(res.R.id.save_button)!!
        assertEquals("nice", input.text.toString())
        // "nice" still equals the original MESSAGE, so an unchanged comment cannot be saved.
        assertFalse(save.isEnabled)
        input.setText("   ")
        // Text made only of spaces counts as empty.
        assertFalse(save.isEnabled)
        input.setText("nice one ")
        // With the trailing space the text differs from "nice", so save becomes enabled.
        assertTrue(save.isEnabled)

        save.performClick()
        // The activity finishes after the click returns, so the test idles the main looper until
        // it is finishing or five seconds pass.
        val deadline = System.currentTimeMillis() + 5000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(110, shadowOf(activity).resultCode)
        // "nice one " comes back trimmed as "nice one", both in the result extra and in the
        // backend state for c7.
        assertEquals("nice one", shadowOf(activity).resultIntent.getStringExtra("UPDATED_COMMENT"))
        assertEquals("nice one", sdk.backend.state["social.comment.c7"])
    }
}
