/*
 * Forwards player events and measurements to a ConvivaVideoAnalytics instance as named playback
 * metrics, content info and player info. Each reporting method checks the analytics reference
 * first and does nothing while it is null, so after releaseModule no further data is sent. Two
 * kinds of state are shared across calls: the last reported playback state, used to drop repeated
 * state reports, and flags recording which kinds of language track have been selected.
 */
package com.conviva.playerinterface;

import com.conviva.api.ConvivaConstants;
import com.conviva.sdk.ConvivaSdkConstants;
import com.conviva.sdk.ConvivaVideoAnalytics;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.HashMap;
import java.util.Map;

public class ConvivaSDKExoPlayer {
    public static final String version = "4.0.0";
    /**
     * Starts as UNKNOWN, so the first BUFFERING, STOPPED, PLAYING or PAUSED state passed in is
     * always reported.
     */
    protected ConvivaSdkConstants.PlayerState mPrevPlaybackState = ConvivaSdkConstants.PlayerState.UNKNOWN;
    /**
     * Set to true by the language setters below. Nothing in this class sets them back to false.
     */
    protected Boolean isAudioTrackSelectedAtleastOnce = false, isSubtitleTrackSelectedAtleastOnce = false, isClosedCaptionTrackSelectedAtleastOnce = false;
    /**
     * True after closed captions are selected and false after subtitles, so it records which of
     * the two was chosen most recently.
     */
    protected Boolean isPreviousTrackSelectedClosedCaption = false;
    private ConvivaVideoAnalytics convivaVideoAnalytics = null;

    protected ConvivaSDKExoPlayer(ConvivaVideoAnalytics convivaVideoAnalytics) {
        this.convivaVideoAnalytics = convivaVideoAnalytics;
    }

    /**
     * Any negative buffer length is reported as -1; for example, -250 becomes -1. Zero and
     * positive values pass through unchanged.
     */
    protected void updatedMetrics(long playBackHeadPosition, int playBackBufferLength) {
        if (convivaVideoAnalytics != null) {
            convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_head_time", playBackHeadPosition);
            convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_buffer_length", playBackBufferLength < 0 ? -1 : playBackBufferLength);
        }
    }

    /**
     * A null or empty framework or framework version is left out of the map. moduleName is always
     * added, even when it is null, and moduleVersion always comes from the version constant.
     */
    protected void initializeModule(String framework, String frameworkVersion, String moduleName) {
        Map<String, Object> playerInfo = new HashMap<>();
        if (frameworkVersion != null && !frameworkVersion.isEmpty()) {
            playerInfo.put("Conviva.frameworkVersion", frameworkVersion);
        }
        if (framework != null && !framework.isEmpty()) {
            playerInfo.put("Conviva.framework", framework);
        }
        playerInfo.put("moduleName", moduleName);
        playerInfo.put("moduleVersion", version);
        if (convivaVideoAnalytics != null) {
            convivaVideoAnalytics.setPlayerInfo(playerInfo);
        }
    }

    /**
     * After this call every reporting method does nothing, and setLanguage only writes its debug
     * log.
     */
    protected void releaseModule() {
        convivaVideoAnalytics = null;
    }

    /**
     * The argument must not be null, because equals is called on it. A state outside the four
     * cases, such as UNKNOWN, sends nothing but is still stored. So PLAYING, then UNKNOWN, then
     * PLAYING reports PLAYING twice.
     */
    protected void setPlayerState(ConvivaSdkConstants.PlayerState exoplayerStateCode) {
        if (exoplayerStateCode.equals(mPrevPlaybackState)) {
            return;
        }
        if (convivaVideoAnalytics != null) {
            switch (exoplayerStateCode) {
                case BUFFERING:
                    convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.BUFFERING);
                    break;
                case STOPPED:
                    convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.STOPPED);
                    break;
                case PLAYING:
                    convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.PLAYING);
                    break;
                case PAUSED:
                    convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.PAUSED);
                    break;
            }
            // The state is stored only while analytics is set, so a state passed in after release
            // is never remembered.
            mPrevPlaybackState = exoplayerStateCode;
        }
    }

    protected void setPlayerSeekStart() {
        if (convivaVideoAnalytics != null) {
            convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_seek_started");
        }
    }

    protected void setPlayerSeekEnd() {
        if (convivaVideoAnalytics != null) {
            convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_seek_ended");
        }
    }

    /**
     * A duration of zero or less is skipped. The content info sent holds only the duration key.
     */
    protected void setDuration(int durationInMillis) {
        if (convivaVideoAnalytics != null && durationInMillis > 0) {
            Map<String, Object> contentInfo = new HashMap<>();
            contentInfo.put("Conviva.duration", durationInMillis);
            convivaVideoAnalytics.setContentInfo(contentInfo);
        }
    }

    /**
     * A fatal error first reports STOPPED and then the error. Any other severity, including null,
     * is reported as WARNING. mPrevPlaybackState is not updated here, so a later
     * setPlayerState(STOPPED) is still reported.
     */
    protected void sendPlayerError(String errormsg, ConvivaConstants.ErrorSeverity severity) {
        if (convivaVideoAnalytics != null) {
            if (ConvivaConstants.ErrorSeverity.FATAL == severity) {
                convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.STOPPED);
                convivaVideoAnalytics.reportPlaybackError(errormsg, ConvivaSdkConstants.ErrorSeverity.FATAL);
            } else {
                convivaVideoAnalytics.reportPlaybackError(errormsg, ConvivaSdkConstants.ErrorSeverity.WARNING);
            }
        }
    }

    protected void setVideoResolution(int width, int height) {
        if (convivaVideoAnalytics != null) {
            convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_resolution", width, height);
        }
    }

    /**
     * A negative bitrate is dropped, while zero is reported. isTypeAverage chooses between the
     * instantaneous and the average bitrate key.
     */
    protected void setPlayerBitrateKbps(int bitrateKbps, boolean isTypeAverage) {
        if (convivaVideoAnalytics != null && bitrateKbps >= 0) {
            if (!isTypeAverage)
                convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_bitrate", bitrateKbps, true);
            else
                convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_avg_bitrate", bitrateKbps, true);
        }
    }

    /**
     * serverIP must not be null. An empty string is skipped.
     */
    protected void setCDNServerIP(String serverIP) {
        if (convivaVideoAnalytics != null && !serverIP.isEmpty()) {
            convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_cdn_ip", serverIP, "CONVIVA");
        }
    }

    protected void setDroppedFrameCount(int droppedFrameCount) {
        // A count of zero is not reported, whereas setEncodedFrameRate below does send zero.
        if (convivaVideoAnalytics != null && droppedFrameCount > 0) {
            convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_dropped_frames_count", droppedFrameCount);
        }
    }

    protected void setEncodedFrameRate(int encodedFrameRate) {
        if (convivaVideoAnalytics != null && encodedFrameRate >= 0) {
            convivaVideoAnalytics.reportPlaybackMetric("Conviva.playback_encoded_frame_rate", encodedFrameRate);
        }
    }

    protected void setClosedCaptionsLanguage(String language) {
        setLanguage("Conviva.playback_closed_captions_language", language);
        // The flags are set even when setLanguage could not report, for example after release.
        isClosedCaptionTrackSelectedAtleastOnce = true;
        isPreviousTrackSelectedClosedCaption = true;
    }

    protected void setAudioLanguage(String language) {
        setLanguage("Conviva.playback_audio_language", language);
        isAudioTrackSelectedAtleastOnce = true;
    }

    protected void setSubtitleLanguage(String language) {
        setLanguage("Conviva.playback_subtitles_language", language);
        isSubtitleTrackSelectedAtleastOnce = true;
        isPreviousTrackSelectedClosedCaption = false;
    }


    /**
     * language is passed on unchecked and may be null. An empty key or a missing analytics
     * instance sends nothing and only writes a debug log.
     */
    protected void setLanguage(String key, String language) {
        if (convivaVideoAnalytics != null && !key.isEmpty()) {
            convivaVideoAnalytics.reportPlaybackMetric(key, language, true);
        } else {
            LogInstrumentation.d(this.getClass().getSimpleName(), "setLanguage: is called but either Key is empty or Client is Null");
        }
    }
}
