/*
 * One page of the vertical feed: the video playing in an ExoPlayer, its creator, title, hashtags and sound, like,
 * comment and share buttons. Tapping the video pauses or resumes it; sharing hands the video's deep link to the host.
 */
package adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.miriria.domain.entities.config.ShareData
import com.miriria.domain.entities.feed.VideoInfo
import config.ConfigModule
import java.lang.ref.WeakReference
import kn.FeedActionListener
import listener.FeedNavigator
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import pager.FeedPageListener
import res.R

/**
 * The creator sets video, autoPlay, navigator and pageListener before the view exists. If video is
 * still null, onViewCreated and onResume return early, and the page shows no data and gets no
 * player.
 */
class VideoPage : Fragment() {
    var video: VideoInfo? = null
    var autoPlay = false
    var navigator: WeakReference<FeedNavigator>? = null
    var pageListener: WeakReference<FeedPageListener>? = null
    private var player: ExoPlayer? = null
    /**
     * This flag makes the started and viewed reports fire only once for each page instance,
     * however many times it resumes.
     */
    private var viewed = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.item_feed_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val info = video ?: return
        val likeButton = view.findViewById<TextView>(R.id.like_button)!!
        view.findViewById<TextView>(R.id.video_title)!!.text = info.title
        likeButton.text = info.likeCount.toString()
        likeButton.isSelected = info.isVideoLike
        likeButton.setOnClickListener {
            // The navigator is told the new state before the local copy flips. The count text is
            // then adjusted in place: "12" becomes 13 on a like and 11 on an unlike.
            val liked = info.isVideoLike
            navigator?.get()?.onLikeClicked(info, !liked)
            info.isVideoLike = !liked
            it.isSelected = !liked
            likeButton.text = (likeButton.text.toString().toLong() + if (!liked) 1 else -1).toString()
        }
        view.findViewById<View>(R.id.share_button)!!.setOnClickListener {
            // The share data comes from the Koin ConfigModule bound under "config_module". If its
            // gISdkCallback is null, that call is skipped, but the navigator is still notified.
            KoinJavaComponent.get<ConfigModule>(ConfigModule::class.java, named("config_module")).config()
                .gISdkCallback?.b(ShareData("videoId=" + info.videoId, info.videoId, info.title))
            navigator?.get()?.onShareClicked(info)
        }
        // The creator, hashtags, sound and comments go to the feed's handlers (the home feed's FeedActionListener).
        val actions = pageListener?.get() as? FeedActionListener
        // If the page listener is not a FeedActionListener, actions is null and these taps do
        // nothing.
        view.findViewById<TextView>(R.id.user_name_text)!!.apply { text = info.user?.fullName; setOnClickListener { actions?.onProfileClick(info) } }
        view.findViewById<TextView>(R.id.comment_button)!!.apply { text = info.commentCount.toString(); setOnClickListener { actions?.onCommentClick(info) } }
        view.findViewById<TextView>(R.id.sound_button)!!.apply {
            text = info.soundName
            // The sound button is hidden when soundId is null, so the soundId!! in its click
            // handler is only reached while the button is visible.
            visibility = if (info.soundId == null) View.GONE else View.VISIBLE
            setOnClickListener { actions?.onSoundClick(info.soundId!!, info) }
        }
        val hashtags = view.findViewById<ViewGroup>(R.id.hashtag_list)!!
        // A null hashtag list adds no views, and each tag is tinted with the like button's current
        // text colour.
        info.hashtags.orEmpty().forEach { tag ->
            hashtags.addView(TextView(context).apply { text = "#$tag"; setTextColor(likeButton.currentTextColor); setOnClickListener { actions?.onHashtagClick(tag) } })
        }
        val exo = ExoPlayer.Builder(requireContext()).build()
        // With repeat off the player can reach STATE_ENDED, which is what triggers
        // onVideoCompleted.
        exo.repeatMode = Player.REPEAT_MODE_OFF
        // Only the first URL of the first content entry is used; with none, no media item is set.
        info.contentUrl.firstOrNull()?.urls?.firstOrNull()?.let { exo.setMediaItem(MediaItem.fromUri(it)) }
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) pageListener?.get()?.onVideoCompleted(info)
            }
        })
        exo.prepare()
        val playerView = view.findViewById<StyledPlayerView>(R.id.player_view)!!
        playerView.player = exo
        playerView.setOnClickListener { if (exo.isPlaying) pause() else play() }
        player = exo
        // The listener gets the player only after prepare, once it is attached to the view.
        pageListener?.get()?.onPlayerReady(info, exo)
    }

    override fun onResume() {
        super.onResume()
        val info = video ?: return
        if (!viewed) {
            viewed = true
            pageListener?.get()?.onVideoStarted(info)
            pageListener?.get()?.onVideoViewed(info)
        }
        // Playback starts on resume only when autoPlay is set; otherwise the user starts it with a
        // tap on the video.
        if (autoPlay) play()
    }

    override fun onPause() {
        super.onPause()
        pause()
    }

    private fun play() {
        player?.play()
        // onVideoResumed is reported on every call, even if the player was already playing.
        video?.let { pageListener?.get()?.onVideoResumed(it) }
    }

    fun pause() {
        // Pausing and reporting happen only while playWhenReady is true. So a second call, such as
        // FeedAdapter.stopPlayback followed by onPause, reports only once.
        if (player?.playWhenReady == true) {
            player?.pause()
            video?.let { pageListener?.get()?.onVideoPaused(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is released with the view and then cleared, so any later play or pause call
        // does nothing.
        player?.release()
        player = null
    }
}
