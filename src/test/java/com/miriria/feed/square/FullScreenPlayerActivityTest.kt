/*
 * Robolectric tests for the full-screen player. A VideoInfo is packed into the launch intent
 * together with its id and a comment count, and the activity is built through setup(). The tests
 * then inspect the player's media item, the links inside the description, the product views, the
 * intents started by clicks, and the result set when back is pressed. tearDown stops the shared
 * sdk after each test.
 */
package com.miriria.feed.square

import android.app.Application
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ck.SocialTestSdk
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.miriria.domain.entities.feed.ContentUrl
import com.miriria.domain.entities.feed.Product
import com.miriria.domain.entities.feed.TaggedUser
import com.miriria.domain.entities.feed.UserInfo
import com.miriria.domain.entities.feed.VideoInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FullScreenPlayerActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /**
     * The COMMENT_COUNT of 3 given here is the value the back-press check later expects to get
     * back as UPDATED_COMMENT.
     */
    private fun open(video: VideoInfo) = Robolectric.buildActivity(FullScreenPlayerActivity::class.java,
        Intent(sdk.app, FullScreenPlayerActivity::class.java)
            .putExtra("video_data", video).putExtra("VIDEO_ID", video.videoId).putExtra("COMMENT_COUNT", 3)).setup().get()

    /** The video plays from its rendition cut after ".mp4", mentions link to profiles, back returns 111. */
    @Test
    fun oneVideoPlaysFullScreenWithItsProductsAndBackReturnsItsState() {
        val activity = open(VideoInfo(videoId = "v1", title = "Morning run", description = "with @ann #shorts",
            contentUrl = listOf(ContentUrl(listOf(sdk.backend.baseUrl + "media/v1.mp4?sig=1"))),
            user = UserInfo("creator-2", "Creator 2", userName = "c2"), userId = "creator-2",
            taggedUsers = listOf(TaggedUser("ann-1", "ann")), hashtags = listOf("shorts"), shoppable = true,
            products = listOf(Product("p1", productName = "Shoes"), Product("p2", productName = "Cap"))))
        val player = activity.findViewById<StyledPlayerView>(res.R.id.player_view)!!.player!!
        // The signed URL media/v1.mp4?sig=1 is expected to load as media/v1.mp4, with everything
        // after the extension dropped.
        assertEquals(sdk.backend.baseUrl + "media/v1.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals("Creator 2", activity.findViewById<TextView>(res.R.id.user_name_text)!!.text.toString())
        // Two products are given, so the product list's adapter must report two items.
        assertEquals(2, activity.findViewById<RecyclerView>(res.R.id.product_list)!!.adapter!!.itemCount)

        val description = activity.findViewById<TextView>(res.R.id.description_text)!!.text as Spanned
        val links = description.getSpans(0, description.length, ClickableSpan::class.java)
        // The two links expected are the @ann mention and the #shorts hashtag.
        assertEquals(2, links.size)
        // In "with @ann #shorts" the prefix "with " is five characters long, so the span starting
        // at index 5 is @ann. Clicking it must open the tagged user ann-1, not the creator.
        links.first { description.getSpanStart(it) == 5 }.onClick(View(activity))
        assertEquals("ann-1", shadowOf(activity).nextStartedActivity.getStringExtra("USER_ID"))

        activity.onBackPressed()
        // Pressing back must set result code 111 and return the comment count that came in with
        // the launch intent.
        assertEquals(111, shadowOf(activity).resultCode)
        assertEquals(3, shadowOf(activity).resultIntent.getIntExtra("UPDATED_COMMENT", -1))
    }

    /** A lone product with only a call to action is a button; without a link its tap says so. */
    @Test
    fun aCallToActionOnlyProductIsAButtonAndWithoutALinkItSaysSo() {
        // The single product carries only a callToAction, with no name and no link.
        val activity = open(VideoInfo(videoId = "v2", shoppable = true, products = listOf(Product("p1", callToAction = "Buy now"))))
        val button = activity.findViewById<Button>(res.R.id.call_to_action_button)!!
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("Buy now", button.text.toString())
        // The product list is hidden, so the product appears only as the button.
        assertEquals(View.GONE, activity.findViewById<View>(res.R.id.product_list)!!.visibility)
        button.performClick()
        // With no link, the tap shows a toast with the seller_no_link string.
        assertEquals(activity.getString(res.R.string.seller_no_link), ShadowToast.getTextOfLatestToast())
    }
}
