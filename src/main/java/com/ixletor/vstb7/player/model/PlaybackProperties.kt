/*
 * Gathers a player's tuning settings into one value object. It covers buffering durations, network
 * timeouts and retry counts, live-stream offsets and playback-speed limits, bitrate bounds, seek
 * steps and media session actions. Callers either construct it with named arguments, so any
 * property they omit takes its companion default, or fill a Builder through chained setters and
 * call build, which hands every held value to the constructor. The Builder's fields start from the
 * same defaults as the constructor parameters. The hand-written equals and hashCode must both
 * cover every property and stay in step.
 */
package com.ixletor.vstb7.player.model

/**
 * Kotlin still generates copy, toString and componentN from these parameters, but the equals and
 * hashCode below replace the generated pair. Adding a property means touching the constructor,
 * both overrides, a Builder field and setter, and the matching position in build. Nullable
 * properties default to null and only hold a value when set explicitly; what null means is left to
 * the code that reads them.
 */
data class PlaybackProperties(
    val preferredInitialBufferDurationMs: Int = DEFAULT_BUFFER_FOR_PLAYBACK_MS,
    val preferredMinBufferDurationMs: Int = DEFAULT_MIN_BUFFER_MS,
    val preferredMaxBufferDurationMs: Int = DEFAULT_MAX_BUFFER_MS,
    val preferredConnectTimeoutMs: Int = DEFAULT_CONNECT_TIMEOUT_MS,
    val preferredReadTimeoutMs: Int = DEFAULT_READ_TIMEOUT_MS,
    val preferredBufferDurationAfterRebufferMs: Int = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
    val preferredMinLoadableRetryCount: Int = DEFAULT_MIN_LOADABLE_RETRY_COUNT,
    val autoPlayOnLoad: Boolean = false,
    var initialStartTimeMs: Long = -1L,
    val monitorLiveStream: Boolean = false,
    val liveStreamMonitorConfiguration: LiveStreamMonitorConfiguration = LiveStreamMonitorConfiguration(),
    val asyncCodecProcessing: Boolean? = null,
    val tunnelingMode: Boolean = false,
    val monitorVFPO: Boolean = false,
    val vfpoMonitoringRange: IntRange = IntRange(DEFAULT_MIN_VFPO, DEFAULT_MAX_VFPO),
    val mediaSessionPlaybackActions: Array<Long> = SUPPORTED_PLAYBACK_ACTIONS,
    val preferredInitialNetworkBandwidth: Long? = null,
    val preferredMinDurationForQualityIncreaseMs: Int? = null,
    val preferredMaxDurationForQualityDecreaseMs: Int? = null,
    val preferredMinDurationToRetainAfterDiscardMs: Int? = null,
    val preferredBandwidthFraction: Float? = null,
    val preferredMaxPlaybackRecoveryRetryCount: Int = DEFAULT_MAX_PLAYBACK_RECOVERY_RETRY_COUNT,
    val preferredTargetLiveOffsetMs: Long? = null,
    val preferredMinPlaybackSpeed: Float? = null,
    val preferredMaxPlaybackSpeed: Float? = null,
    val preferredBufferedFractionToLiveEdgeForQualityIncrease: Float? = null,
    val preferredMinLiveStartPosition: Long? = null,
    val preferredSeekForwardIncrementMs: Long? = DEFAULT_SEEK_FORWARD_INCREMENT_MS,
    val preferredSeekBackIncrementMs: Long? = DEFAULT_SEEK_BACK_INCREMENT_MS,
    val preferredBufferTimeoutMs: Long? = null,
    val remoteStopLivePlaybackOnPause: Boolean? = null,
    val handleAudioFocus: Boolean = true,
    val preferredFallbackMinPlaybackSpeed: Float = DEFAULT_FALLBACK_MIN_PLAYBACK_SPEED,
    val preferredFallbackMaxPlaybackSpeed: Float = DEFAULT_FALLBACK_MAX_PLAYBACK_SPEED,
    val preferredTargetLiveOffsetIncrementOnRebufferMs: Long = DEFAULT_TARGET_LIVE_OFFSET_INCREMENT_ON_REBUFFER_MS,
    val preferredMaxBitrate: Int? = null,
    val preferredMinBitrate: Int? = null,
    val preferredBackBufferDurationMs: Int = DEFAULT_BACK_BUFFER_DURATION_MS,
    val preferredRetainBackBufferFromKeyframe: Boolean = DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME
) {

  // Compares the playback actions by content rather than by array reference.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Requires the exact runtime class; a null other has a null javaClass and returns false here.
    // Because a data class cannot be subclassed, this behaves like an is-check.
    if (javaClass != other?.javaClass) return false

    // Cannot fail, since the class check above already matched.
    other as PlaybackProperties

    if (preferredInitialBufferDurationMs != other.preferredInitialBufferDurationMs) return false
    if (preferredMinBufferDurationMs != other.preferredMinBufferDurationMs) return false
    if (preferredMaxBufferDurationMs != other.preferredMaxBufferDurationMs) return false
    if (preferredConnectTimeoutMs != other.preferredConnectTimeoutMs) return false
    if (preferredReadTimeoutMs != other.preferredReadTimeoutMs) return false
    if (preferredBufferDurationAfterRebufferMs != other.preferredBufferDurationAfterRebufferMs) return false
    if (preferredMinLoadableRetryCount != other.preferredMinLoadableRetryCount) return false
    if (autoPlayOnLoad != other.autoPlayOnLoad) return false
    if (initialStartTimeMs != other.initialStartTimeMs) return false
    if (monitorLiveStream != other.monitorLiveStream) return false
    // Equality of the monitor configuration is whatever that class's own equals defines.
    if (liveStreamMonitorConfiguration != other.liveStreamMonitorConfiguration) return false
    if (asyncCodecProcessing != other.asyncCodecProcessing) return false
    if (tunnelingMode != other.tunnelingMode) return false
    if (monitorVFPO != other.monitorVFPO) return false
    // IntRange equality matches on first and last, and any two empty ranges count as equal, for
    // example 5..1 and 9..0.
    if (vfpoMonitoringRange != other.vfpoMonitoringRange) return false
    // Content comparison: both arrays need the same length and equal elements in the same order,
    // so [1, 2] and [2, 1] differ even though they hold the same flags.
    if (!mediaSessionPlaybackActions.contentEquals(other.mediaSessionPlaybackActions)) return false
    // For the nullable properties from here on, null equals only null, and a set value never
    // matches an unset one.
    if (preferredInitialNetworkBandwidth != other.preferredInitialNetworkBandwidth) return false
    if (preferredMinDurationForQualityIncreaseMs != other.preferredMinDurationForQualityIncreaseMs) return false
    if (preferredMaxDurationForQualityDecreaseMs != other.preferredMaxDurationForQualityDecreaseMs) return false
    if (preferredMinDurationToRetainAfterDiscardMs != other.preferredMinDurationToRetainAfterDiscardMs) return false
    if (preferredBandwidthFraction != other.preferredBandwidthFraction) return false
    if (preferredMaxPlaybackRecoveryRetryCount != other.preferredMaxPlaybackRecoveryRetryCount) return false
    if (preferredTargetLiveOffsetMs != other.preferredTargetLiveOffsetMs) return false
    if (preferredMinPlaybackSpeed != other.preferredMinPlaybackSpeed) return false
    if (preferredMaxPlaybackSpeed != other.preferredMaxPlaybackSpeed) return false
    if (preferredBufferedFractionToLiveEdgeForQualityIncrease !=
        other.preferredBufferedFractionToLiveEdgeForQualityIncrease) return false
    if (preferredMinLiveStartPosition != other.preferredMinLiveStartPosition) return false
    if (preferredSeekForwardIncrementMs != other.preferredSeekForwardIncrementMs) return false
    if (preferredSeekBackIncrementMs != other.preferredSeekBackIncrementMs) return false
    if (preferredBufferTimeoutMs != other.preferredBufferTimeoutMs) return false
    if (remoteStopLivePlaybackOnPause != other.remoteStopLivePlaybackOnPause) return false
    if (handleAudioFocus != other.handleAudioFocus) return false
    if (preferredFallbackMinPlaybackSpeed != other.preferredFallbackMinPlaybackSpeed) return false
    if (preferredFallbackMaxPlaybackSpeed != other.preferredFallbackMaxPlaybackSpeed) return false
    if (preferredTargetLiveOffsetIncrementOnRebufferMs != other.preferredTargetLiveOffsetIncrementOnRebufferMs) return false
    if (preferredMaxBitrate != other.preferredMaxBitrate) return false
    if (preferredMinBitrate != other.preferredMinBitrate) return false
    if (preferredBackBufferDurationMs != other.preferredBackBufferDurationMs) return false
    if (preferredRetainBackBufferFromKeyframe != other.preferredRetainBackBufferFromKeyframe) return false

    // Reached only when every property listed above matched.
    return true
  }

  override fun hashCode(): Int {
    // Folds the properties in the same order as equals, multiplying by 31 before each addition.
    // Int properties are added as they are, without a hashCode call.
    var result = preferredInitialBufferDurationMs
    result = 31 * result + preferredMinBufferDurationMs
    result = 31 * result + preferredMaxBufferDurationMs
    // Worked with defaults: 2500, then 2500*31+50000 = 127500, then 127500*31+50000 = 4002500,
    // then 4002500*31+8000 = 124085500. The next step passes Int.MAX_VALUE and wraps silently,
    // which hash folding tolerates.
    result = 31 * result + preferredConnectTimeoutMs
    result = 31 * result + preferredReadTimeoutMs
    result = 31 * result + preferredBufferDurationAfterRebufferMs
    result = 31 * result + preferredMinLoadableRetryCount
    // On the JVM a Boolean hashes to 1231 for true and 1237 for false, so both states change the
    // result.
    result = 31 * result + autoPlayOnLoad.hashCode()
    result = 31 * result + initialStartTimeMs.hashCode()
    result = 31 * result + monitorLiveStream.hashCode()
    result = 31 * result + liveStreamMonitorConfiguration.hashCode()
    // A null property contributes 0, the same as a value whose hash is 0. For Int? properties like
    // the one at 115, null and 0 therefore add the same amount; equals still tells them apart.
    result = 31 * result + (asyncCodecProcessing?.hashCode() ?: 0)
    result = 31 * result + tunnelingMode.hashCode()
    result = 31 * result + monitorVFPO.hashCode()
    // IntRange hashes to 31*first+last, so the default 15000..40000 adds 31*15000+40000 = 505000.
    // Every empty range hashes to -1, consistent with its equality.
    result = 31 * result + vfpoMonitoringRange.hashCode()
    // Content hash, matching the contentEquals check in equals; reordering the same flags changes
    // the value.
    result = 31 * result + mediaSessionPlaybackActions.contentHashCode()
    result = 31 * result + (preferredInitialNetworkBandwidth?.hashCode() ?: 0)
    // Nullable Ints are added directly, or 0 when null, mirroring the plain Int properties above.
    result = 31 * result + (preferredMinDurationForQualityIncreaseMs ?: 0)
    result = 31 * result + (preferredMaxDurationForQualityDecreaseMs ?: 0)
    result = 31 * result + (preferredMinDurationToRetainAfterDiscardMs ?: 0)
    result = 31 * result + (preferredBandwidthFraction?.hashCode() ?: 0)
    result = 31 * result + preferredMaxPlaybackRecoveryRetryCount
    result = 31 * result + (preferredTargetLiveOffsetMs?.hashCode() ?: 0)
    result = 31 * result + (preferredMinPlaybackSpeed?.hashCode() ?: 0)
    result = 31 * result + (preferredMaxPlaybackSpeed?.hashCode() ?: 0)
    result = 31 * result + (preferredBufferedFractionToLiveEdgeForQualityIncrease?.hashCode() ?: 0)
    result = 31 * result + (preferredMinLiveStartPosition?.hashCode() ?: 0)
    result = 31 * result + (preferredSeekForwardIncrementMs?.hashCode() ?: 0)
    result = 31 * result + (preferredSeekBackIncrementMs?.hashCode() ?: 0)
    result = 31 * result + (preferredBufferTimeoutMs?.hashCode() ?: 0)
    result = 31 * result + (remoteStopLivePlaybackOnPause?.hashCode() ?: 0)
    result = 31 * result + handleAudioFocus.hashCode()
    result = 31 * result + preferredFallbackMinPlaybackSpeed.hashCode()
    result = 31 * result + preferredFallbackMaxPlaybackSpeed.hashCode()
    result = 31 * result + preferredTargetLiveOffsetIncrementOnRebufferMs.hashCode()
    result = 31 * result + (preferredMaxBitrate ?: 0)
    result = 31 * result + (preferredMinBitrate ?: 0)
    result = 31 * result + preferredBackBufferDurationMs
    result = 31 * result + preferredRetainBackBufferFromKeyframe.hashCode()
    return result
  }

  // Holds its own copy of every property. Each setter overwrites one field and returns this
  // Builder through apply, so calls chain and a later call for the same property replaces an
  // earlier one. build reads the current fields each time it is called, so the Builder can keep
  // being changed and built again. No setter or build checks ranges or ordering between values.
  class Builder {
    private var preferredInitialBufferDurationMs: Int = DEFAULT_BUFFER_FOR_PLAYBACK_MS
    private var preferredMinBufferDurationMs: Int = DEFAULT_MIN_BUFFER_MS
    private var preferredMaxBufferDurationMs: Int = DEFAULT_MAX_BUFFER_MS
    /**
     * Declared out of constructor order; only the argument position in build decides where the
     * value lands.
     */
    private var preferredBufferTimeoutMs: Long? = null
    private var preferredConnectTimeoutMs: Int = DEFAULT_CONNECT_TIMEOUT_MS
    private var preferredReadTimeoutMs: Int = DEFAULT_READ_TIMEOUT_MS
    private var preferredBufferDurationAfterRebufferMs: Int = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
    private var preferredMinLoadableRetryCount: Int = DEFAULT_MIN_LOADABLE_RETRY_COUNT
    /**
     * Both bitrate bounds stay null until their setters run, and those setters take a non-null
     * Int, so they cannot be cleared again.
     */
    private var preferredMaxBitrate: Int? = null
    private var preferredMinBitrate: Int? = null
    private var autoPlayOnLoad: Boolean = false
    /**
     * Same -1 starting value as the constructor default.
     */
    private var initialStartTimeMs: Long = -1L
    private var remoteStopLivePlaybackOnPause: Boolean? = null
    private var monitorLiveStream: Boolean = false
    /**
     * Each Builder starts with its own freshly created monitor configuration.
     */
    private var liveStreamMonitorConfiguration: LiveStreamMonitorConfiguration = LiveStreamMonitorConfiguration()
    /**
     * Stays null unless asyncCodecProcessing is called, and that setter only accepts true or
     * false.
     */
    private var asyncCodecProcessing: Boolean? = null
    private var tunnelingMode: Boolean = false
    private var monitorVFPO: Boolean = false
    private var vfpoMonitoringRange: IntRange = IntRange(DEFAULT_MIN_VFPO, DEFAULT_MAX_VFPO)
    /**
     * Shares the companion array, like the constructor default, until a caller supplies another.
     */
    private var mediaSessionPlaybackActions: Array<Long> = SUPPORTED_PLAYBACK_ACTIONS
    private var preferredInitialNetworkBandwidth: Long? = null
    private var preferredMinDurationForQualityIncreaseMs: Int? = null
    private var preferredMaxDurationForQualityDecreaseMs: Int? = null
    private var preferredMinDurationToRetainAfterDiscardMs: Int? = null
    private var preferredBandwidthFraction: Float? = null
    private var preferredMaxPlaybackRecoveryRetryCount: Int = DEFAULT_MAX_PLAYBACK_RECOVERY_RETRY_COUNT
    private var preferredTargetLiveOffsetMs: Long? = null
    private var preferredMinPlaybackSpeed: Float? = null
    private var preferredMaxPlaybackSpeed: Float? = null
    private var preferredBufferedFractionToLiveEdgeForQualityIncrease: Float? = null
    private var preferredMinLiveStartPosition: Long? = null
    private var preferredSeekForwardIncrementMs: Long? = DEFAULT_SEEK_FORWARD_INCREMENT_MS
    private var preferredSeekBackIncrementMs: Long? = DEFAULT_SEEK_BACK_INCREMENT_MS
    private var handleAudioFocus: Boolean = true
    private var preferredFallbackMinPlaybackSpeed: Float = DEFAULT_FALLBACK_MIN_PLAYBACK_SPEED
    private var preferredFallbackMaxPlaybackSpeed: Float = DEFAULT_FALLBACK_MAX_PLAYBACK_SPEED
    private var preferredTargetLiveOffsetIncrementOnRebufferMs: Long = DEFAULT_TARGET_LIVE_OFFSET_INCREMENT_ON_REBUFFER_MS
    private var preferredBackBufferDurationMs: Int = DEFAULT_BACK_BUFFER_DURATION_MS
    private var preferredRetainBackBufferFromKeyframe: Boolean = DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME

    fun preferredInitialBufferDurationMs(preferredInitialBufferDurationMs: Int) = apply {
      this.preferredInitialBufferDurationMs = preferredInitialBufferDurationMs
    }

    fun preferredMinBufferDurationMs(preferredMinBufferDurationMs: Int) = apply {
      this.preferredMinBufferDurationMs = preferredMinBufferDurationMs
    }

    fun preferredMaxBufferDurationMs(preferredMaxBufferDurationMs: Int) = apply {
      this.preferredMaxBufferDurationMs = preferredMaxBufferDurationMs
    }

    fun preferredBufferDurationAfterRebufferMs(preferredBufferDurationAfterRebufferMs: Int) = apply {
      this.preferredBufferDurationAfterRebufferMs = preferredBufferDurationAfterRebufferMs
    }

    /**
     * One of only two setters here, with remoteStopLivePlaybackOnPause, that accept null and can
     * therefore reset a nullable property to unset.
     */
    fun preferredBufferTimeoutMs(bufferTimeoutMs: Long?) = apply {
      this.preferredBufferTimeoutMs = bufferTimeoutMs
    }

    fun preferredBackBufferDurationMs(backBufferDurationMs: Int) = apply {
      this.preferredBackBufferDurationMs = backBufferDurationMs
    }

    fun preferredRetainBackBufferFromKeyframe(retainBackBufferFromKeyframe: Boolean) = apply {
      this.preferredRetainBackBufferFromKeyframe = retainBackBufferFromKeyframe
    }

    fun preferredConnectTimeoutMs(preferredConnectTimeoutMs: Int) = apply {
      this.preferredConnectTimeoutMs = preferredConnectTimeoutMs
    }

    fun preferredReadTimeoutMs(preferredReadTimeoutMs: Int) = apply { this.preferredReadTimeoutMs = preferredReadTimeoutMs }

    /**
     * No comparison with preferredMinBitrate is made, so a maximum below the minimum is passed
     * through as given.
     */
    fun preferredMaxBitrate(preferredMaxBitrate: Int) = apply { this.preferredMaxBitrate = preferredMaxBitrate }

    fun preferredMinBitrate(preferredMinBitrate: Int) = apply { this.preferredMinBitrate = preferredMinBitrate }

    fun preferredMinLoadableRetryCount(preferredMinLoadableRetryCount: Int) = apply {
      this.preferredMinLoadableRetryCount = preferredMinLoadableRetryCount
    }

    fun autoPlayOnLoad(autoPlayOnLoad: Boolean) = apply { this.autoPlayOnLoad = autoPlayOnLoad }

    fun initialStartTimeMs(initialStartTimeMs: Long) = apply { this.initialStartTimeMs = initialStartTimeMs }

    fun monitorLiveStream(monitorLiveStream: Boolean) = apply { this.monitorLiveStream = monitorLiveStream }

    fun liveStreamMonitorConfiguration(liveStreamMonitorConfiguration: LiveStreamMonitorConfiguration) = apply {
      this.liveStreamMonitorConfiguration = liveStreamMonitorConfiguration
    }

    /**
     * Once called, the property can no longer return to null through this Builder.
     */
    fun asyncCodecProcessing(asyncCodecProcessing: Boolean) = apply { this.asyncCodecProcessing = asyncCodecProcessing }

    fun tunnelingMode(tunnelingMode: Boolean) = apply { this.tunnelingMode = tunnelingMode }

    fun monitorVFPO(monitorVFPO: Boolean) = apply { this.monitorVFPO = monitorVFPO }

    fun vfpoMonitoringRange(vfpoMonitoringRange: IntRange) = apply { this.vfpoMonitoringRange = vfpoMonitoringRange }

    /**
     * Stores the caller's array reference. build passes that reference on unchanged, so later
     * writes to the array show up in every instance built from it.
     */
    fun mediaSessionPlaybackActions(mediaSessionPlaybackActions: Array<Long>) = apply {
      this.mediaSessionPlaybackActions = mediaSessionPlaybackActions
    }

    /**
     * Like most nullable properties here, this one cannot be set back to null after a value is
     * given.
     */
    fun preferredInitialNetworkBandwidth(preferredInitialNetworkBandwidth: Long) = apply {
      this.preferredInitialNetworkBandwidth = preferredInitialNetworkBandwidth
    }

    fun preferredMaxPlaybackRecoveryRetryCount(preferredMaxPlaybackRecoveryRetryCount: Int) = apply {
      this.preferredMaxPlaybackRecoveryRetryCount = preferredMaxPlaybackRecoveryRetryCount
    }

    fun preferredTargetLiveOffsetMs(preferredTargetLiveOffsetMs: Long) = apply {
      this.preferredTargetLiveOffsetMs = preferredTargetLiveOffsetMs
    }

    fun preferredMinPlaybackSpeed(preferredMinPlaybackSpeed: Float) = apply {
      this.preferredMinPlaybackSpeed = preferredMinPlaybackSpeed
    }

    fun preferredMaxPlaybackSpeed(preferredMaxPlaybackSpeed: Float) = apply {
      this.preferredMaxPlaybackSpeed = preferredMaxPlaybackSpeed
    }

    fun preferredMinLiveStartPosition(preferredMinLiveStartPosition: Long) = apply {
      this.preferredMinLiveStartPosition = preferredMinLiveStartPosition
    }

    /**
     * Takes Boolean?, so null restores the unset state.
     */
    fun remoteStopLivePlaybackOnPause(remoteStopLivePlaybackOnPause: Boolean?) = apply {
      this.remoteStopLivePlaybackOnPause = remoteStopLivePlaybackOnPause
    }

    fun handleAudioFocus(handleAudioFocus: Boolean) = apply {
      this.handleAudioFocus = handleAudioFocus
    }

    fun preferredMinDurationForQualityIncreaseMs(preferredMinDurationForQualityIncreaseMs: Int) = apply {
      this.preferredMinDurationForQualityIncreaseMs = preferredMinDurationForQualityIncreaseMs
    }

    fun preferredMaxDurationForQualityDecreaseMs(preferredMaxDurationForQualityDecreaseMs: Int) = apply {
      this.preferredMaxDurationForQualityDecreaseMs = preferredMaxDurationForQualityDecreaseMs
    }

    fun preferredMinDurationToRetainAfterDiscardMs(preferredMinDurationToRetainAfterDiscardMs: Int) = apply {
      this.preferredMinDurationToRetainAfterDiscardMs = preferredMinDurationToRetainAfterDiscardMs
    }

    fun preferredBandwidthFraction(preferredBandwidthFraction: Float) = apply {
      this.preferredBandwidthFraction = preferredBandwidthFraction
    }

    fun preferredBufferedFractionToLiveEdgeForQualityIncrease(preferredBufferedFractionToLiveEdgeForQualityIncrease: Float) = apply {
      this.preferredBufferedFractionToLiveEdgeForQualityIncrease = preferredBufferedFractionToLiveEdgeForQualityIncrease
    }

    /**
     * Sets the millisecond field, replacing its nonzero default of 15000.
     */
    fun preferredSeekForwardIncrement(preferredSeekForwardIncrementMs: Long) = apply {
      this.preferredSeekForwardIncrementMs = preferredSeekForwardIncrementMs
    }

    /**
     * Replaces the default of 5000 ms.
     */
    fun preferredSeekBackIncrement(preferredSeekBackIncrementMs: Long) = apply {
      this.preferredSeekBackIncrementMs = preferredSeekBackIncrementMs
    }

    fun preferredFallbackMinPlaybackSpeed(preferredFallbackMinPlaybackSpeed: Float) = apply {
      this.preferredFallbackMinPlaybackSpeed = preferredFallbackMinPlaybackSpeed
    }

    fun preferredFallbackMaxPlaybackSpeed(preferredFallbackMaxPlaybackSpeed: Float) = apply {
      this.preferredFallbackMaxPlaybackSpeed = preferredFallbackMaxPlaybackSpeed
    }

    fun preferredTargetLiveOffsetIncrementOnRebufferMs(preferredTargetLiveOffsetIncrementOnRebufferMs: Long) = apply {
      this.preferredTargetLiveOffsetIncrementOnRebufferMs = preferredTargetLiveOffsetIncrementOnRebufferMs
    }

    /**
     * Arguments are positional and must follow the constructor's parameter order exactly. Many
     * neighbouring parameters share a type, such as the Int? bitrate pair or the Float? speed
     * pair, so swapping two would still compile and silently exchange their values.
     */
    fun build(): PlaybackProperties {
      return PlaybackProperties(
          preferredInitialBufferDurationMs,
          preferredMinBufferDurationMs,
          preferredMaxBufferDurationMs,
          preferredConnectTimeoutMs,
          preferredReadTimeoutMs,
          preferredBufferDurationAfterRebufferMs,
          preferredMinLoadableRetryCount,
          autoPlayOnLoad,
          initialStartTimeMs,
          monitorLiveStream,
          liveStreamMonitorConfiguration,
          asyncCodecProcessing,
          tunnelingMode,
          monitorVFPO,
          vfpoMonitoringRange,
          mediaSessionPlaybackActions,
          preferredInitialNetworkBandwidth,
          preferredMinDurationForQualityIncreaseMs,
          preferredMaxDurationForQualityDecreaseMs,
          preferredMinDurationToRetainAfterDiscardMs,
          preferredBandwidthFraction,
          preferredMaxPlaybackRecoveryRetryCount,
          preferredTargetLiveOffsetMs,
          preferredMinPlaybackSpeed,
          preferredMaxPlaybackSpeed,
          preferredBufferedFractionToLiveEdgeForQualityIncrease,
          preferredMinLiveStartPosition,
          preferredSeekForwardIncrementMs,
          preferredSeekBackIncrementMs,
          preferredBufferTimeoutMs,
          remoteStopLivePlaybackOnPause,
          handleAudioFocus,
          preferredFallbackMinPlaybackSpeed,
          preferredFallbackMaxPlaybackSpeed,
          preferredTargetLiveOffsetIncrementOnRebufferMs,
          preferredMaxBitrate,
          preferredMinBitrate,
          preferredBackBufferDurationMs,
          preferredRetainBackBufferFromKeyframe)
    }

  }

  // const vals are compile-time constants inlined at each use. Changing one affects only code
  // compiled against the new value.
  companion object {
    const val DEFAULT_MIN_LOADABLE_RETRY_COUNT = 3
    const val DEFAULT_CONNECT_TIMEOUT_MS = 8000
    const val DEFAULT_READ_TIMEOUT_MS = 8000
    /**
     * By default playback starts after 2500 ms of buffer but needs 5000 ms after a rebuffer, twice
     * as much.
     */
    const val DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500
    const val DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000
    /**
     * The minimum and maximum buffer defaults are both 50000, so by default the two bounds
     * coincide.
     */
    const val DEFAULT_MIN_BUFFER_MS = 50000
    const val DEFAULT_MAX_BUFFER_MS = 50000

    /**
     * Both ends belong to the default vfpoMonitoringRange, since IntRange includes its last value.
     */
    const val DEFAULT_MIN_VFPO = 15000
    const val DEFAULT_MAX_VFPO = 40000
    const val DEFAULT_MAX_PLAYBACK_RECOVERY_RETRY_COUNT = 3
    const val DEFAULT_SEEK_FORWARD_INCREMENT_MS = 15000L
    const val DEFAULT_SEEK_BACK_INCREMENT_MS = 5000L

    /**
     * The fallback speeds sit 0.03 below and above normal speed 1.0.
     */
    const val DEFAULT_FALLBACK_MIN_PLAYBACK_SPEED = 0.97f
    const val DEFAULT_FALLBACK_MAX_PLAYBACK_SPEED = 1.03f
    const val DEFAULT_TARGET_LIVE_OFFSET_INCREMENT_ON_REBUFFER_MS = 500L
    /**
     * With 0 as the default, no back buffer duration is requested unless one is set.
     */
    const val DEFAULT_BACK_BUFFER_DURATION_MS = 0
    const val DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME = false

    // Media session playback action flags enabled by default.
    @JvmField
    val SUPPORTED_PLAYBACK_ACTIONS: Array<Long> = arrayOf(
        512L,
        4L,
        2L,
        1L,
        1048576L
    )
  }
}
