/*
 * Opens ProfileDMActivity twice. With isLoggedByMe it lists conversations; with a user's name, ID
 * and full name it shows that chat. A sent message is checked both on screen and in
 * sdk.backend.state.
 */
package com.miriria.profile.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import ck.SocialTestSdk
import ck.listRows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileDMActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    private fun open(intent: Intent) = Robolectric.buildActivity(ProfileDMActivity::class.java, intent).setup().get()

    /** One's own inbox lists the conversations; a chat opened from a profile shows its messages and sends one. */
    @Test
    fun theInboxListsConversationsAndAChatSendsAMessage() {
        val inbox = open(Intent(sdk.app, ProfileDMActivity::class.java).putExtra("isLoggedByMe", true))
        // Each inbox row pairs a display name with a message.
        assertEquals(listOf("Creator 2: See you at the challenge", "Creator 3: Thanks!"), inbox.listRows().map { it.text.toString() })

        val chat = open(Intent(sdk.app, ProfileDMActivity::class.java)
            .putExtra("user_name", "creator3").putExtra("USER_ID", "u3").putExtra("user_full_name", "Creator 3"))
        // Chat rows use the user name, while the full name goes to the title.
        assertEquals(listOf("creator3: Thanks!"), chat.listRows().map { it.text.toString() })
        assertEquals("Creator 3", chat.findViewById<TextView>(R.id.title_text)!!.text.toString())
        chat.findViewById<EditText>(R.id.comment_input)!!.setText("You're welcome")
        chat.findViewById<TextView>(R.id.save_button)!!.performClick()
        val deadline = System.currentTimeMillis() + 5000
        // The sent message shows up asynchronously, so polling stops once a second row exists or
        // five seconds pass.
        while (chat.listRows().size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf("creator3: Thanks!", "me: You're welcome"), chat.listRows().map { it.text.toString() })
        // The backend's list for this chat holds exactly one entry after the send, even though the
        // screen also shows the earlier message.
        assertEquals(1, (sdk.backend.state["social.dm.creator3"] as List<*>).size)
    }
}
