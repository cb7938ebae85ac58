/*
 * Runs the vertical camera screen for creating posts, with video and photo modes, a speed picker,
 * a countdown timer, flash, camera flip, background music and gallery import. Each button click is
 * routed to a handler. The record button's tag is the shared mode marker: photo, video or
 * recording. Every handler reads this tag to decide what a click means, and the click, pause and
 * back handlers all move it between those states. Recording state, the selected output path, the
 * speed index and the countdown timer live in BaseCreatorFragment accessors. The three coroutines
 * started in setupFromIntent feed this screen while lifecycle callbacks pause, stop and release
 * recording and playback. Finished videos, or videos picked from the gallery, go to
 * PostVideoFragment, and picked images go to CropImageFragment.
 */
package com.miriria.creator.ui.vertical

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.miriria.creator.ui.AddMusicFragment
import com.miriria.creator.ui.CreatorActivity
import com.miriria.creator.ui.CropImageFragment
import com.miriria.creator.ui.square.PostVideoFragment
import com.miriria.creator.utils.TimeDownView
import com.miriria.domain.entities.commonResponse.AnalyticsEventsRequest

import bl.CameraHost
import cameracore.CameraFacing
import dk.j0_2 as AnalyticsCallback
import el.ProgressTimer
import mn.FeedViewModel
import il.SpeedMode
import helpers.PermissionHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max
import rl.a_2 as AnalyticsEvent
import config.ConfigModule as AppConfigProvider
import base.ToastHelper as Toaster
import tp.UploadSession
import ub.UploadStore
import res.R
import contenttype.ContentType
import vk.CreatorCallbacks
import vk.SpeedSelectListener
import databinding.DialogOptionBinding
import databinding.VerticalCreatorBinding
import utils.FileUtils
import utils.PermissionUtils
import utils.ViewUtils
import wk.SpeedAdapter
import xk.SettingsRepository
import xl.DraftRepository
import yk.BaseCreatorFragment
import dialog.ConfirmationDialog as DialogView
import java.io.File
import java.io.IOException
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

class VerticalCreatorFragment : BaseCreatorFragment(),
    SpeedSelectListener, CameraHost {

    private val analyticsTracker: FeedViewModel by viewModel()

    private val repo: SettingsRepository by inject()
    /**
     * Resolved through the Koin qualifier "config_module". Its config decides whether analytics
     * events are sent, and it can supply the analytics callback that takes priority over the
     * activity's one.
     */
    private val appConfig: AppConfigProvider by KoinJavaComponent.inject(
        AppConfigProvider::class.java,
        named("config_module")
    )
    /**
     * Inflated in onCreateView and nulled in onDestroy. Every UI access goes through a safe call,
     * so a handler that runs after destruction does nothing instead of throwing.
     */
    private var binding: VerticalCreatorBinding? = null
    /**
     * speedMode and timerMode are always set as an opposite pair by openSpeedDialog and
     * openTimerDialog, so showValueEditDialog builds exactly one of its two layouts.
     */
    private var speedMode: Boolean = false
    private var timerMode: Boolean = false
    private var inputDialog: Dialog? = null
    /**
     * Countdown length passed to startTimer, set to 0, 2, 4 or 9 by the timer options. Nothing
     * resets it when the dialog reopens, so the last choice can be confirmed again, and 0 makes
     * confirm refuse with a toast.
     */
    var timerDuration: Int = 0
    private var mediaPlayer: MediaPlayer? = null
    private var hashTitle: String? = null
    private var hashTagsAdded: Boolean = false
    private var isFlashOn: Boolean = false
    /**
     * True from onPause until onResume. While it is set, record clicks are ignored and a finished
     * countdown restores the controls instead of starting a recording.
     */
    private var isDialogOpen: Boolean = false
    private var type: String? = null
    /**
     * Set by every exit path (back, close, closeScreen). onPause reads it to skip stopping an
     * active recording once the user is already leaving.
     */
    private var isGoingToUseDraft: Boolean = false
    /**
     * Chosen in onGalleryClicked before launching the picker, and read back in the picker result
     * to decide between the video-upload path and image cropping.
     */
    private var isFromGallery: Boolean = false
    private var analyticsCallback: AnalyticsCallback? = null
    /**
     * Starts locked, so flip clicks are ignored until applySavedSelection unlocks it. Each flip
     * locks it again, which blocks repeated flips until the camera reports its restored selection.
     */
    private var flipLocked = true

    private val draftRepository: DraftRepository by inject()

    /**
     * Fourteen thumbnails handed to SpeedAdapter next to the SpeedMode names. The adapter position
     * is used directly as a SpeedMode index in onItemSelected.
     */
    private val filterImages: ArrayList<Int> = ArrayList(
        listOf(
            R.drawable.speed_option_1, R.drawable.speed_option_2, R.drawable.speed_option_3,
            R.drawable.speed_option_4, R.drawable.speed_option_5, R.drawable.speed_option_6,
            R.drawable.speed_option_7, R.drawable.speed_option_8, R.drawable.speed_option_9,
            R.drawable.speed_option_10, R.drawable.speed_option_11, R.drawable.speed_option_12,
            R.drawable.speed_option_13, R.drawable.speed_option_14
        )
    )

    companion object {
        fun createInstance(): VerticalCreatorFragment = VerticalCreatorFragment()
    }

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment reaches CREATED. A null uri (picker cancelled) does nothing.
     */
    private val pickLauncher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                // Video results are checked for format and size before posting. Image results are
                // always sent to cropping, carrying the hashtag title or an empty string.
                if (isFromGallery) {
                    trackUploadSource("gallery-upload")
                    activity?.let {
                        val path = FileUtils.getPathFromUri(uri, it).toString()
                        val file = File(path)
                        // Whole megabytes by integer division. For example, a 104,857,600-byte
                        // file gives 100 and passes, while a 105,906,176-byte file gives 101 and
                        // is rejected by the check below.
                        val fileSize = file.length().div(1048576).toString()
                        // Lowercased so ".MOV" and ".Mp4" count as accepted. A path with no dot
                        // yields an empty extension and is rejected as unsupported.
                        val extension = file.absolutePath.substringAfterLast('.', "").lowercase()
                        if (extension != "mp4" && extension != "mov") {
                            Toaster.show(context, getString(R.string.unsupported_video_format))
                            return@registerForActivityResult
                        } else if (fileSize.toInt() > 100) {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.video_too_large),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // Upload flag true marks this as a gallery import. The hosting
                            // activity is told about the chosen path only if it implements
                            // CreatorCallbacks.
                            openPostScreen(path, true)
                            (activity as? CreatorCallbacks)?.onVideoSelected(path)
                        }
                    }
                } else {
                    (activity as? CreatorActivity)?.loadFragment(
                        CropImageFragment.newInstance(uri.toString(), hashTitle ?: "")
                    )
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so it only intercepts back while the
        // fragment is at least STARTED. During recording back asks for confirmation; otherwise the
        // screen closes immediately.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (binding?.recordButton?.tag == getString(R.string.tag_recording)) {
                        showDiscardDialog()
                    } else {
                        closeScreen()
                    }
                    // Set even when only the discard dialog opens, so the onPause triggered by
                    // leaving will not stop and trim the recording.
                    isGoingToUseDraft = true
                }
            }
        )

        val callback = (requireActivity() as CreatorActivity).getAnalyticsCallback()
        if (callback != null) {
            analyticsCallback = callback
        }
        // Assigned after the activity's analyticsCallback, so a callback from the app config always
        // wins when both exist. When neither exists, analyticsCallback stays null.
        val miriRiaConfig = appConfig.getConfig().miriRiaAnalyticsCallback
        if (miriRiaConfig != null) {
            analyticsCallback = miriRiaConfig
        }
        // Done in onCreate so the permission helper is bound to this fragment before
        // onGalleryClicked can request anything.
        PermissionHelper.register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = VerticalCreatorBinding.inflate(inflater, container, false)
        return binding?.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Callbacks are attached before the camera starts so camera events reach this fragment.
        // setupFromIntent then picks the initial mode, which sets the record button tag that every
        // click handler depends on.
        attachCallbacks(this)
        initCamera()
        setupFromIntent()
        binding?.timerButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openTimerDialog()
            }
        })
        binding?.timeDownView?.setOnTimeDownListener(object : TimeDownView.OnTimeDownListener {
            override fun onStart(timeDown: Int) {}
            override fun onTick(timeDown: Int) {}
            // When the countdown ends the overlay is removed. If the screen was paused meanwhile,
            // the hidden controls are brought back; otherwise a simulated record click starts the
            // video exactly as a manual tap would.
            override fun onFinish(timeDown: Int) {
                binding?.timeDownView?.visibility = View.GONE
                binding?.timeDownView?.stopAnimation()
                if (isDialogOpen) {
                    setBottomBarVisible(true)
                    binding?.controlsGroup?.visibility = View.VISIBLE
                } else {
                    binding?.recordButton?.performClick()
                }
            }
        })
        binding?.recordButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onRecordClicked()
            }
        })
        binding?.flashButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onTorchClicked()
            }
        })
        binding?.flipCameraButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onFlipCameraClicked()
            }
        })
        binding?.speedButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openSpeedDialog()
            }
        })
        binding?.galleryButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onGalleryClicked()
            }
        })
        binding?.soundThumbnail?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onMusicClicked()
            }
        })

        binding?.closeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onCloseClicked()
            }
        })

        binding?.optionsToggleButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onEffectClicked()
            }
        })

        binding?.videoTab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onVideoModeClicked()
            }
        })

        binding?.photoTab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onPhotoModeClicked()
            }
        })
        // A preselected sound from the activity opens the options panel at once by reusing the
        // toggle button's click handler.
        if (!(activity as CreatorActivity).getSoundId().isNullOrEmpty()) {
            binding?.optionsToggleButton?.performClick()
        }
    }

    override fun onDestroy() {
        // The camera is closed and the countdown cancelled before super.onDestroy, while the
        // binding still exists. The music player is stopped and released so it does not outlive
        // the screen.
        closeCamera()
        binding?.timeDownView?.stopTimer()
        super.onDestroy()
        binding?.unbind()
        binding = null
        inputDialog = null
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        hashTitle = null
        type = null
        analyticsCallback = null
    }

    override fun onPause() {
        val isVideoRecordTag = binding?.recordButton?.tag == getString(R.string.tag_recording)
        // Only an active recording that is not part of a deliberate exit is stopped here. If the
        // duration label then shows fewer than 6, the selected path is cleared so
        // applySavedSelection will not open the post screen for that clip.
        if (isVideoRecordTag && !isGoingToUseDraft) {
            stopRecording()
            if (!isTitleLongEnough()) setSelectedVideoPath(null)
        }
        binding?.cameraPreview?.keepScreenOn = false
        super.onPause()
        // Set after super.onPause and cleared in onResume. This brackets the time the screen is
        // hidden, which blocks record clicks and auto-start from the countdown.
        isDialogOpen = true
    }

    override fun onResume() {
        // Refreshes thumbnail, progress and sound label, which may have changed on another screen
        // such as AddMusicFragment, then reattaches the preview surface before the camera resumes.
        loadThumbnail()
        updateProgressBar()
        binding?.soundLabel?.setText(UploadStore.currentTitle())
        attachPreview(binding?.cameraPreview)
        super.onResume()
        isDialogOpen = false
    }

    /**
     * Called back by the camera base class once its selection is restored. It redraws the flash
     * icon (always off when the device has no flash) and unlocks flipping.
     */
    override fun applySavedSelection() {
        binding?.flashButton?.setImageDrawable(
            context?.let {
                ContextCompat.getDrawable(
                    it,
                    if (isFlashAvailable())
                        if (isFlashOn) R.drawable.ic_flash else R.drawable.ic_flash_off
                    else R.drawable.ic_flash_off
                )
            }
        )
        flipLocked = false

        // A speed index of -1 is skipped; any other saved index is reapplied through the same path
        // as a tap in the speed list.
        if (getSpeedIndex() != -1) {
            onItemSelected(null, getSpeedIndex(), arrayOf())
        }
        // A leftover selected video path means a clip is ready. It is sent straight to the post
        // screen, which also clears the path so this does not repeat.
        if (!getSelectedVideoPath().isNullOrEmpty()) {
            val path = getSelectedVideoPath() ?: return
            openPostScreen(path, false)
            (activity as? CreatorCallbacks)?.onPreviewReady()
        }
    }

    private fun setupFromIntent() {
        // Pushes the current title into the live data before observing it, so the label shows a
        // value right away. The hashtag title comes from the "hashtag_title" intent extra.
        loadThumbnail()
        UploadStore.titleLiveData().setValue(UploadStore.currentTitle())
        if (activity?.intent?.getStringExtra("hashtag_title").isNullOrEmpty()) {
            hashtagsNotAdded()
        } else {
            hashtagsAdded()
        }
        val extras = activity?.intent?.extras
        // The content type from the intent is only used while no mode has been chosen yet
        if (type.isNullOrEmpty()) {
            type = extras?.getString("contentType", "").toString()
        }
        // Any type other than the image value, including the empty string from a missing extra,
        // starts in video mode.
        if (type == ContentType.IMAGE.value) {
            onPhotoModeClicked()
        } else {
            onVideoModeClicked()
        }
        UploadStore.titleLiveData().observe(viewLifecycleOwner) {
            updateTimeLabel(it)
        }
        // Three separate coroutines, because each observe function presumably suspends for as long
        // as it collects. Being tied to lifecycleScope, they are all cancelled when the fragment
        // is destroyed.
        lifecycleScope.launch {
            observeSettings()
        }
        lifecycleScope.launch {
            observeRecording()
        }
        lifecycleScope.launch {
            observeEvents()
        }
    }

    private fun hashtagsNotAdded() {
        hashTagsAdded = false
    }

    private fun hashtagsAdded() {
        // With no extras at all, both hashTitle and hashTagsAdded keep their previous values. A
        // missing title inside existing extras becomes an empty string but still counts as added.
        val extras = activity?.intent?.extras
        if (extras != null) {
            hashTitle = extras.getString("hashtag_title") ?: ""
            hashTagsAdded = true
        }
    }

    private fun setBottomBarVisible(visible: Boolean) {
        binding?.bottomBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateTimeLabel(text: String) {
        binding?.soundLabel?.text = text
    }

    private fun sendAnalyticsEvent(event: AnalyticsEvent) {
        // Events are dropped entirely unless the app config turns analytics events on; otherwise
        // the event type value and properties are forwarded to the tracker.
        if (appConfig.getConfig().isAnalyticsEvents) {
            analyticsTracker.postAnalyticsEvents(AnalyticsEventsRequest(event.a().a(), event.b()))
        }
    }

    private fun openSpeedDialog() {
        speedMode = true
        timerMode = false
        showValueEditDialog()
    }

    private fun openTimerDialog() {
        timerMode = true
        speedMode = false
        showValueEditDialog()
    }

    private fun onMusicClicked() {
        (activity as CreatorActivity).addFragment(AddMusicFragment.newInstance())
    }

    /**
     * Same decision as the back callback: confirm discard while recording, else close. The draft
     * flag protects the following onPause in both cases.
     */
    private fun onCloseClicked() {
        if (binding?.recordButton?.tag == getString(R.string.tag_recording)) {
            showDiscardDialog()
        } else {
            closeScreen()
        }
        isGoingToUseDraft = true
    }

    // Reads the leading number of the duration label and requires at least 6
    private fun isTitleLongEnough(): Boolean {
        val text = binding?.durationText?.text.toString()
        // Takes the text before the first space as the number. For example, "12 sec" gives 12 and
        // passes, "5 sec" gives 5 and fails, and an empty or non-numeric label gives null and
        // fails.
        val wordCount = text.substringBefore(" ").toIntOrNull()
        return wordCount != null && wordCount >= 6
    }

    private fun openPostScreen(path: String, fromUpload: Boolean) {
        // prepareUpload runs in its own coroutine and is not awaited, so the post screen appears
        // while it is still running. The post fragment gets the hashtag title only when one came
        // from the intent.
        lifecycleScope.launch {
            prepareUpload()
        }
        if (hashTagsAdded) {
            hashTitle?.let {
                (activity as CreatorActivity).loadFragment(
                    PostVideoFragment.newInstance(
                        path, getSoundIdOrNull(), it, fromUpload
                    )
                )
            }
        } else {
            (activity as CreatorActivity).loadFragment(
                PostVideoFragment.newInstance(path, getSoundIdOrNull(), "", fromUpload)
            )
        }
        // Cleared after navigating so applySavedSelection does not open the post screen a second
        // time when the camera comes back.
        setSelectedVideoPath(null)
    }

    private fun onGalleryClicked() {
        // Only the video tag opens a video-only picker. Any other tag opens an image picker whose
        // result goes to cropping, and a denied permission sends the user to the app settings.
        PermissionHelper.requestStorage(requireContext()) { granted ->
            if (granted) {
                if (binding?.recordButton?.tag == getString(R.string.tag_video)) {
                    isFromGallery = true
                    pickLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
                } else {
                    isFromGallery = false
                    pickLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }
            } else {
                PermissionUtils.openAppSettings(this)
            }
        }
    }

    /**
     * Switches the record button to the video tag and resets flash to off in state, while the icon
     * is set to ic_flash. Both tab indicators are hidden, and the active tab is shown only by full
     * alpha.
     */
    private fun onVideoModeClicked() {
        binding?.videoIndicator?.visibility = View.GONE
        binding?.videoTab?.alpha = 1.0f
        binding?.photoIndicator?.visibility = View.GONE
        binding?.photoTab?.alpha = 0.5f
        binding?.recordButton?.tag = getString(R.string.tag_video)
        isFlashOn = false
        binding?.flashButton?.setImageDrawable(
            context?.let { ContextCompat.getDrawable(it, R.drawable.ic_flash) }
        )
        type = ContentType.VIDEO.value
    }

    /**
     * The photo tag makes the next record click save a camera draft instead of recording. The
     * sound label is hidden because music only plays in video mode.
     */
    private fun onPhotoModeClicked() {
        binding?.photoIndicator?.visibility = View.GONE
        binding?.photoTab?.alpha = 1.0f
        binding?.videoIndicator?.visibility = View.GONE
        binding?.videoTab?.alpha = 0.5f
        binding?.recordButton?.tag = getString(R.string.tag_photo)
        binding?.soundLabel?.visibility = View.GONE
        // If flash was on, capture is paused before flash is cleared; no matching resume happens
        // here.
        if (isFlashOn) {
            cameraRecorder()?.pauseCapture()
            isFlashOn = false
            binding?.flashButton?.setImageDrawable(
                context?.let { ContextCompat.getDrawable(it, R.drawable.ic_flash) }
            )
        }
        type = ContentType.IMAGE.value
    }

    private fun onEffectClicked() {
        // Toggles the options panel and swaps the arrow icon to match, so the icon always reflects
        // the panel state it would switch to.
        val visible = binding?.optionsPanel?.visibility == View.VISIBLE
        if (visible) {
            binding?.optionsPanel?.let { ViewUtils.hide(it) }
            binding?.optionsToggleButton?.setImageResource(R.drawable.ic_expand)
        } else {
            binding?.optionsPanel?.let { ViewUtils.show(it) }
            binding?.optionsToggleButton?.setImageResource(R.drawable.ic_collapse)
        }
    }

    private fun onTorchClicked() {
        // Flash state only flips when the device reports a flash. On devices without one, the icon
        // stays on the flash-off drawable.
        if (isFlashAvailable()) {
            isFlashOn = !isFlashOn
            binding?.flashButton?.setImageDrawable(
                context?.let {
                    ContextCompat.getDrawable(
                        it,
                        if (isFlashAvailable())
                            if (isFlashOn) R.drawable.ic_flash else R.drawable.ic_flash_off
                        else R.drawable.ic_flash_off
                    )
                }
            )
        }
        // In video mode, capture is paused and resumed after every torch tap, even when no flash
        // is available.
        if (binding?.recordButton?.tag == getString(R.string.tag_video)) {
            cameraRecorder()?.pauseCapture()
            cameraRecorder()?.resumeCapture()
        }
    }

    private fun loadThumbnail() {
        binding?.soundThumbnail?.setImageURI((activity as CreatorActivity).getThumbnail())
    }

    private fun onRecordClicked() {
        // Blocks clicks from arriving while the screen is paused, including the simulated click
        // from a countdown that finishes in the background.
        if (isDialogOpen) return

        // The tag decides the action: photo saves a draft, video starts recording, and recording
        // (the remaining case) posts the clip if it is long enough.
        val isPreviewTag = binding?.recordButton?.tag == getString(R.string.tag_photo)
        if (isPreviewTag) {
            if (cameraRecorder() != null) {
                // Draft saving runs on the IO dispatcher instead of the main
                // one, and only when a recorder exists.
                lifecycleScope.launch(Dispatchers.IO) {
                    saveCameraDraft()
                }
            }
        } else {
            val isVideoTag = binding?.recordButton?.tag == getString(R.string.tag_video)
            if (isVideoTag) {
                // When canRecord is false, nothing is changed and only a long toast is shown.
                if (canRecord()) {
                    // The output path is stored in the base class first and then read back for the
                    // recorder, so both hold the same value. Without a context the path is null.
                    val outputPath = context?.let { resolveVideoPath(it) }
                    setSelectedVideoPath(outputPath)
                    cameraRecorder()?.setOutputPath(getSelectedVideoPath())
                    binding?.recordButton?.backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.recording_tint
                            )
                        )
                    val duration = getRecordedDuration()
                    val maxDuration = getMaxRecordDuration()
                    // A fresh ProgressTimer is built from the duration already recorded and the
                    // maximum, so a later segment continues from where the previous one stopped.
                    setCountdownTimer(ProgressTimer(this, duration, maxDuration))
                    updateProgressBar()

                    // Music plays only when a sound was chosen and the last path from FileUtils
                    // exists as a file. A failed prepare shows the error text and recording goes
                    // on without music.
                    val soundId = (activity as CreatorActivity).getSoundId()
                    if (!soundId.isNullOrEmpty()) {
                        val file = activity
                            ?.let { FileUtils.getMusicPath(it) }
                            ?.let { File(it) }
                        if (file != null && file.exists()) {
                            val player = MediaPlayer()
                            mediaPlayer = player
                            try {
                                player.setDataSource(activity?.let {
                                    FileUtils.getMusicPath(
                                        it
                                    )
                                })
                                mediaPlayer?.prepare()
                                mediaPlayer?.setAudioAttributes(
                                    AudioAttributes.Builder()
                                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                        .setUsage(AudioAttributes.USAGE_MEDIA)
                                        .build()
                                )
                                mediaPlayer?.start()
                            } catch (e: IOException) {
                                Toaster.show(context, e.message)
                                e.printStackTrace()
                            }
                        }
                    }

                    // The tag changes to recording only after setup succeeds, so the next click
                    // takes the post branch. Back, close and onPause all treat this tag as an
                    // active recording.
                    binding?.recordButton?.tag = getString(R.string.tag_recording)
                    binding?.controlsGroup?.visibility = View.VISIBLE
                    setBottomBarVisible(false)
                    binding?.soundLabel?.visibility = View.INVISIBLE
                    binding?.recordingHiddenControls?.visibility = View.INVISIBLE
                    trackUploadSource("camera-upload")
                    binding?.cameraPreview?.keepScreenOn = true
                    (activity as? CreatorCallbacks)?.onRecordStarted()
                    // The timer is started last, after the UI, music and callbacks are set up.
                    getCountdownTimer()?.start()
                } else {
                    Toast.makeText(context, R.string.record_not_allowed, Toast.LENGTH_LONG).show()
                }
            } else if (isTitleLongEnough()) {
                // The clip is posted in a coroutine; a short duration label (below 6) shows a
                // toast and leaves recording state unchanged.
                lifecycleScope.launch {
                    postVideo()
                }
            } else {
                Toast.makeText(context, getString(R.string.video_too_short), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onFlipCameraClicked() {
        // Ignores flips until applySavedSelection unlocks it after the camera restarts.
        if (flipLocked) return
        flipLocked = true
        // cameraFacing lives in the BaseCreatorFragment companion, so the chosen side is shared by
        // every creator fragment. The camera is closed after the facing is applied, and flash is
        // reset because the other side may not have one.
        BaseCreatorFragment.cameraFacing =
            if (BaseCreatorFragment.cameraFacing == CameraFacing.BACK) CameraFacing.FRONT else CameraFacing.BACK
        applyCameraFacing(true)
        isFlashOn = false
        closeCamera()
    }

    /**
     * One dialog serves both the timer and the speed picker, chosen by timerMode and speedMode.
     * The bottom bar and close button are hidden until one of the dismiss paths restores them.
     */
    private fun showValueEditDialog() {
        setBottomBarVisible(false)
        binding?.closeButton?.visibility = View.GONE

        inputDialog = context?.let { Dialog(it) }
        inputDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val dialogBinding = DialogOptionBinding.inflate(LayoutInflater.from(context))
        inputDialog?.setContentView(dialogBinding.root)
        inputDialog?.setCanceledOnTouchOutside(false)

        val window: Window? = inputDialog?.window
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Replaces all window flags with FLAG_DIM_BEHIND, and the dim amount of 0 keeps the camera
        // preview fully visible behind the sheet.
        layoutParams?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window?.setGravity(Gravity.BOTTOM)
        layoutParams?.dimAmount = 0f

        // Speed index restored when the dialog is cancelled
        var selectedSpeed = -1

        window?.setBackgroundDrawable(
            context?.let { ContextCompat.getDrawable(it, R.color.dialog_background) }
        )

        dialogBinding.cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancel reapplies the speed captured when the dialog opened, undoing live changes
                // made while browsing the list. In timer mode it only restores the UI.
                applySpeedSelection(selectedSpeed)
            }
        })
        dialogBinding.confirmButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSpeedConfirmClicked(v)
            }
        })

        // Timer option listeners are attached after show() so the dialog is already visible. Each
        // option only updates timerDuration and its check marks until confirm is pressed.
        if (timerMode) {
            dialogBinding.speedList.visibility = View.GONE
            dialogBinding.titleText.text = getString(R.string.timer)
            binding?.controlsGroup?.visibility = View.INVISIBLE
            inputDialog?.show()
            dialogBinding.timerOffOption.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    applyTimerOff(dialogBinding, it)
                }
            })
            dialogBinding.timerShortOption.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    applyShortTimer(dialogBinding, it)
                }
            })
            dialogBinding.timerMediumOption.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    applyMediumTimer(dialogBinding, it)
                }
            })
            dialogBinding.timerLongOption.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    applyLongTimer(dialogBinding, it)
                }
            })
        } else {
            dialogBinding.timerOptions.visibility = View.GONE
        }

        // Each SpeedMode name becomes a label, and the adapter gets the current index so the
        // active speed is highlighted.
        if (speedMode) {
            dialogBinding.timerOptions.visibility = View.GONE
            dialogBinding.titleText.text = getString(R.string.speed)
            val values = SpeedMode.values()
            val labels = arrayOfNulls<CharSequence>(values.size)
            for (i in values.indices) {
                labels[i] = values[i].name
            }

            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            dialogBinding.speedList.layoutManager = layoutManager

            val adapter = SpeedAdapter(labels, this, filterImages, getSpeedIndex())
            dialogBinding.speedList.adapter = adapter

            binding?.controlsGroup?.visibility = View.INVISIBLE
            // Captured here so cancel can restore it. In timer mode it stays -1, which is harmless
            // because applySpeedSelection skips speed changes then.
            selectedSpeed = getSpeedIndex()
            inputDialog?.show()
        } else {
            dialogBinding.speedList.visibility = View.GONE
        }

        inputDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    setBottomBarVisible(true)
                    binding?.closeButton?.visibility = View.VISIBLE
                    inputDialog?.dismiss()
                    binding?.controlsGroup?.visibility = View.VISIBLE
                }
                // Returning true consumes every key, not just back. Back closes the dialog and
                // restores the hidden controls, and it does not undo a speed change.
                return true
            }
        })
    }

    private fun applySpeedSelection(selectedIndex: Int) {
        if (!timerMode) {
            setSpeedIndex(selectedIndex)
            val modes = SpeedMode.values()
            // max(0, …) maps an index of -1 to the first mode. For example, cancelling with no
            // earlier speed stores -1 but applies modes[0].
            applySpeed(
                modes[max(0, selectedIndex)],
                modes[max(0, selectedIndex)]
            )
        }
        setBottomBarVisible(true)
        binding?.closeButton?.visibility = View.VISIBLE
        inputDialog?.dismiss()
        binding?.controlsGroup?.visibility = View.VISIBLE
    }

    private fun onSpeedConfirmClicked(view: View?) {
        if (timerMode) {
            // A duration of 0 (timer off) cannot be confirmed. Otherwise controls stay hidden
            // while TimeDownView counts down; for example, the 9 option calls startTimer(9),
            // and the listener in onViewCreated restores the controls or starts recording when it
            // finishes.
            if (timerDuration > 0) {
                binding?.closeButton?.visibility = View.VISIBLE
                inputDialog?.dismiss()
                binding?.controlsGroup?.visibility = View.INVISIBLE
                setBottomBarVisible(false)
                val countdown = timerDuration
                binding?.timeDownView?.visibility = View.VISIBLE
                binding?.timeDownView?.bringToFront()
                binding?.timeDownView?.startTimer(countdown)
            } else {
                Toast.makeText(context, R.string.select_timer, Toast.LENGTH_SHORT).show()
            }
        } else {
            // The index set by list taps is applied again asynchronously, with the activity marked
            // busy first. A negative index skips this, and the dialog closes in both cases.
            if (getSpeedIndex() >= 0) {
                (activity as? CreatorCallbacks)?.setBusy(true)
                val speed = SpeedMode.values()[getSpeedIndex()]
                lifecycleScope.launch {
                    applySpeedAsync(speed)
                }
            }
            setBottomBarVisible(true)
            binding?.closeButton?.visibility = View.VISIBLE
            inputDialog?.dismiss()
            binding?.controlsGroup?.visibility = View.VISIBLE
        }
    }

    private fun applyTimerOff(dialogBinding: DialogOptionBinding?, view: View?) {
        dialogBinding?.timerOffCheck?.visibility = View.VISIBLE
        dialogBinding?.timerShortCheck?.visibility = View.GONE
        dialogBinding?.timerMediumCheck?.visibility = View.GONE
        dialogBinding?.timerLongCheck?.visibility = View.GONE
        timerDuration = 0
    }

    private fun applyShortTimer(dialogBinding: DialogOptionBinding?, view: View?) {
        // Each timer option sets its own duration and shows only its check mark, so exactly one
        // option looks selected: off 0, short 2, medium 4, long 9.
        timerDuration = 2
        dialogBinding?.timerShortCheck?.visibility = View.VISIBLE
        dialogBinding?.timerOffCheck?.visibility = View.GONE
        dialogBinding?.timerMediumCheck?.visibility = View.GONE
        dialogBinding?.timerLongCheck?.visibility = View.GONE
    }

    private fun applyMediumTimer(dialogBinding: DialogOptionBinding?, view: View?) {
        timerDuration = 4
        dialogBinding?.timerMediumCheck?.visibility = View.VISIBLE
        dialogBinding?.timerOffCheck?.visibility = View.GONE
        dialogBinding?.timerShortCheck?.visibility = View.GONE
        dialogBinding?.timerLongCheck?.visibility = View.GONE
    }

    private fun applyLongTimer(dialogBinding: DialogOptionBinding?, view: View?) {
        timerDuration = 9
        dialogBinding?.timerLongCheck?.visibility = View.VISIBLE
        dialogBinding?.timerOffCheck?.visibility = View.GONE
        dialogBinding?.timerShortCheck?.visibility = View.GONE
        dialogBinding?.timerMediumCheck?.visibility = View.GONE
    }

    override fun onItemSelected(view: View?, position: Int, labels: Array<CharSequence>) {
        setSpeedIndex(position)
        val modes = SpeedMode.values()
        // The index is stored even if it is out of range, but speed is only applied for valid
        // positions. It is applied twice: right away through applySpeed, then through
        // applySpeedAsync with the activity marked busy.
        if (modes.size > position) {
            val mode = modes[position]
            applySpeed(mode, mode)
            (activity as? CreatorCallbacks)?.setBusy(true)
            val speed = modes[position]
            lifecycleScope.launch {
                applySpeedAsync(speed)
            }
        }
    }

    private fun updateProgressBar() {
        binding?.recordProgress?.max = getMaxRecordDuration().toInt()
        binding?.recordProgress?.progress = getRecordedDuration().toInt()
    }

    private fun showDiscardDialog() {
        val dialog = DialogView(
            "",
            resources.getString(R.string.discard_recording),
            true,
            false,
            "CreatorCamera",
            "NA",
            "confirmation popup"
        )
        dialog.setNegativeText(resources.getString(R.string.discard_dialog_negative))
        dialog.setPositiveText(resources.getString(R.string.discard_dialog_positive))
        // Not cancelable, so the user must choose. Positive exits through closeScreen, and
        // negative only dismisses, leaving the recording running.
        dialog.setCancelable(false)
        dialog.setOnPositiveClick { onConfirmExit(dialog) }
        dialog.setOnNegativeClick { dismissDialog(dialog) }
        dialog.show(childFragmentManager, "TAG")
    }

    private fun dismissDialog(dialog: DialogView) {
        dialog.dismiss()
    }

    private fun onConfirmExit(dialog: DialogView) {
        dialog.dismiss()
        closeScreen()
    }

    private fun closeScreen() {
        // The exit depends on how the screen was opened: a "draft_data" extra goes through
        // supportFragmentManager.popBackStack(), a pending post shows the vertical post screen and clears
        // the flag, and otherwise the pending state is cleared and the activity finishes.
        if (activity?.intent?.hasExtra("draft_data") == true) {
            activity?.supportFragmentManager?.popBackStack()
        } else if (UploadSession.hasPendingPost()) {
            (activity as CreatorActivity).loadFragment(
                VerticalPostVideoFragment.newInstance("", "", hashTitle ?: "")
            )
            UploadSession.setPendingPost(false)
        } else {
            UploadSession.clearPendingPost()
            activity?.finish()
        }
        // Cleanup runs after every branch, so music, the progress timer and the countdown overlay
        // stop whichever way the screen is left.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        isGoingToUseDraft = true
        getCountdownTimer()?.cancel()
        binding?.timeDownView?.stopTimer()
    }

    private fun stopRecording() {
        // The timer is cancelled before the recorder finishes so no more progress ticks arrive,
        // then the music stops. Setting the tag back to video lets the next click start a new
        // segment.
        getCountdownTimer()?.cancel()
        cameraRecorder()?.finishCapture()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        binding?.durationText?.visibility = View.GONE
        updateProgressBar()
        binding?.recordButton?.tag = getString(R.string.tag_video)
        binding?.controlsGroup?.visibility = View.VISIBLE
        setBottomBarVisible(true)
        // Resets the stored title to the default sound label and pushes it to the live data, which
        // updates the sound label through the observer from setupFromIntent.
        UploadStore.setTitle(resources.getString(R.string.default_sound_label))
        UploadStore.titleLiveData().setValue(UploadStore.currentTitle())
        trackUploadSource("camera-upload")
        binding?.cameraPreview?.keepScreenOn = false
    }
}
