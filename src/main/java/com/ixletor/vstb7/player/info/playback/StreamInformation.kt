package com.ixletor.vstb7.player.info.playback

import android.os.Parcel
import android.os.Parcelable

/**
 * A class for storing stream related playback information. Information is not necessarily related to VO/AO rendered stream at the time.
 *
 * This object should not be assumed to contain information related to rendered audio/video
 */
data class StreamInformation(
    /**
     * The buffered range for the stream
     *
     * @property bufferedRange The current buffered range.
     */
    val bufferedRange: BufferedRange = BufferedRange(),
    /**
     * The decoded frame rate
     *
     * @property decodedFrameRate The current decoded frame rate of the video stream
     */
    val decodedFrameRate: Int = -1,
    /**
     * The displayable frame rate
     *
     * @property displayedFrameRate The current frame rate of the displayable video stream
     */
    val displayedFrameRate: Int = -1,
    /**
     * The total number of dropped decoded frames
     *
     * @property droppedDecodedFrameCount The current total number of dropped decoded frames
     */
    val droppedDecodedFrameCount: Int = 0,
    /**
     * The total number of dropped displayable frames
     *
     * @property droppedDisplayableFrameCount The current total number of dropped display frames
     */
    val droppedDisplayableFrameCount: Int = 0,
    /**
     * The video resolution of the stream
     *
     * @property videoResolution The current video resolution of the video stream
     */
    val videoResolution: VideoResolution = VideoResolution(),
    /**
     * The current audio decoder
     *
     * @property audioDecoderInfo The current audio decoder information
     */
    val audioDecoderInfo: DecoderInfo = DecoderInfo("UNKNOWN", CodecType.UNKNOWN),
    /**
     * The current video decoder information
     *
     * @property videoDecoderInfo The current video decoder information
     */
    val videoDecoderInfo: DecoderInfo = DecoderInfo("UNKNOWN", CodecType.UNKNOWN),
    /**
     * The startup time for the video
     *
     * @property startupTimeMs The current startup time for video data
     */
    val startupTimeMs: Long = -1L,
    /**
     * The current estimated quality bitrate from the ABR component.
     *
     * **WARNING:** This value *MAY* include a small amount of forward-share Indicated Bandwidth, which will
     * throw off this value near boundary/segment transitions.  Thus it should not be used
     * for an accurate measurement of bandwidth, but server as an indicator of averaged out quality.
     *
     * @property timeWeightedIndicatedBitRate The current ABR indicated bitrate (media only)
     */
    val timeWeightedIndicatedBitRate: Double = -1.0,
    /**
     * The stall rate in # stalls / second of playback
     *
     * @property stallRate The rate at which stalls were observed in watched time (between 0 and 1)
     */
    val stallRate: Double = 0.0,
    /**
     * The ratio of time waiting to time playing
     *
     * @property stallWaitRatio The ratio of wait time to watch time (playback + stalled + paused)
     */
    val stallWaitRatio: Double = 0.0,
    /**
     * The total amount of time stalled in a session
     *
     * @property totalStallTimeMs The total amount of time stalled (in ms)
     */
    val totalStallTimeMs: Long = -1L,
    /**
     * The total number of stalls in a session
     *
     * @property numberOfStalls The total number of stalls in this session instance.
     */
    val numberOfStalls: Int = 0,
    /**
     * The offset between system time and presentation time of processed video frames
     *
     * When this value is positive, it represents the delay between system time and video playback time,
     * if negative then the stream is playing back slower than the playback time.
     *
     * @property videoFrameProcessingOffsetAverage The average video frame processing offset according to system time
     */
    val videoFrameProcessingOffsetAverage: Long = -1L,
    /**
     * Total number of frames skipped to get to the previous keyframe when an ffwd command is issued.
     *
     * This is useful for debugging network/playback when fastforwards are made and the Keyframe Interval of the
     * media stream is unknown.
     *
     * @property droppedToKeyframeCount Total number of frames skipped to get to a previous keyframe.
     */
    val droppedToKeyframeCount: Int = -1,
    /**
     * Total amount of time watched by the user (in ms). This value corresponds to the amount of time in which AO is being rendered to SW or HW.
     *
     * @property totalPlayTimeMs The total amount of viewable playback.
     */
    val totalPlayTimeMs: Long = -1L,
    /**
     * Total amount of time the user paused the stream (in ms). This corresponds to the amount of time paused to play a new stream.
     *
     * @property totalPausedTimeMs The total amount of being paused (whether or not buffering or playing is occuring).
     */
    val totalPausedTimeMs: Long = -1L,
    /**
     * Total amount of time the player was waiting for data (in ms). This includes stalled time, or time recovering from a stalled event. This does not include seeking.
     *
     * @property totalWaitTimeMs The total amount of time the player was waiting for data during playback (for forward progress).
     */
    val totalWaitTimeMs: Long = -1L,
    /**
     * Total amount of time the player was seeking data (in ms).
     *
     * @property totalSeekTimeMs The total amount of time the player was seeking data either forward or backward
     */
    val totalSeekTimeMs: Long = -1L,
    /**
     * Watched duration of the program selected (in ms). This includes all ad breaks.
     *
     * @property programWatchedDurationMs The total amount of time watched by the user, including ad breaks.
     */
    val programWatchedDurationMs: Long = -1L,
    val streamStartUpTimeData: StreamStartUpTimeData = StreamStartUpTimeData()
) : Parcelable {

    /**
     * Reads must follow the exact order and types used in writeToParcel, because a Parcel holds no
     * field names. A changed position or width shifts every later value, so a new field has to be
     * added at the same place in both methods. The !! turns a null nested object into a
     * NullPointerException, since these properties are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(BufferedRange::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable(VideoResolution::class.java.classLoader)!!,
        parcel.readParcelable(DecoderInfo::class.java.classLoader)!!,
        parcel.readParcelable(DecoderInfo::class.java.classLoader)!!,
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readParcelable(StreamStartUpTimeData::class.java.classLoader)!!
    )

    /**
     * Writes 22 values in constructor order, with nested objects placed inline through their own
     * Parcelable code. Sentinel defaults such as -1 are written as-is, so the receiver still sees
     * "not set" values as -1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(bufferedRange, flags)
        parcel.writeInt(decodedFrameRate)
        parcel.writeInt(displayedFrameRate)
        parcel.writeInt(droppedDecodedFrameCount)
        parcel.writeInt(droppedDisplayableFrameCount)
        // The two DecoderInfo entries have the same type and differ only by position: audio is
        // written before video. Swapping these lines would silently swap the decoders on the
        // reading side.
        parcel.writeParcelable(videoResolution, flags)
        parcel.writeParcelable(audioDecoderInfo, flags)
        parcel.writeParcelable(videoDecoderInfo, flags)
        parcel.writeLong(startupTimeMs)
        // The three doubles stay together between startupTimeMs and totalStallTimeMs. Turning any
        // of them into an Int would misalign every value that follows.
        parcel.writeDouble(timeWeightedIndicatedBitRate)
        parcel.writeDouble(stallRate)
        parcel.writeDouble(stallWaitRatio)
        parcel.writeLong(totalStallTimeMs)
        parcel.writeInt(numberOfStalls)
        parcel.writeLong(videoFrameProcessingOffsetAverage)
        parcel.writeInt(droppedToKeyframeCount)
        parcel.writeLong(totalPlayTimeMs)
        parcel.writeLong(totalPausedTimeMs)
        parcel.writeLong(totalWaitTimeMs)
        parcel.writeLong(totalSeekTimeMs)
        parcel.writeLong(programWatchedDurationMs)
        // This is written last and read last. A field added after it needs a matching read after
        // the final readParcelable.
        parcel.writeParcelable(streamStartUpTimeData, flags)
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR so that Android finds the static CREATOR field it
     * needs to rebuild this class from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<StreamInformation> {
        override fun createFromParcel(parcel: Parcel): StreamInformation {
            return StreamInformation(parcel)
        }

        /**
         * The array starts full of nulls. The caller fills the slots after it calls
         * createFromParcel for each element.
         */
        override fun newArray(size: Int): Array<StreamInformation?> {
            return arrayOfNulls(size)
        }
    }
}
