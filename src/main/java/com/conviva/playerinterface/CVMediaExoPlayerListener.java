/*
 * Bridges an ExoPlayer instance to the video analytics session given to the constructor: it
 * listens to the player's analytics and player events and turns them into calls on the inherited
 * reporting methods. The constructor binds a handler to the player's application looper and
 * registers both listener interfaces. State snapshots, periodic metric polls and release are
 * posted to that handler and run under a shared lock. Playback state, seeks, duration, resolution,
 * frame rate, dropped frames, errors and track languages are reported as their events arrive,
 * while peak and average bitrates are combined from separate audio and video formats into kilobit
 * totals. A CDN IP request made through update sets a flag, and the next load completion or error
 * turns it into a background DNS lookup.
 */
package com.conviva.playerinterface;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaLibraryInfo;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.conviva.api.ConvivaConstants;
import com.conviva.internal.ModuleInterface;
import com.conviva.sdk.ConvivaExperienceAnalytics;
import com.conviva.sdk.ConvivaSdkConstants;
import com.conviva.sdk.ConvivaVideoAnalytics;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;

/**
 * The interface to Conviva Media Analytics Integration listening to media events from ExoPlayer.
 *
 */
public class CVMediaExoPlayerListener extends ConvivaSDKExoPlayer
        implements AnalyticsListener, Player.Listener, ModuleInterface, ConvivaExperienceAnalytics.ICallback {

    /**
     * Log tag taken from the base class name, so log lines from this listener carry the base
     * class's tag.
     */
    private static final String TAG = ConvivaSDKExoPlayer.class.getName();
    public static final String version = "4.0.0";
    private static final String exoFwName = "ExoPlayer";
    private static final String MODULE_NAME = "EX";
    /** 处理线程 */
    private Handler mainHandler = null;
    /**
     * Set by update for the CDN IP parameter and cleared once a lookup thread starts, so each
     * request resolves the host of at most one load.
     */
    private boolean checkCSI = false;

    /**
     * Last duration reported, in whole seconds; it stays -1 until a positive duration is first
     * sent, and later durations are compared against it so the same value is not sent again.
     */
    private int _mDuration = -1;

    // 接收ExoPlayer事件，跟踪Metrics
    private ExoPlayer mPlayer;
    /**
     * Bitrates below are in bits per second as read from track formats, with -1 meaning not yet
     * known; audio is forced to 0 for muxed streams and set back to -1 when audio is disabled.
     */
    private int mVideoBitrate = -1;
    private int mAudioBitrate = -1;
    private int mAvgVideoBitrate = -1;
    private int mAvgAudioBitrate = -1;
    /**
     * Last combined peak and average totals sent, in bits per second; onLoadCompleted treats -1
     * here as meaning no bitrate has been reported yet.
     */
    private int mPeakBitrate = -1;
    private int mAvgBitrate = -1;
    /**
     * Last frame rate reported; each new format's whole-number rate is compared against it.
     */
    private float mFrameRate = -1;

    /**
     * Playhead position and buffered-ahead length in milliseconds, refreshed by getMetrics and
     * sent by updateMetrics.
     */
    private long playheadTime = -1;
    private int bufferLength = -1;
    private String exoFwVersion = null;
    /**
     * Serializes the posted state, metrics and release tasks; together with the null check inside
     * each task, it keeps work queued before release from touching a detached player.
     */
    protected final Object lock = new Object();
    /**
     * True when audio is turned off in the track selection or missing from the current tracks; it
     * selects the video-only bitrate path.
     */
    protected boolean isAudioDisabled = false;
    public static final String PLAYER_ERROR = "Player Error";

    public CVMediaExoPlayerListener(Object player, ConvivaVideoAnalytics videoAnalytics) {
        super(videoAnalytics);
        // Any other object leaves mPlayer null, so no listeners are added and the release, state
        // and metrics posts all do nothing.
        if (player instanceof ExoPlayer) {
            mPlayer = (ExoPlayer) player;
        }
        // Created before the listeners are registered, so it uses the player's application looper
        // whenever a player was given.
        createHandler();
        if (videoAnalytics != null) {
            videoAnalytics.setCallback(this);
        }

        try {
            // Reads the library version by reflection; if the field is missing, is not a String or
            // cannot be accessed, the version stays null and is passed on as null.
            Field field = MediaLibraryInfo.class.getDeclaredField("VERSION");
            if (field.getType() == String.class) {
                exoFwVersion = String.valueOf(field.get(null));
            }
        } catch (NoSuchFieldException ex) {
            LogInstrumentation.i(TAG, "Exoplayer version NoSuchFieldException");
        } catch (IllegalAccessException ex) {
            LogInstrumentation.i(TAG, "Exoplayer version IllegalAccessException");
        }

        if (mPlayer != null) {
            // Registered on both interfaces: the Player.Listener track callback handles languages,
            // while the AnalyticsListener one refreshes the audio flag.
            mPlayer.addAnalyticsListener(this);
        }
        if (mPlayer != null) {
            mPlayer.addListener(this);
        }
    }

    private void createHandler() {
        if (mPlayer != null) {
            // ExoPlayer must be accessed from its application thread, so every posted task runs
            // there.
            mainHandler = new Handler(mPlayer.getApplicationLooper());
        } else if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        } else {
            mainHandler = new Handler();
        }
    }

    @Override
    public void initializeModule() {
        // Passes the player name, the reflected version (possibly null) and the module code to the
        // base, then posts a snapshot of the player's current state.
        super.initializeModule(getPlayerName(), getPlayerVersion(), MODULE_NAME);
        updatePlayerState();
    }

    @Override
    public void releaseModule() {
        if (mPlayer != null && mainHandler != null) {
            // Release runs as a posted task, so it happens on the player thread after callbacks
            // already queued; if no player was attached, nothing runs, including the base release.
            mainHandler.post(() -> {
                synchronized (lock) {
                    if (mPlayer != null) {
                        mPlayer.removeAnalyticsListener(this);
                        mPlayer.removeListener(this);
                        mPlayer = null;
                        mPrevPlaybackState = ConvivaSdkConstants.PlayerState.UNKNOWN;
                    }
                    if (mainHandler != null) {
                        // Drops any state or metrics tasks still queued behind this one; the task
                        // that is running is not affected.
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                    super.releaseModule();
                }
            });
        }
    }

    @Override
    public void update() {
        // Each poll is posted to the player thread instead of reading the player on the caller's
        // thread.
        updateMetrics();
    }

    @Override
    public void update(String paramName) {
        if (paramName != null && !paramName.isEmpty()) {
            // Only the CDN IP parameter is handled, and it just sets a flag; the lookup happens on
            // the next load completion or error.
            if ("Conviva.playback_cdn_ip".equals(paramName)) {
                getCDNServerIP();
            }
        }
    }

    private void getCDNServerIP() {
        checkCSI = true;
    }

    private String getPlayerName() {
        return exoFwName;
    }

    private String getPlayerVersion() {
        return exoFwVersion;
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int playbackstate) {
        // Refreshes the cached playhead and buffer values before the state change is reported.
        getMetrics();
        parsePlayerState(mPlayer.getPlayWhenReady(), playbackstate);
    }

    private void checkAndUpdateAudioState() {
        // Audio counts as disabled if the audio track type is turned off in the selection
        // parameters or, failing that, if the current tracks contain no audio.
        isAudioDisabled = mPlayer.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_AUDIO);
        if(!isAudioDisabled) isAudioDisabled = !mPlayer.getCurrentTracks().containsType(C.TRACK_TYPE_AUDIO);
    }

    @Override
    public void onPlayWhenReadyChanged(EventTime eventTime, boolean playbackOn, int playbackstartReason) {
        LogInstrumentation.d(TAG, "onPlayWhenReadyChanged: " + playbackOn + playbackstartReason);

        int playbackState;
        // Maps the reason to a synthetic state: a user request becomes READY so play or pause is
        // worked out again, end of media item becomes ENDED, and anything else becomes 0, which
        // matches no case in parsePlayerState.
        if (Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST == playbackstartReason) {
            playbackState = Player.STATE_READY;
        } else if (Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM == playbackstartReason) {
            playbackState = Player.STATE_ENDED;
        } else {
            // not a player state, so nothing gets reported
            playbackState = 0;
        }

        parsePlayerState(playbackOn, playbackState);
    }

    private void updatePlayerState() {
        if (mPlayer != null && mainHandler != null) {
            mainHandler.post(() -> {
                synchronized (lock) {
                    // Checked again under the lock because release may have detached the player
                    // between posting and running.
                    if (mPlayer != null) {
                        int state = mPlayer.getPlaybackState();
                        getMetrics();
                        parsePlayerState(mPlayer.getPlayWhenReady(), state);
                    }
                }
            });
        }
    }

    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
        if (mPlayer != null) {
            int state = mPlayer.getPlaybackState();
            getMetrics();
            parsePlayerState(mPlayer.getPlayWhenReady(), state);
        }
    }

    /**
     * Update the player state
     *
     * @param playbackOn    true if playback is on, false if paused
     * @param playbackstate the ExoPlayer playback state
     */
    private void parsePlayerState(final boolean playbackOn, int playbackstate) {
        // IDLE and any other value leave the reported state unchanged.
        switch (playbackstate) {
            case Player.STATE_BUFFERING:
                setPlayerState(ConvivaSdkConstants.PlayerState.BUFFERING);
                break;
            case Player.STATE_ENDED:
                setPlayerState(ConvivaSdkConstants.PlayerState.STOPPED);
                break;
            case Player.STATE_READY:
                // READY alone does not mean playing. With playWhenReady set, isPlaying gives
                // PLAYING, a transient audio focus loss gives PAUSED and any other suppression
                // gives BUFFERING; without playWhenReady the state is PAUSED.
                if (playbackOn && mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        setPlayerState(ConvivaSdkConstants.PlayerState.PLAYING);
                    } else if (mPlayer.getPlaybackSuppressionReason() == Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS) {
                        setPlayerState(ConvivaSdkConstants.PlayerState.PAUSED);
                    } else {
                        setPlayerState(ConvivaSdkConstants.PlayerState.BUFFERING);
                    }
                    // Duration is reported in whole seconds, so 125400 ms becomes 125; values that
                    // are not positive, and repeats of the cached value, are not sent.
                    int duration = (int) mPlayer.getDuration() / 1000;
                    if (_mDuration != duration && duration > 0) {
                        setDuration((int) mPlayer.getDuration() / 1000);
                        _mDuration = duration;
                    }
                } else {
                    setPlayerState(ConvivaSdkConstants.PlayerState.PAUSED);
                }
                break;
            default:
                break;
        }
    }

    private void updateMetrics() {
        if (mPlayer != null && mainHandler != null) {
            // Metrics are read and sent on the player thread while holding the lock.
            mainHandler.post(() -> {
                synchronized (lock) {
                    getMetrics();
                    updatedMetrics(playheadTime, bufferLength);
                }
            });
        }
    }

    private void getMetrics() {
        try {
            if (mPlayer != null) {
                playheadTime = mPlayer.getCurrentPosition();
                // Buffer length is buffered position minus playhead, so 30000 - 12000 gives 18000
                // ms; any exception from the player is printed and leaves the previous values in
                // place.
                bufferLength = (int) (mPlayer.getBufferedPosition() - mPlayer.getCurrentPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrackSelectionParametersChanged(EventTime eventTime, TrackSelectionParameters trackSelectionParameters) {
        AnalyticsListener.super.onTrackSelectionParametersChanged(eventTime, trackSelectionParameters);

        checkAndUpdateAudioState();
        // With audio off, the audio parts are cleared and the video bitrate alone is reported
        // again, so 2500000 bps is sent as 2500 kbps; the false flag marks peak and true marks
        // average.
        if(isAudioDisabled) {
            mAudioBitrate = -1;
            mAvgAudioBitrate = -1;
            getMetrics();
            if (mVideoBitrate > -1) {
                setPlayerBitrateKbps(mVideoBitrate / 1000, false);
                mPeakBitrate = mVideoBitrate;
            }
            if (mAvgVideoBitrate > -1) {
                setPlayerBitrateKbps(mAvgVideoBitrate / 1000, true);
                mAvgBitrate = mAvgVideoBitrate;
            }
        }
    }

    @Override
    public void onPlayerError(EventTime eventTime, PlaybackException error) {
        getMetrics();
        setPlayerState(ConvivaSdkConstants.PlayerState.STOPPED);
        // The state is set to STOPPED before the fatal error is sent.
        sendPlayerError(buildErrorMessage(error), ConvivaConstants.ErrorSeverity.FATAL);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
        getMetrics();
        // Both overloads report the same width and height; this one ignores the rotation and
        // aspect ratio it receives.
        setVideoResolution(width, height);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        getMetrics();
        setVideoResolution(videoSize.width, videoSize.height);
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        // Peak bitrate is computed first because that step refreshes isAudioDisabled, which the
        // average step reads.
        computeAndReportBitrate(mediaLoadData);
        computeAndReportAvgBitrate(mediaLoadData);
        reportFrameRate(mediaLoadData);
    }

    private void computeAndReportBitrate(final MediaLoadData mediaLoadData) {
        if (mediaLoadData != null && mediaLoadData.trackFormat != null) {
            int peakBitrate = mediaLoadData.trackFormat.peakBitrate;
            checkAndUpdateAudioState();

            // Formats without a peak bitrate are ignored.
            if (peakBitrate != Format.NO_VALUE) {
                // A DEFAULT track type is a muxed stream whose bitrate covers both audio and
                // video, so it is stored as video with audio set to 0, and the sum below can be
                // sent at once.
                if (mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT) {
                    mVideoBitrate = mediaLoadData.trackFormat.peakBitrate;
                    mAudioBitrate = 0;
                } else if (mediaLoadData.trackType == C.TRACK_TYPE_AUDIO) {
                    mAudioBitrate = mediaLoadData.trackFormat.peakBitrate;
                } else if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
                    mVideoBitrate = mediaLoadData.trackFormat.peakBitrate;
                }
                // Separate streams are summed only after both have been seen, since each starts at
                // -1; 2000000 video plus 128000 audio is sent as 2128 kbps. With audio disabled,
                // video alone is sent.
                if (mAudioBitrate >= 0
                        && mVideoBitrate >= 0) {
                    getMetrics();
                    setPlayerBitrateKbps((mAudioBitrate + mVideoBitrate) / 1000, false);
                    mPeakBitrate = mAudioBitrate + mVideoBitrate;
                } else if(mVideoBitrate >= 0 && isAudioDisabled) {
                    getMetrics();
                    setPlayerBitrateKbps(mVideoBitrate / 1000, false);
                    mPeakBitrate = mVideoBitrate;
                }
            }
        }
    }

    private void computeAndReportAvgBitrate(final MediaLoadData mediaLoadData) {
        // Same scheme as the peak path, but for average bitrates reported with the average flag;
        // it relies on isAudioDisabled already being current.
        if (mediaLoadData != null && mediaLoadData.trackFormat != null
                && mediaLoadData.trackFormat.averageBitrate != Format.NO_VALUE) {
            if (mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT) {
                mAvgVideoBitrate = mediaLoadData.trackFormat.averageBitrate;
                mAvgAudioBitrate = 0;
            } else if (mediaLoadData.trackType == C.TRACK_TYPE_AUDIO) {
                mAvgAudioBitrate = mediaLoadData.trackFormat.averageBitrate;
            } else if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
                mAvgVideoBitrate = mediaLoadData.trackFormat.averageBitrate;
            }
            if (mAvgAudioBitrate >= 0
                    && mAvgVideoBitrate >= 0) {
                getMetrics();
                setPlayerBitrateKbps((mAvgAudioBitrate + mAvgVideoBitrate) / 1000, true);
                mAvgBitrate = mAvgAudioBitrate + mAvgVideoBitrate;
            } else if (mAvgVideoBitrate >= 0 && isAudioDisabled) {
                LogInstrumentation.d(TAG, "Video only bitrate = [" + mAvgVideoBitrate + "]");
                getMetrics();
                setPlayerBitrateKbps(mAvgVideoBitrate / 1000, true);
                mAvgBitrate = mAvgVideoBitrate;
            }
        }
    }

    private void reportFrameRate(final MediaLoadData mediaLoadData) {
        if (mediaLoadData != null && mediaLoadData.trackFormat != null) {
            // An unknown frame rate is -1 in the format and fails the check below; known rates are
            // truncated, so 29.97 becomes 29, and are sent only when they change.
            int currMFrameRate = (int) mediaLoadData.trackFormat.frameRate;
            if (currMFrameRate >= 0 && mFrameRate != currMFrameRate) {
                setEncodedFrameRate(currMFrameRate);
                mFrameRate = currMFrameRate;
                LogInstrumentation.d(TAG, "[mFrameRate] " + mFrameRate);
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        // Only seek discontinuities end a seek; onSeekStarted below opens it.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            getMetrics();
            setPlayerSeekEnd();
        }
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        getMetrics();
        setPlayerSeekStart();
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (mediaLoadData.trackFormat != null) {
            checkAndUpdateAudioState();
            // Fallback for when no downstream format change has supplied bitrates yet; this load's
            // format is used only while nothing has been reported.
            if (-1 == mPeakBitrate && mediaLoadData.trackFormat.peakBitrate >= 0) {
                computeAndReportBitrate(mediaLoadData);
            }
            if (-1 == mAvgBitrate && mediaLoadData.trackFormat.averageBitrate >= 0) {
                computeAndReportAvgBitrate(mediaLoadData);
            }
            reportFrameRate(mediaLoadData);
        }
        // Runs on both completion and error, so a requested CDN lookup uses whichever load
        // finishes first.
        performCSICheck(loadEventInfo);
    }

    private void performCSICheck(LoadEventInfo loadEventInfo) {
        if (loadEventInfo != null && loadEventInfo.uri != null && checkCSI) {
            getMetrics();
            // DNS resolution blocks, so it runs on a new thread instead of the player thread, and
            // the result is sent from that thread; an unknown host produces no report.
            final Runnable runnable = () -> {
                InetAddress inetAddress;
                String str_ip;
                try {
                    inetAddress = InetAddress.getByName(loadEventInfo.uri.getHost());
                    str_ip = inetAddress.getHostAddress();
                    LogInstrumentation.d(TAG, "[CDN IP Addr] " + inetAddress.getHostAddress() + " [Host] " + inetAddress.getHostName());
                    if (str_ip != null && !str_ip.isEmpty()) {
                        setCDNServerIP(str_ip);
                    }
                } catch (UnknownHostException e) {
                    // Error setting CSI!!
                }
            };
            new Thread(runnable).start();
            // Cleared right after the thread starts, so one request triggers one lookup whatever
            // its result.
            checkCSI = false;
        }
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
            IOException error, boolean wasCanceled) {
        performCSICheck(loadEventInfo);
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // Zero counts are not sent; each positive count is passed on as received.
        if (droppedFrames > 0) {
            setDroppedFrameCount(droppedFrames);
        }
    }

    @Override
    public void onAudioCodecError(EventTime eventTime, Exception audioCodecError) {
        // Codec failures are sent as fatal, while audio sink failures below are sent only as
        // warnings.
        sendPlayerError(audioCodecError.getLocalizedMessage(), ConvivaConstants.ErrorSeverity.FATAL);
    }

    @Override
    public void onVideoCodecError(EventTime eventTime, Exception videoCodecError) {
        sendPlayerError(videoCodecError.getLocalizedMessage(), ConvivaConstants.ErrorSeverity.FATAL);
    }

    @Override
    public void onAudioSinkError(EventTime eventTime, Exception audioSinkError) {
        sendPlayerError(audioSinkError.getLocalizedMessage(), ConvivaConstants.ErrorSeverity.WARNING);
    }

    @Override
    public void onTracksChanged(EventTime eventTime, Tracks tracks) {
        AnalyticsListener.super.onTracksChanged(eventTime, tracks);
        // This analytics variant only refreshes the audio flag; language reporting happens in the
        // Player.Listener overload.
        checkAndUpdateAudioState();
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, @Player.TimelineChangeReason int reason) {
        try {
            // The duration comes from the event's timeline window at the player's current item
            // index, in the same whole-second form as parsePlayerState; an unset duration is
            // negative and skipped, and any exception, including one from a null player, skips the
            // update.
            int currWindowIndex = mPlayer.getCurrentMediaItemIndex();
            Timeline.Window currentWindow = new Timeline.Window();
            long duration = eventTime.timeline.getWindow(currWindowIndex, currentWindow).getDurationMs();
            if (_mDuration != duration / 1000 && duration > 0) {
                setDuration((int) (duration / 1000));
                _mDuration = (int) (duration / 1000);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        boolean isAudioSelected = false;
        boolean isSubtitleSelected = false;
        boolean isClosedCaptionSelected = false;

        // Each selected track in a selected audio or text group reports its formatted language; a
        // track whose language and label both come out null is skipped.
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() == C.TRACK_TYPE_AUDIO) {
                {
                    boolean groupSelected = group.isSelected();
                    for (int trackIndex = 0; trackIndex < group.length; ++trackIndex) {
                        boolean isTrackSelected = group.isTrackSelected(trackIndex);
                        if (groupSelected && isTrackSelected) {
                            Format format = group.getTrackFormat(trackIndex);
                            String audioLanguage = getFormattedLanguageMessage(format.language, format.label);
                            if (audioLanguage != null) {
                                setAudioLanguage(audioLanguage);
                                isAudioSelected = true;
                            }
                        }
                    }
                }
            } else if (group.getType() == C.TRACK_TYPE_TEXT) {
                {
                    boolean groupSelected = group.isSelected();
                    for (int trackIndex = 0; trackIndex < group.length; ++trackIndex) {
                        boolean isTrackSelected = group.isTrackSelected(trackIndex);
                        if (groupSelected && isTrackSelected) {
                            Format format = group.getTrackFormat(trackIndex);
                            String subtitleLanguage = getFormattedLanguageMessage(format.language, format.label);
                            if (subtitleLanguage != null) {
                                // A text track counts as closed captions if its role flags exactly
                                // equal the caption flag or its MIME type is a CEA-608 or CEA-708
                                // variant; any other text track is a subtitle.
                                if (format.roleFlags == C.ROLE_FLAG_CAPTION
                                        || Objects.equals(format.sampleMimeType, MimeTypes.APPLICATION_CEA608)
                                        || Objects.equals(format.sampleMimeType, MimeTypes.APPLICATION_CEA708)
                                        || Objects.equals(format.sampleMimeType, MimeTypes.APPLICATION_MP4CEA608)){
                                    setClosedCaptionsLanguage(subtitleLanguage);
                                    isClosedCaptionSelected = true;
                                } else {
                                    setSubtitleLanguage(subtitleLanguage);
                                    isSubtitleSelected = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // "off" is sent only when nothing is selected now but a track was selected before,
        // according to the inherited flags; for subtitles and captions it also depends on which
        // kind was selected last.
        if(!isAudioSelected && isAudioTrackSelectedAtleastOnce) setAudioLanguage("off");
        if(!isSubtitleSelected && isSubtitleTrackSelectedAtleastOnce && !isPreviousTrackSelectedClosedCaption) setSubtitleLanguage("off");
        if(!isClosedCaptionSelected && isClosedCaptionTrackSelectedAtleastOnce && isPreviousTrackSelectedClosedCaption) setClosedCaptionsLanguage("off");
    }

    private String getFormattedLanguageMessage(String language, String label) {
        String message = language;
        // Examples: ("en", "English") gives "[en]:English", ("en", null) gives "en", ("und",
        // "Commentary") gives "Commentary", and (null, null) gives null.
        if (language != null && !language.equals("und") && label != null) {
            message = String.format("[%s]:%s", language, label);
        } else if (language == null || language.equals("und")) {
            message = label;
        }
        return message;
    }

    private String buildErrorMessage(PlaybackException error) {
        String message;
        if (error != null) {
            // The message is the numeric code and its name, such as "[2004]:
            // ERROR_CODE_IO_BAD_HTTP_STATUS"; for a bad HTTP status the cause's message is
            // appended after " - " when it is not empty, and a null error gives the generic text.
            message = "[" + error.errorCode + "]: " + error.getErrorCodeName();
            if (error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    String causeMessage = cause.getMessage();
                    if (!TextUtils.isEmpty(causeMessage)) {
                        message += " - " + causeMessage;
                    }
                }
            }
        } else {
            message = PLAYER_ERROR;
        }
        return message;
    }

}
