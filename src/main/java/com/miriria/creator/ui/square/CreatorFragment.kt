/*
 * Drives the camera screen for making a post: it switches between photo and video mode, records
 * video while optional music plays, captures photos, applies filters, runs a countdown before
 * capture, and imports media from the gallery. UI state lives in the record button's tag (capture,
 * record or recording), and every click handler, back press and onPause branch on it. Recording
 * starts and stops in the record button handler; a stop, or a gallery video, leads to openTrimmer,
 * while a gallery image goes to CropImageFragment. Longer work runs as job blocks on
 * lifecycleScope, and showOptionsDialog serves both the timer and the filter picker depending on
 * two flags set just before it is called.
 */
package com.miriria.creator.ui.square

import adapter.FilterAdapter
import analytics.GluedInAnalyticsCallback
import android.app.Dialog
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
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
import androidx.recyclerview.widget.RecyclerView

import base.BaseCameraFragment

import callbacks.CreatorHost
import callbacks.OptionClickListener

import camera.CreatorHomeFragment
import camera.RecordingTimer

import cameracore.CameraFacing

import com.miriria.creator.ui.AddMusicFragment
import com.miriria.creator.ui.CreatorActivity
import com.miriria.creator.ui.CropImageFragment
import com.miriria.creator.utils.TimeDownView

import config.ConfigModule as ConfigProvider

import databinding.DialogCameraOptionsBinding
import databinding.FragmentCreatorBinding

import dialog.ConfirmationDialog

import filter.FilterType

import helpers.PermissionHelper
import helpers.applyFullScreen

import java.io.File
import java.io.IOException
import java.util.ArrayList

import jobs.ApplyFilterJob
import jobs.CameraReadyJob
import jobs.CapturePhotoJob
import jobs.CreatorEventsJob
import jobs.CreatorSettingsJob
import jobs.CreatorStateJob
import jobs.StartRecordingJob
import jobs.TrimmerPrepareJob

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import listener.CameraListener

import media.MediaType

import contenttype.ContentType

import music.MusicSelection

import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

import res.R

import session.RecordingSession

import shared.SharedCreatorViewModel

import utils.FileUtils
import utils.PermissionUtils
import utils.ViewUtils

import viewmodel.CreatorViewModel

/**
 * Camera callbacks arrive through CameraListener once setCameraListener is given this instance,
 * and filter taps from FilterAdapter arrive through OptionClickListener.onOptionClick.
 */
class CreatorFragment : BaseCameraFragment(), OptionClickListener, CameraListener {
    /**
     * Resolved lazily from Koin under the "config_module" qualifier; onCreate reads its config to
     * pick an analytics callback.
     */
    val configProvider: Lazy<ConfigProvider> = KoinJavaComponent.inject(ConfigProvider::class.java, named("config_module"))
    /**
     * Set in onCreate; the config's callback, when non-null, overrides the one taken from the
     * activity.
     */
    var analyticsCallback: GluedInAnalyticsCallback? = null
    /**
     * While false, the timer and filter buttons ignore taps.
     */
    var cameraReady = false
    /**
     * Countdown length chosen in the timer dialog: 0 means off, otherwise 2, 4 or 9 seconds.
     */
    var countdownSeconds = 0
    /**
     * Rebuilt on every showOptionsDialog call; holds only the latest options dialog.
     */
    var dialog: Dialog? = null
    /**
     * True only when the launching intent carried a non-empty "hashtag_title"; openTrimmer uses it
     * to decide whether to pass the title on.
     */
    var hasHashtag = false
    var hashtagTitle: String? = null
    var binding: FragmentCreatorBinding? = null
    /**
     * Plays the chosen music during recording; it is nulled whenever the music title changes so
     * the next recording builds a fresh player.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Holds ContentType.IMAGE.value or ContentType.VIDEO.value after initArguments; it decides
     * which button the countdown clicks when it finishes.
     */
    var contentType: String? = null
    /**
     * Set by finishRecording so onPause does not click the record button again to stop a recording
     * that is already over.
     */
    var recordingStopped = false
    /**
     * Exactly one of these two flags is true when showOptionsDialog runs: countdownOptions selects
     * the timer dialog, pickingOptions the filter list.
     */
    var countdownOptions = false
    var pickingOptions = false
    /**
     * Tells the picker result whether a video (trimmer) or an image (crop) was requested.
     */
    var pickFromGallery = false
    val viewModel: CreatorViewModel by inject()
    val sharedViewModel: SharedCreatorViewModel by inject()
    /**
     * Preview drawables handed to FilterAdapter; each position pairs with the FilterType of the
     * same index, so their order must match FilterType.values().
     */
    val optionIds = ArrayList(
        listOf(
            R.drawable.filter_preview_0, R.drawable.filter_preview_1, R.drawable.filter_preview_2,
            R.drawable.filter_preview_3, R.drawable.filter_preview_4, R.drawable.filter_preview_5,
            R.drawable.filter_preview_6, R.drawable.filter_preview_7, R.drawable.filter_preview_8,
            R.drawable.filter_preview_9, R.drawable.filter_preview_10, R.drawable.filter_preview_11,
            R.drawable.filter_preview_12, R.drawable.filter_preview_13
        )
    )
    /**
     * Registered as a field initializer so it exists before the fragment starts, as the activity
     * result API needs; a null Uri (picker dismissed) does nothing.
     */
    val pickLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri != null) {
            // Video picks are converted to a file path, marked as a gallery upload, sent to the
            // trimmer and reported to the host; image picks go to cropping as a Uri string.
            if (pickFromGallery) {
                uploadSource = "gallery-upload"
                activity?.let { activity ->
                    FileUtils.getPathFromUri(uri, activity).toString().also { videoPath ->
                        openTrimmer(videoPath)
                        (activity as? CreatorHost)?.onGalleryVideoSelected(videoPath)
                    }
                }
            } else {
                (activity as? CreatorActivity)?.loadFragment(CropImageFragment.newInstance(uri.toString(), hashtagTitle ?: ""))
            }
        }
    }

    /**
     * Called from onViewCreated because the observer below needs viewLifecycleOwner, which exists
     * only once the view has been created.
     */
    fun initArguments() {
        // A missing or empty title clears hasHashtag; otherwise the title is read again from the
        // extras with "" as default, so hashtagTitle is non-null whenever hasHashtag is true.
        activity?.intent?.getStringExtra("hashtag_title").let { title ->
            if (title.isNullOrEmpty()) {
                hasHashtag = false
            } else {
                activity?.intent?.extras?.let { extras ->
                    hashtagTitle = extras.getString("hashtag_title", "")
                    hasHashtag = true
                }
            }
        }

        // Each job receives this fragment and runs on lifecycleScope, so it is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch(block = CreatorStateJob(this, null))
        lifecycleScope.launch(block = CreatorEventsJob(this, null))
        lifecycleScope.launch(block = CreatorSettingsJob(this, null))

        // contentType is replaced from the "contentType" argument only when it already holds a
        // non-empty value, such as the one set by newInstance.
        arguments.let { args ->
            if (contentType.isNullOrEmpty().not()) args?.getString("contentType", "")?.takeIf { it.isNotEmpty() }?.let {
                contentType = it
            }
        }

        // Any value other than the image value, including null or an empty string, opens in video
        // mode.
        if (contentType == ContentType.IMAGE.value) {
            showImageMode()
        } else {
            showVideoMode()
        }
        // A new title drops the current player, so the next recording start builds one from the
        // music path again instead of restarting the old track.
        MusicSelection.titleLiveData.observe(viewLifecycleOwner) { title: String ->
            mediaPlayer?.release()
            mediaPlayer = null
            binding?.musicTitle?.text = title
        }
    }

    /**
     * Photo mode hides the record button and progress bar and shows the capture button; the tag
     * becomes tag_capture, so record-button checks for tag_record or tag_recording fail.
     */
    fun showImageMode() {
        binding?.photoIndicator?.visibility = VISIBLE
        binding?.photoTab?.alpha = 1f

        binding?.videoIndicator?.visibility = GONE
        binding?.videoTab?.alpha = 0.5f
        binding?.recordButton?.tag = getString(R.string.tag_capture)
        binding?.musicTitle?.visibility = GONE
        binding?.captureButton?.visibility = VISIBLE
        binding?.recordProgress?.visibility = GONE
        binding?.recordButton?.visibility = GONE
        // The torch is turned off before the toggle is unchecked, so a lit torch does not stay on
        // with the toggle shown off.
        binding?.flashToggle?.takeIf { it.isChecked }?.let { cameraController?.turnOffTorch() }
        binding?.flashToggle?.isChecked = false
        contentType = ContentType.IMAGE.value
    }

    /**
     * Video mode puts the tag back to tag_record, which the record, flash and gallery handlers
     * treat as the idle state; unlike photo mode it does not turn off the torch.
     */
    fun showVideoMode() {
        binding?.videoIndicator?.visibility = VISIBLE
        binding?.videoTab?.alpha = 1f
        binding?.photoIndicator?.visibility = GONE
        binding?.photoTab?.alpha = 0.5f
        binding?.recordButton?.tag = getString(R.string.tag_record)
        binding?.musicTitle?.visibility = VISIBLE
        binding?.flashToggle?.isChecked = false
        contentType = ContentType.VIDEO.value
        binding?.captureButton?.visibility = GONE
        binding?.recordProgress?.visibility = VISIBLE
        binding?.recordButton?.visibility = VISIBLE
    }

    /**
     * Reports the media selection to CreatorActivity as an image with the given event value, then
     * closes the activity; it casts the activity directly, so it assumes a CreatorActivity host.
     */
    fun finishWithResult(eventValue: String) {
        (activity as CreatorActivity).onMediaSelected(true, eventValue, MediaType.IMAGE)
        activity?.finish()
    }

    /**
     * Tapping a filter previews it with applyFilter at once, shows the host loader and launches
     * ApplyFilterJob for the chosen type.
     */
    override fun onOptionClick(view: View?, index: Int, options: Array<out CharSequence>?) {
        selectedFilterIndex = index
        val values = FilterType.values()
        // An index past the end of FilterType.values() is ignored, but selectedFilterIndex has
        // already been updated.
        if (values.size > index) {
            val type = values[index]
            applyFilter(type, type)
            (activity as? CreatorHost)?.showLoader(true)
            lifecycleScope.launch(block = ApplyFilterJob(this@CreatorFragment, values[index], null))
        }
    }

    /**
     * Sets both max and progress to maxDuration / tickInterval, so the bar is full when idle; for
     * example 60000 and 100 give 600 steps, each tick standing for one interval.
     */
    fun updateProgress() {
        (maxDuration / tickInterval).toInt().also { progress ->
            binding?.recordProgress?.max = progress
            binding?.recordProgress?.progress = progress
        }
    }

    /**
     * Not cancelable, so the user must choose; only the positive button leads on to
     * finishRecording.
     */
    fun showDiscardDialog() {
        ConfirmationDialog("", resources.getString(R.string.discard_recording_message), true, false, "CreatorCamera", "NA", "confirmation popup").apply {
            setNegativeText(this@CreatorFragment.resources.getString(R.string.cancel))
            setPositiveText(this@CreatorFragment.resources.getString(R.string.discard))
            isCancelable = false
            setOnPositiveClick { this.dismiss(); finishRecording() }
            setOnNegativeClick { this.dismiss() }
            show(this@CreatorFragment.childFragmentManager, "TAG")
        }
    }

    /**
     * Leaving the screen either moves on to PostVideoFragment when RecordingSession has a pending
     * post (clearing that flag) or clears the session and closes the activity.
     */
    fun finishRecording() {
        RecordingSession.hasPendingPost.let { shouldPost ->
            if (shouldPost) {
                (activity as CreatorActivity).loadFragment(PostVideoFragment.newInstance("", "", hashtagTitle ?: ""))
                RecordingSession.hasPendingPost = false
            } else {
                RecordingSession.clear()
                activity?.finish()
            }
        }
        // This cleanup runs in both branches: music stops, the timer and countdown stop, and
        // recordingStopped keeps onPause from clicking the record button.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        recordingStopped = true
        recordingTimer?.cancel()
        binding?.countdownView?.stopTimer()
    }

    /**
     * Starts TrimmerPrepareJob and then replaces this screen with TrimmingFragment, passing the
     * video path, trimmingExtras and the hashtag title, or "" when there is no hashtag.
     */
    fun openTrimmer(videoPath: String) {
        lifecycleScope.launch(block = TrimmerPrepareJob(this@CreatorFragment, null))
        if (hasHashtag) {
            hashtagTitle?.let { title ->
                (activity as CreatorActivity).loadFragment(
                    TrimmingFragment.newInstance(videoPath, trimmingExtras, title)
                )
            }
        } else {
            (activity as CreatorActivity).loadFragment(
                TrimmingFragment.newInstance(videoPath, trimmingExtras, "")
            )
        }
    }

    /**
     * Readiness work is done in CameraReadyJob rather than on the calling thread's stack.
     */
    override fun onCameraReady() {
        lifecycleScope.launch(block = CameraReadyJob(this, null))
    }

    /**
     * Builds a bottom-anchored, full-width dialog; countdownOptions and pickingOptions, set by the
     * caller, pick which half of the layout shows and what cancel and done do.
     */
    fun showOptionsDialog() {
        dialog = context?.let { Dialog(it) }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogBinding = DialogCameraOptionsBinding.inflate(LayoutInflater.from(context))
        dialog?.setContentView(dialogBinding.root)
        dialog?.setCanceledOnTouchOutside(false)
        val window = dialog?.window
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // With dimAmount set to 0, the dim flag darkens nothing; the dialog's own background
        // drawable provides the shading.
        layoutParams?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window?.setGravity(Gravity.BOTTOM)
        layoutParams?.dimAmount = 0.0f
        window?.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent_40))
        // Cancel undoes the pending choice: the timer goes back to off, or the filter selection
        // resets to -1 and the first FilterType is applied.
        dialogBinding.cancelButton.setOnClickListener { v: View? ->
            if (countdownOptions) {
                countdownSeconds = 0
            } else {
                selectedFilterIndex = -1
                applyFilter(FilterType.values()[0], FilterType.values()[0])
            }
            dialog?.dismiss()
            binding?.controlsLayout?.visibility = VISIBLE
        }
        dialogBinding.doneButton.setOnClickListener { v: View? ->
            if (countdownOptions) {
                // A countdown only starts when a length was picked; with 0 the dialog stays open
                // and a toast asks for a timer.
                if (countdownSeconds > 0) {
                    dialog?.dismiss()
                    binding?.controlsLayout?.visibility = INVISIBLE
                    binding?.optionsLayout?.visibility = INVISIBLE
                    // When the countdown finishes, its listener in onViewCreated clicks the
                    // capture or record button depending on contentType. Its timer, dropped by a stop on
                    // pause, is made again first.
                    binding?.countdownView?.apply {
                        visibility = VISIBLE
                        bringToFront()
                        initView()
                        startTimer(countdownSeconds)
                    }
                } else {
                    Toast.makeText(context, R.string.select_timer, Toast.LENGTH_SHORT).show()
                }
            } else {
                // The filter was already previewed in onOptionClick; done launches ApplyFilterJob
                // for it, and with no selection (-1) only dismisses.
                if (selectedFilterIndex >= 0) {
                    (activity as? CreatorHost)?.showLoader(true)
                    val languageType = FilterType.values()[selectedFilterIndex]
                    lifecycleScope.launch(block = ApplyFilterJob(this@CreatorFragment, languageType, null))
                }
                dialog?.dismiss()
                binding?.controlsLayout?.visibility = VISIBLE
            }
        }
        if (countdownOptions) {
            dialogBinding.filterList.visibility = GONE
            dialogBinding.dialogTitle.text = getString(R.string.timer)
            binding?.controlsLayout?.visibility = INVISIBLE
            dialog?.show()

            // Shows the check mark of the selected countdown option only.
            fun updateCountdownOptions(seconds: Int) {
                // Exactly one of the four marks is visible for 0, 2, 4 or 9; any other value hides
                // them all.
                if (seconds == 0) dialogBinding.timerCheckOff.visibility = VISIBLE else dialogBinding.timerCheckOff.visibility = GONE
                if (seconds == 2) dialogBinding.timerCheck2.visibility = VISIBLE else dialogBinding.timerCheck2.visibility = GONE
                if (seconds == 4) dialogBinding.timerCheck4.visibility = VISIBLE else dialogBinding.timerCheck4.visibility = GONE
                if (seconds == 9) dialogBinding.timerCheck9.visibility = VISIBLE else dialogBinding.timerCheck9.visibility = GONE
            }
            updateCountdownOptions(countdownSeconds)
            // Each option updates countdownSeconds at once, so cancel must reset it to 0 to
            // discard the choice.
            dialogBinding.timerOptionOff.setOnClickListener { countdownSeconds = 0; updateCountdownOptions(0) }
            dialogBinding.timerOption2.setOnClickListener { countdownSeconds = 2; updateCountdownOptions(2) }
            dialogBinding.timerOption4.setOnClickListener { countdownSeconds = 4; updateCountdownOptions(4) }
            dialogBinding.timerOption9.setOnClickListener { countdownSeconds = 9; updateCountdownOptions(9) }
        } else {
            dialogBinding.timerLayout.visibility = GONE
        }
        // Filter names come from FilterType.values() in order, so list positions match indices in
        // FilterType and optionIds.
        if (pickingOptions) {
            dialogBinding.timerLayout.visibility = GONE
            dialogBinding.dialogTitle.text = getString(R.string.filters)
            val values = FilterType.values()
            val labels = arrayOfNulls<CharSequence>(values.size)
            for (i in values.indices) {
                labels[i] = values[i].name
            }
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            dialogBinding.filterList.layoutManager = layoutManager
            // The adapter gets this fragment as its listener and the current selectedFilterIndex,
            // so taps come back through onOptionClick.
            val adapter = FilterAdapter(labels, this@CreatorFragment, optionIds, selectedFilterIndex)
            dialogBinding.filterList.adapter = adapter
            binding?.controlsLayout?.visibility = INVISIBLE
            dialog?.show()
        } else {
            dialogBinding.filterList.visibility = GONE
        }
        // Returning true consumes every key while the dialog is open; only back does anything,
        // closing the dialog and restoring the controls.
        dialog?.setOnKeyListener { _, keyCode: Int, _: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog?.dismiss()
                binding?.controlsLayout?.visibility = VISIBLE
            }
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle; during a recording back asks for confirmation,
        // otherwise it leaves through finishRecording.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding?.recordButton?.tag == getString(R.string.tag_recording)) {
                    showDiscardDialog()
                } else {
                    finishRecording()
                }
            }
        })
        (requireActivity() as CreatorActivity).getAnalyticsCallback()?.let { analyticsCallback = it }
        // Runs after the activity's callback is read, so a non-null callback from config takes
        // precedence.
        configProvider.value.config.miriRiaAnalyticsCallback?.let { analyticsCallback = it }
        PermissionHelper.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCreatorBinding.inflate(inflater, container, false)
        // Full-screen mode is applied here and again in onResume, after the system may have reset
        // it.
        context?.let {
            it.applyFullScreen()
        }
        return binding?.root
    }

    /**
     * Drops view, dialog, player and state references once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding?.unbind()
        binding = null
        dialog = null
        mediaPlayer?.release()
        mediaPlayer = null
        hashtagTitle = null
        analyticsCallback = null
        contentType = null
    }

    /**
     * A recording still running when the screen pauses is stopped through the record button's
     * click handler, which also sends the file to the trimmer, before the camera is closed.
     */
    override fun onPause() {
        if (binding?.recordButton?.tag == getString(R.string.tag_recording) && !recordingStopped) {
            binding?.recordButton?.performClick()
        }
        binding?.cameraPreview?.keepScreenOn = false
        closeCamera()
        binding?.countdownView?.stopTimer()
        super.onPause()
    }

    /**
     * Refills the progress bar, shows the current music title and restarts the preview that
     * onPause closed.
     */
    override fun onResume() {
        updateProgress()
        binding?.musicTitle?.text = MusicSelection.title
        startPreview(binding?.cameraPreview)
        context?.let { it.applyFullScreen() }
        super.onResume()
    }

    /**
     * The listener is set before initCamera so camera callbacks reach this fragment; initArguments
     * then sets photo or video mode.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCameraListener(this@CreatorFragment)
        initCamera()
        initArguments()
        // The timer dialog opens only once the camera is ready and is put into countdown mode
        // first.
        binding?.timerButton?.setOnClickListener {
            if (cameraReady) {
                countdownOptions = true
                pickingOptions = false
                showOptionsDialog()
            }
        }
        binding?.countdownView?.setOnTimeDownListener(object : TimeDownView.OnTimeDownListener {
            override fun onTick(second: Int) = Unit
            // The countdown view is hidden and reset before the click, so a later countdown starts
            // from scratch.
            override fun onFinish(second: Int) {
                binding?.countdownView?.visibility = GONE
                binding?.countdownView?.initView()
                if (contentType == ContentType.IMAGE.value) {
                    binding?.captureButton?.performClick()
                } else {
                    binding?.recordButton?.performClick()
                }
            }
            override fun onStart(second: Int) = Unit
        })
        // With no camera controller the tap does nothing; otherwise the button is disabled to
        // block repeated captures and CapturePhotoJob runs on the IO dispatcher.
        binding?.captureButton?.setOnClickListener {
            cameraController?.let {
                binding?.captureButton?.isClickable = false
                binding?.captureButton?.isEnabled = false
                lifecycleScope.launch(Dispatchers.IO, block = CapturePhotoJob(this@CreatorFragment, null))
            }
        }

        // The record button's tag holds the current capture state.
        binding?.recordButton?.setOnClickListener {
            // With tag_record a recording starts; any other tag, tag_recording in normal use,
            // stops it.
            if (binding?.recordButton?.tag == getString(R.string.tag_record)) {
                // When canRecord is false, only a toast is shown and the state stays tag_record.
                if (canRecord()) {
                    // A new timer is made per recording from maxDuration and tickInterval, and the
                    // bar is refilled before it starts.
                    recordingTimer = RecordingTimer(this@CreatorFragment, maxDuration, tickInterval)
                    recordingTimer?.start()
                    updateProgress()
                    binding?.recordButton?.let { ViewUtils.markRecording(it) }
                    lifecycleScope.launch(block = StartRecordingJob(this@CreatorFragment, null))
                    // A fresh output path is created for each recording; the stop branch hands
                    // this same path to the trimmer.
                    outputPath = createOutputPath(requireContext())
                    cameraController?.startRecording(outputPath)
                    // Music plays only when the label differs from the add_music text, meaning a
                    // track was chosen.
                    if (binding?.musicTitle?.text.toString() != resources.getString(R.string.add_music)) {
                        // A player is built only when the music file exists; otherwise mediaPlayer
                        // stays null and the start call below does nothing.
                        if (mediaPlayer == null) {
                            val file = activity?.let { FileUtils.getMusicPath(it) }?.let { File(it) }
                            if (file != null && file.exists()) {
                                mediaPlayer = MediaPlayer()
                                try {
                                    mediaPlayer?.setDataSource(activity?.let { FileUtils.getMusicPath(it) })
                                    mediaPlayer?.prepare()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                            mediaPlayer?.start()
                        } else {
                            mediaPlayer?.start()
                        }
                    }
                    // Switching the tag to tag_recording is what makes back, close and onPause
                    // treat the screen as recording.
                    binding?.recordButton?.tag = getString(R.string.tag_recording)
                    binding?.controlsLayout?.visibility = VISIBLE
                    binding?.optionsLayout?.visibility = INVISIBLE
                    binding?.musicTitle?.visibility = INVISIBLE
                    binding?.bottomBar?.visibility = INVISIBLE
                    uploadSource = "camera-upload"
                    binding?.cameraPreview?.keepScreenOn = true
                    (activity as? CreatorHost)?.onRecordingStarted()
                    (parentFragment as? CreatorHomeFragment)?.setPagingEnabled(false)
                } else {
                    Toast.makeText(context, R.string.camera_not_ready, Toast.LENGTH_LONG).show()
                }
            } else {
                // Stopping restores the idle UI and resets the music label to add_music, so the
                // next recording runs without music unless a track is chosen again.
                cameraController?.stopRecording()
                recordingTimer?.cancel()
                mediaPlayer?.stop()
                binding?.timerText?.text = ""
                updateProgress()
                binding?.recordButton?.tag = getString(R.string.tag_record)
                binding?.controlsLayout?.visibility = VISIBLE
                binding?.optionsLayout?.visibility = VISIBLE
                binding?.musicTitle?.visibility = VISIBLE
                MusicSelection.title = resources.getString(R.string.add_music)
                MusicSelection.titleLiveData.setValue(MusicSelection.title)
                binding?.bottomBar?.visibility = VISIBLE
                uploadSource = "camera-upload"
                // Without an output path the trimmer is not opened, but the rest of the stop still
                // runs.
                outputPath?.let { openTrimmer(it) }
                (parentFragment as? CreatorHomeFragment)?.setPagingEnabled(true)
                binding?.cameraPreview?.keepScreenOn = false
                (activity as? CreatorHost)?.onRecordingStopped()
            }
        }

        // The torch is only changed while the tag is tag_record; with no flash the toggle is
        // unchecked again.
        binding?.flashToggle?.setOnClickListener {
            if (cameraController?.hasFlash() == true) {
                if (binding?.recordButton?.tag == getString(R.string.tag_record)) {
                    if (binding?.flashToggle?.isChecked == true) cameraController?.toggleTorch()
                    else cameraController?.turnOffTorch()
                }
            } else {
                binding?.flashToggle?.isChecked = false
            }
        }

        // The camera is closed before cameraFacing, a static field on BaseCameraFragment, is
        // flipped, and then reopened.
        binding?.switchCameraButton?.setOnClickListener {
            closeCamera()
            BaseCameraFragment.cameraFacing =
                if (BaseCameraFragment.cameraFacing == CameraFacing.BACK) CameraFacing.FRONT else CameraFacing.BACK
            openCamera(true)
            // After the switch the flash toggle is unchecked, turning the torch off first if it
            // was checked.
            binding?.flashToggle?.takeIf { it.isChecked }?.let { cameraController?.turnOffTorch() }
            binding?.flashToggle?.isChecked = false
        }

        // Like the timer button, the filter picker opens only once the camera is ready, in filter
        // mode.
        binding?.filterButton?.setOnClickListener {
            if (cameraReady) {
                pickingOptions = true
                countdownOptions = false
                showOptionsDialog()
            }
        }

        // Storage permission is requested first; if it is denied, the app settings screen opens
        // instead.
        binding?.galleryButton?.setOnClickListener {
            PermissionHelper.requestStorage(requireContext()) { granted ->
                if (granted) {
                    // In idle video mode (tag_record) only videos can be picked; in any other
                    // state, photo mode included, only images.
                    if (binding?.recordButton?.tag == getString(R.string.tag_record)) {
                        pickFromGallery = true
                        pickLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
                    } else {
                        pickFromGallery = false
                        pickLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    }
                } else {
                    PermissionUtils.openAppSettings(this@CreatorFragment)
                }
            }
        }

        // AddMusicFragment is added, not replaced, so this fragment stays in the back stack below
        // it.
        binding?.musicTitle?.setOnClickListener {
            (activity as CreatorActivity).addFragment(AddMusicFragment.newInstance())
        }

        // The close button shares the back logic: confirm during a recording, otherwise leave
        // through finishRecording.
        binding?.closeButton?.setOnClickListener {
            if (binding?.recordButton?.tag == getString(R.string.tag_recording)) {
                showDiscardDialog()
            } else {
                finishRecording()
            }
        }

        binding?.videoTab?.setOnClickListener {
            showVideoMode()
        }

        binding?.photoTab?.setOnClickListener {
            showImageMode()
        }
    }

    companion object {
        /**
         * The value is stored on the instance, not in arguments; initArguments reads it to choose
         * photo or video mode, with video as the default.
         */
        fun newInstance(contentType: String = ContentType.VIDEO.value) = CreatorFragment().apply {
            this.contentType = contentType
        }
    }
}
