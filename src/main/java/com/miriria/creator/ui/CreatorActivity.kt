/*
 * Hosts the content-creation flow and implements CreatorListener (and its camera screens' CreatorHost and
 * CreatorCallbacks), keeping the sound id, title and
 * thumbnail of the last selected music. Construction loads the creator and common modules, and
 * attachBaseContext applies the configured language. onCreate starts tracking when needed, routes
 * the thumbnail events to open hooks, requires a login for SDK launches and seeds the music fields
 * from intent extras. onStart then picks the first fragment from the intent. For SDK launches,
 * status codes can open a deactivation dialog, whose outcome reaches subclasses through
 * onBusinessNotFound or onBusinessValid.
 */
package com.miriria.creator.ui

import android.content.Context
import android.os.Build
import android.os.Bundle

import androidx.fragment.app.Fragment

import appconfig.AppSpecificConfig

import base.AppBaseActivity
import base.FragmentUtils
import base.UiInitializer

import callbacks.CreatorHost

import com.miriria.creator.base.PermissionsFragment
import com.miriria.creator.ui.square.PostVideoFragment
import com.miriria.creator.ui.vertical.VerticalPostVideoFragment
import com.miriria.domain.entities.creator.music.MusicInfo
import com.miriria.domain.entities.feed.VideoInfo

import common.CommonModules.commonModule

import res.R

import config.ConfigModule

import content.ContentEventListener

import contenttype.ContentType

import creatordi.creatorModule


import ik.ApiErrorDialog as DeactivateDialog

import status.StatusCode as ErrorCode

import handler.CreatorAnalyticsCallback

import java.lang.ref.WeakReference

import listener.CreatorListener

import media.MediaType

import music.MusicSelection

import sdk.SdkState

import ql.ApiStatusHolder

import thumbnail.ThumbnailEvents

import startup.SdkInitializer
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import ub.b_2.c_2 as LaunchType

import util.ActivityRegistry
import util.LocaleHelper
import util.SelectedThumbnail

import vk.CreatorCallbacks

internal open class CreatorActivity : AppBaseActivity(), CreatorListener, CreatorHost, CreatorCallbacks {
    /**
     * These three fields are "" when the matching intent extra is missing. They become null when
     * onMusicSelected receives null info or null fields.
     */
    private var thumbnail: String? = null
    private var soundId: String? = null
    private var title: String? = null
    private var analyticsCallback: CreatorAnalyticsCallback? = null
    private var ready = true

    private val config = KoinJavaComponent.inject<ConfigModule>(ConfigModule::class.java, named("config_module"))

    companion object {
        // This flag is shared by every CreatorActivity instance. onCreate resets it, setNavigated
        // can set it, and onStart loads a start fragment only while it is false.
        private var navigated: Boolean = false

        fun setNavigated(isNavigated: Boolean) {
            navigated = isNavigated
        }

        // Receives the code that opened the dialog. BUSINESS_NOT_FOUND goes to onBusinessNotFound
        // and any other code, for example ACCOUNT_DEACTIVATE, goes to onBusinessValid; either way
        // 0 is then passed to setValue on the status data.
        private fun handleBusinessResult(it: Int, activity: CreatorActivity) {
            if (ErrorCode.BUSINESS_NOT_FOUND.code == it)
                activity.onBusinessNotFound()
            else
                activity.onBusinessValid()
            ApiStatusHolder.statusCode().value = 0
        }

        private fun handleSdkStatus(activity: CreatorActivity, it: Int?) {
            // Only these two codes open a dialog; null and all other codes are ignored.
            when (it) {
                ErrorCode.BUSINESS_NOT_FOUND.code -> {
                    activity.showDeactivateDialog(activity.getString(R.string.business_not_found_message), it!!)
                }

                ErrorCode.ACCOUNT_DEACTIVATE.code -> {
                    activity.showDeactivateDialog(activity.getString(R.string.account_deactivated_message), it!!)
                }

                else -> {}
            }
        }

        private fun handleResetThumbnail(activity: CreatorActivity, it: String) {
            activity.onResetThumbnail()
        }

        private fun handleThumbnailSelected(activity: CreatorActivity, it: SelectedThumbnail) {
            activity.onThumbnailSelected(it)
        }

        private fun handleThumbnailUpdated(activity: CreatorActivity, it: String) {
            activity.onThumbnailUpdated(it)
        }
    }

    init {
        // Runs during construction, after the config initializer but before attachBaseContext,
        // which is the first place config.value is read.
        loadKoinModules(creatorModule() + commonModule())
    }

    /**
     * These hooks are empty here and reached only through handleBusinessResult after a
     * deactivation dialog; subclasses override them.
     */
    protected open fun onBusinessNotFound() {
    }

    protected open fun onBusinessValid() {
    }

    override fun onContentUploaded(uuid: String?) {
    }

    override fun onStartRecording() {
        kj0.ErrorLog.log("start Recording")
    }

    override fun onRecordingStateChanged(isVideoRecording: Boolean) {
    }

    override fun onRecordingReset() {
    }

    /**
     * A null info sets all three fields to null, replacing the "" defaults set in onCreate.
     */
    override fun onMusicSelected(info: MusicInfo?) {
        this.soundId = info?.soundId
        this.title = info?.title
        this.thumbnail = info?.thumbnail
    }

    override fun onStartContentUpdate() {
        kj0.ErrorLog.log("onStartContentUpdate")
    }

    override fun onContentCreated(isRecordingStopped: Boolean, path: String?, eventListener: ContentEventListener?) {
        kj0.ErrorLog.log("onContentCreated")
    }

    override fun onContentCancelled() {
    }

    // The camera screens' calls (CreatorHost, CreatorCallbacks) reach the hooks above; busy clears isReady.
    override fun showLoader(show: Boolean) = setBusy(show)

    override fun setBusy(busy: Boolean) {
        ready = !busy
    }

    override fun onRecordingStarted() = onRecordStarted()

    override fun onRecordStarted() {
        onStartRecording()
        onRecordingStateChanged(true)
    }

    override fun onRecordingStopped() = onRecordingStateChanged(false)

    override fun onPreviewReady() = onRecordingStateChanged(false)

    override fun onGalleryVideoSelected(path: String) = onVideoSelected(path)

    override fun onVideoSelected(path: String) = onContentCreated(false, path, null)

    /** A photo taken on the square camera screen: handed to the host as created content. */
    fun onMediaSelected(isRecordingStopped: Boolean, path: String, type: MediaType) = onContentCreated(isRecordingStopped, path, null)

    private fun showDeactivateDialog(msg: String, businessState: Int) {
        // The lambda hands the code that opened this dialog back to handleBusinessResult.
        DeactivateDialog(msg) {
            handleBusinessResult(businessState, this)
        }.show(supportFragmentManager, "APIDeactivateDialog")
    }

    protected open fun onResetThumbnail() {
        kj0.ErrorLog.log("onResetThumbnail")
    }

    protected open fun onThumbnailSelected(thumbnail: SelectedThumbnail) {
        kj0.ErrorLog.log("onThumbnailSelected")
    }

    protected open fun onThumbnailUpdated(thumbnailUrl: String) {
        kj0.ErrorLog.log("onThumbnailUpdated")
    }

    private fun registerThumbnailCallbacks() {
        // Each open thumbnail hook is fed by one event. These handlers are passed to register again on
        // every onCreate where application is non-null.
        ThumbnailEvents.getResetEvent().register { handleResetThumbnail(this, it) }
        ThumbnailEvents.getSelectedEvent().register { handleThumbnailSelected(this, it) }
        ThumbnailEvents.getUpdatedEvent().register { handleThumbnailUpdated(this, it) }
    }

    /**
     * addFragment and loadFragment both target R.id.fragment_container and by default add to
     * the back stack; they differ only in which FragmentUtils call they make.
     */
    fun addFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        FragmentUtils.addFragment(
            this,
            fragment,
            R.id.fragment_container,
            addToBackStack,
        )
    }

    fun loadFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        FragmentUtils.loadFragment(
            this,
            fragment,
            R.id.fragment_container,
            addToBackStack,
        )
    }

    override fun attachBaseContext(newBase: Context?) {
        applyOverrideConfiguration(LocaleHelper.createConfiguration(config.value.getConfig().language))
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiInitializer.initialize()
        // Reset on every create, so a new instance loads its start fragment in onStart even if an
        // earlier instance set the shared flag.
        navigated = false
        application?.let { app ->
            if (!SdkState.isInitialized()) {
                SdkInitializer.initialize(WeakReference(app), false)
            }
            registerThumbnailCallbacks()
        }
        setContentView(R.layout.activity_creator)
        ActivityRegistry.register(this)
        // For an SDK launch with no logged-in user, onCreate throws at this point. Layout and
        // registry registration have already happened, but the extras and status observation below
        // never run.
        if (config.value.getConfig().launchType == LaunchType.SDK &&
            !sessionManager().value.isLoggedIn()
        ) {
            throw Throwable("You are not a logged-in user. Please login first")
        }

        // A missing extra becomes "", so getSoundId, getMusicTitle and getThumbnail return ""
        // rather than null until onMusicSelected changes them.
        soundId = intent?.extras?.getString(AppSpecificConfig.getSoundIdKey()) ?: ""
        title = intent?.extras?.getString(AppSpecificConfig.getTitleKey()) ?: ""
        thumbnail = intent?.extras?.getString(AppSpecificConfig.getThumbnailKey()) ?: ""
        // The camera screens' music label starts from the intent's sound title, else "Add music".
        MusicSelection.title = title?.takeIf { it.isNotEmpty() } ?: getString(R.string.add_music)
        AppSpecificConfig.setLabel(resources.getString(R.string.creator_label))
        observeSdkLaunch()
    }

    private fun observeSdkLaunch() {
        // Status is observed only for SDK launches, with this activity passed as owner; other
        // launch types never show the deactivation dialog.
        if (config.value.getConfig().launchType == LaunchType.SDK) {
            ApiStatusHolder.statusCode().observe(this) {
                handleSdkStatus(
                    activity = this@CreatorActivity,
                    it = it,
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.unregister(this)
        analyticsCallback = null
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground. The start fragment is loaded once, after
        // which the flag is set so later restarts keep the current screen.
        if (!navigated) {
            val msg = intent?.getStringExtra("contentType")
            // A TEXT contentType opens PostVideoFragment with blank arguments, then replaces its
            // whole arguments bundle with the intent extras.
            if (ContentType.TEXT.type == msg) {
                val extras = intent?.extras
                val postVideoFragment = PostVideoFragment.newInstance("", "", "")
                postVideoFragment.arguments = extras
                loadFragment(postVideoFragment)
            } else if (intent != null && intent.getBooleanExtra("repost_video", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val videoInfo = intent?.getParcelableExtra("video_data", VideoInfo::class.java)
                    loadFragment(VerticalPostVideoFragment.newInstance(videoInfo))
                } else {
                    @Suppress("DEPRECATION")
                    loadFragment(VerticalPostVideoFragment.newInstance(intent?.getParcelableExtra("video_data")))
                }
            } else {
                // Any other intent starts at PermissionsFragment.
                loadFragment(PermissionsFragment.newInstance())
            }
            navigated = true
        }
    }

    fun getSoundId(): String? = soundId

    fun getMusicTitle(): String? = title

    fun getThumbnail(): String? = thumbnail

    fun isReady() = ready

    fun getAnalyticsCallback() = analyticsCallback
}
