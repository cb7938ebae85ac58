/*
 * Wraps the Google Cast framework for one app. At construction it asynchronously gets the shared
 * CastContext on the main thread, then attaches a cast state listener and a session listener.
 * Those listeners forward events to a weakly held CastManagerStateListener. When a session starts
 * or resumes connected, the manager keeps that session, creates a CastPlayer for it and registers
 * a CastPlayerChannel on the custom namespace. Outgoing CastMessages become JSON through Moshi and
 * go through that channel, and each reply is routed by message name either to the listener or to
 * the CastPlayer. The initialization outcome is stored, reported when a listener registers, and
 * reported to a registered listener when it arrives.
 */
package com.ixletor.vstb7.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.cast.internal.CastPlayerChannel
import com.ixletor.vstb7.cast.model.CastMessage
import com.ixletor.vstb7.cast.model.MessageName
import com.ixletor.vstb7.cast.model.MessageName.AD_BREAKS
import com.ixletor.vstb7.cast.model.MessageName.AD_BREAK_END
import com.ixletor.vstb7.cast.model.MessageName.AD_BREAK_START
import com.ixletor.vstb7.cast.model.MessageName.AD_CUE_POINTS
import com.ixletor.vstb7.cast.model.MessageName.AD_END
import com.ixletor.vstb7.cast.model.MessageName.AD_ERROR
import com.ixletor.vstb7.cast.model.MessageName.AD_PROGRESS_UPDATE
import com.ixletor.vstb7.cast.model.MessageName.AD_START
import com.ixletor.vstb7.cast.model.MessageName.CUSTOM
import com.ixletor.vstb7.cast.model.MessageName.DEVICE_REGISTRATION
import com.ixletor.vstb7.cast.model.MessageName.PLAYBACK_AUTHORISATION
import com.ixletor.vstb7.cast.model.MessageName.USER_CONTEXT
import com.ixletor.vstb7.cast.model.MessageOrigin
import com.ixletor.vstb7.cast.model.MessageType
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.error.ErrorUtils
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.platform.DisplayResolution
import com.ixletor.vstb7.platform.PlatformClient
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

/**
 * Used as the manager's default logger; the CastPlayer always receives this logger, even when a
 * different one is passed to the constructor.
 */
val defaultCastLogger = FoundationFactory.defaultPlatformFactory().loggerWith { tag("CastManager") }

/**
 * One namespace is used to register receive callbacks, to remove them when a session ends, and as
 * the default for outgoing messages, so those three uses stay in step.
 */
private const val QUICK_PLAY_CAST_CHANNEL_NAME: String = "urn:x-cast:com.ixletor.platform.player.cast"

/**
 * The CastManager class provides access to the Cast API.
 *
 *
 * @property appContext the application Context
 * @property logger the logger (optional, a default logger is used by default)
 *
 */
class CastManager(
    private val appContext: Context,
    private val logger: Logger = defaultCastLogger
) {

    /**
     * Stays null until the asynchronous initialization succeeds; the lazy castOptions getter
     * forces it with !!, so reading castOptions earlier throws.
     */
    var castContext: CastContext? = null
    /**
     * Created once a session is connected and disposed and cleared only when an ended session
     * reports itself disconnected.
     */
    var castPlayer: CastPlayer? = null

    /**
     * Filled in only by the initialization success handler; dispose uses it to detach the session
     * listener and end the session.
     */
    private var sessionManager: SessionManager? = null
    /**
     * Keeps the first connected session; a later session does not replace it until this one ends
     * disconnected.
     */
    private var currentCastSession: CastSession? = null
    /**
     * A weak reference, so the manager never keeps the listener alive; the caller must hold its
     * own strong reference or events silently stop.
     */
    private var managerStateListener: WeakReference<CastManagerStateListener>? = null
    /**
     * Set by either failure path in init and read only when a listener registers.
     */
    private var initializationError: Error? = null

    // Coroutines
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val initExecutor = Executors.newSingleThreadExecutor()

    /**
     * A single channel instance serves every session, both as the receive callback and as the
     * sender for outgoing messages.
     */
    private val messageChannel = CastPlayerChannel()

    /**
     * Any state other than NO_DEVICES_AVAILABLE counts as a device being present, so the listener
     * hears onCastDeviceAvailable again on each such transition, for example NOT_CONNECTED, then
     * CONNECTING, then CONNECTED.
     */
    private val castStateListener: CastStateListener = CastStateListener { castState ->
        if (castState != CastState.NO_DEVICES_AVAILABLE) {
            managerStateListener?.get()?.onCastDeviceAvailable()
        }
    }

    // region SessionManagerListener implementation

    private val sessionManagerListener: SessionManagerListener<CastSession> =
        object : SessionManagerListener<CastSession> {
            override fun onSessionStarting(session: CastSession) {
                logger.debug { "Cast session is attempting to start" }
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                logger.debug { "Cast session has been successfully started (session ID: $sessionId)" }
                // A fresh start passes isResumed=false and wasSuspended=false, so the listener
                // hears onSessionStarted and the message callbacks are registered.
                maybeCreatePlayerAndRelatedPlaybackContext(session, false, false)
            }

            override fun onSessionStartFailed(session: CastSession, errorCode: Int) {
                logger.debug { "Cast session failed to start (error: $errorCode)" }
                // The framework's integer code becomes the error code, so the listener can tell
                // failure causes apart.
                val error = Error.create(errorCode, "Cast session failed to start")
                managerStateListener?.get()?.onSessionStartError(error)
            }

            override fun onSessionEnding(session: CastSession) {
                logger.debug { "Cast session is ending" }
            }

            override fun onSessionEnded(session: CastSession, error: Int) {
                logger.debug { "Cast session ended with error: $error" }
                // The session and player are dropped only when the session is really disconnected;
                // an ended session that is not yet disconnected keeps both.
                if (session.isDisconnected) {
                    currentCastSession = null
                    castPlayer?.dispose()
                    castPlayer = null
                }
                // Callbacks are removed whether or not the session is disconnected, so a later
                // start must register them again.
                session.removeMessageReceivedCallbacks(QUICK_PLAY_CAST_CHANNEL_NAME)
                val endError = Error.create(error, "Cast session ended with error")
                managerStateListener?.get()?.onSessionEnded(endError)
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                logger.debug { "Cast session is attempting to resume (session ID: $sessionId)" }
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                logger.debug { "Cast session has been successfully resumed" }
                // After a suspension, wasSuspended=true skips re-registering the message
                // callbacks, and the listener hears onSessionResumed instead of onSessionStarted.
                maybeCreatePlayerAndRelatedPlaybackContext(session, true, wasSuspended)
            }

            override fun onSessionResumeFailed(session: CastSession, errorCode: Int) {
                logger.debug { "Cast session failed to resume (error: $errorCode)" }
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                logger.debug { "Cast session has been suspended (reason: $reason)" }
                // Suspension only notifies the listener; the session, the player and the callbacks
                // are all kept.
                managerStateListener?.get()?.onSessionSuspended()
            }
        }

    // endregion

    val castOptions: CastOptions by lazy { castContext!!.castOptions }


    init {
        // Initialise the Chromecast framework in a coroutine; this should be called on the Main Thread
        this.coroutineScope.launch(Dispatchers.Main.immediate) {
            try {
                CastContext.getSharedInstance(
                    appContext,
                    initExecutor
                )
                    // add a success handler
                    .addOnSuccessListener { context ->
                        //Chromecast is initialized
                        requireNotNull(context)
                        logger.trace { "CastManager initialization succeeded" }
                        castContext = context
                        // add a cast state listener
                        castContext?.addCastStateListener(castStateListener)
                        // add a session manager listener
                        sessionManager = castContext?.sessionManager
                        sessionManager?.addSessionManagerListener(
                            sessionManagerListener,
                            CastSession::class.java
                        )
                        managerStateListener?.get()?.onCastManagerInitializationSuccess()
                    }
                    // add a failure handler
                    .addOnFailureListener { exception ->
                        //Chromecast is not initialized
                        logger.trace { "CastManager initialization failed because of $exception" }
                        val error = castError(exception)
                        initializationError = error
                        managerStateListener?.get()?.onCastManagerInitializationFailure(error)
                    }
            } catch (e: Exception) {
                // Catches exceptions thrown synchronously by getSharedInstance; asynchronous
                // failures arrive through the failure listener above instead.
                val error = castError(e)
                initializationError = error
                managerStateListener?.get()?.onCastManagerInitializationFailure(error)
            }
        }
    }

    /**
     * Wraps any initialization exception into the SDK's Error type under one fixed code and
     * message, keeping the cause.
     */
    private fun castError(exception: Exception): Error {
        return ErrorUtils.Error(
            4194824,
            "CastManager initialization failed",
            exception
        )
    }

    /**
     * Notifies the listener before checking connection state, so a listener can hear started or
     * resumed for a session that is not connected; a null castDevice skips the notification.
     */
    private fun maybeCreatePlayerAndRelatedPlaybackContext(
        castSession: CastSession,
        isResumed: Boolean, wasSuspended: Boolean
    ) {
        val device = castSession.castDevice
        if (device != null) {
            if (isResumed) {
                managerStateListener?.get()?.onSessionResumed(device.deviceId)
            } else {
                managerStateListener?.get()?.onSessionStarted(device.deviceId)
            }
        }

        if (castSession.isConnected) {
            if (currentCastSession == null) {
                currentCastSession = castSession
            }
            if (castPlayer == null) {
                // The player is built on currentCastSession rather than on the session argument,
                // so it follows the session kept earlier.
                castPlayer = CastPlayer(currentCastSession!!, defaultCastLogger)
            }

            //Register the Message (logical) channel for Quick Play
            if (!wasSuspended) {
                castSession.setMessageReceivedCallbacks(
                    QUICK_PLAY_CAST_CHANNEL_NAME,
                    messageChannel
                )
            }
        }
    }

    /**
     * Sends only while a session is held; otherwise the message is dropped with no callback. A new
     * Moshi instance and adapter are built on every call, and the adapter is reused in the reply
     * callback.
     */
    private fun sendMessageInner(
        message: CastMessage,
        namespace: String = QUICK_PLAY_CAST_CHANNEL_NAME,
        messageName: MessageName = CUSTOM
    ) {
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(CastMessage::class.java)
        val jsonMessage = adapter.toJson(message)
        currentCastSession?.let {
            messageChannel.sendMessage(coroutineScope, it, jsonMessage, messageName, namespace) { name, result ->
                when (result) {
                    is Result.Failure -> {
                        // Registration, authorisation and custom failures go to the listener.
                        // Every other name passes the raw failure value to the player.
                        when (name) {
                            DEVICE_REGISTRATION -> {
                                managerStateListener?.get()
                                    ?.onDeviceRegistrationError(result.value as Error)
                                return@sendMessage
                            }

                            PLAYBACK_AUTHORISATION -> {
                                managerStateListener?.get()
                                    ?.onPlaybackAuthorisationError(result.value as Error)
                                return@sendMessage
                            }

                            CUSTOM -> {
                                managerStateListener?.get()?.onCustomError(result.value as Error)
                                return@sendMessage
                            }

                            else -> {
                                castPlayer?.handleReceiverMessagesForPlayback(
                                    name,
                                    result.value
                                )
                                return@sendMessage
                            }
                        }
                    }

                    is Result.Success -> {
                        // Success replies for registration and authorisation become listener
                        // events. Ad events are parsed further, and all other names, such as
                        // USER_CONTEXT and CUSTOM, are ignored.
                        when (name) {
                            DEVICE_REGISTRATION -> {
                                managerStateListener?.get()?.onDeviceRegistered()
                            }

                            PLAYBACK_AUTHORISATION -> {
                                managerStateListener?.get()?.onPlaybackAuthorised()
                            }

                            AD_CUE_POINTS,
                            AD_BREAKS,
                            AD_BREAK_START,
                            AD_START,
                            AD_PROGRESS_UPDATE,
                            AD_END,
                            AD_BREAK_END,
                            AD_ERROR -> {
                                // The reply payload is expected to be a JSON CastMessage string;
                                // only its inner message reaches the player, and a null parse
                                // result passes null.
                                val castMessage = adapter.fromJson(result.value as String)
                                castPlayer?.handleReceiverMessagesForPlayback(name, castMessage?.message)
                            }

                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The user context sent to the Cast receiver.
     */
    @JsonClass(generateAdapter = true)
    data class UserContext(
        val userAuthToken: String,
        val platformClient: PlatformClientData,
        val platformProxyClient: PlatformClientData
    )


    /**
     * Platform Client data.
     *
     * ```json
     * {
     * "name": "PLATFORM-CLIENT",
     * "id": "DEVICE-ID",
     * }
     * ```
     */
    @JsonClass(generateAdapter = true)
    data class PlatformClientData(
        val name: String,
        val id: String
    )

    /**
     * Clears the resources held by the manager.
     */
    fun dispose() {
        initExecutor.shutdown()
        /**
         * The listeners are removed before the session ends, so the ended-session handler does not
         * run here; the player is disposed directly, but the castPlayer and currentCastSession
         * fields are not cleared.
         */
        coroutineScope.launch(Dispatchers.Main.immediate) {
            castContext?.removeCastStateListener(castStateListener)
            sessionManager?.removeSessionManagerListener(
                sessionManagerListener,
                CastSession::class.java
            )
            unregisterCastManagerStateListener()
            sessionManager?.endCurrentSession(true)
            castPlayer?.dispose()
        }
    }

    /**
     * Registers an implementation of the [CastManagerStateListener] for this manager.
     *
     * @param managerStateListener the manager's state listener
     */
    fun registerCastManagerStateListener(managerStateListener: CastManagerStateListener) {
        // Reports the stored initialization outcome at once. If initialization has not finished
        // yet, nothing is reported here and the outcome is reported when it arrives.
        this.managerStateListener = WeakReference(managerStateListener)
        if (initializationError != null) {
            logger.error { "CastManager initialization failed: $initializationError" }
            this.managerStateListener?.get()
                ?.onCastManagerInitializationFailure(initializationError!!)
        } else if (castContext != null) {
            logger.trace { "CastManager initialization successful" }
            this.managerStateListener?.get()?.onCastManagerInitializationSuccess()
        }
    }

    /**
     * Registers the User and Device data
     */
    fun registerUserData(
        platformClient: PlatformClient,
        castDeviceID: String,
        authToken: String
    ) {
        // Describes the Cast receiver as a client of type "chromecast" with the given device ID.
        // The model and OS fields read the current session each time they are accessed; only type
        // and id are used below.
        val platformProxyClient: PlatformClient = object : PlatformClient {
                override val type: String
                    get() = "chromecast"

        override val deviceYear: String? = null

        override val deviceManufacturer: String? = null

        override val deviceOs: String? = null

        override val deviceOsVersion: String?
            get() = currentCastSession?.castDevice?.deviceVersion

                override val id: String
                    get() = castDeviceID
                override val deviceModelName: String?
                    get() = currentCastSession?.castDevice?.modelName
                override val deviceModelNumber: String? = null
                override val deviceDisplayResolution: DisplayResolution = DisplayResolution.HD
                override val deviceWidevineDRMSecurityLevel: String? = null
            }
        // Pairs the sender's own platform client with the receiver proxy client, both reduced to
        // name and id.
        val userContext = UserContext(
            authToken, PlatformClientData(platformClient.type, platformClient.id), PlatformClientData(
                platformProxyClient.type,
                platformProxyClient.id
            )
        )
        // Sent under USER_CONTEXT, so a success reply is ignored and a failure is passed to the
        // player.
        sendMessageInner(
            CastMessage(
            USER_CONTEXT,
            MessageType.INFO,
            MessageOrigin.SENDER,
            userContext
        ), messageName = USER_CONTEXT)
    }

    /**
     * Sends a message to the Chromecast device.
     *
     * @param message the CastMessage
     */
    fun sendMessage(message: CastMessage) {
        // Uses the CUSTOM name and the default namespace, so failures reach onCustomError and
        // successes produce no callback.
        sendMessageInner(
            message
        )
    }

    /**
     * un-registers the State Listener
     */
    fun unregisterCastManagerStateListener() {
        // Clearing the reference stops all further listener events; a later register call replays
        // the initialization outcome.
        this.managerStateListener = null
    }

}
