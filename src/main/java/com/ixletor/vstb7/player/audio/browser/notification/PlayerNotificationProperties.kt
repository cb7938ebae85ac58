package com.ixletor.vstb7.player.audio.browser.notification

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import com.ixletor.vstb7.util.applicationContext

/**
 * A class representing properties related to a player notification. Properties can be
 * set from the [Builder] class.
 *
 * @property [playerNotificationID] [Int] representing the notification ID. Defaulted to a
 * random number.
 * @property [playerNotificationChannelID] [String] representing the notification channel ID
 * in Android 8+ (Oreo). Defaulted to the application package ID.
 * @property [pendingIntent] [PendingIntent] used when notification/player is tapped.
 * @property [showRewindAction] [Boolean] whether to show rewind option. Defaulted to true.
 * @property [showFastForwardAction] [Boolean] whether to show fast forward option. Defaulted to true.
 * @property [showRewindActionInCompactView] [Boolean] whether to show rewind option in collapsed
 * state. Defaulted to true.
 * @property [showFastForwardActionInCompactView] [Boolean] whether to show fast forward option in
 * collapsed state. Defaulted to true.
 * @property [showPreviousAction] [Boolean] whether to show previous option. Defaulted to true.
 * @property [showNextAction] [Boolean] whether to show next option. Defaulted to true.
 * @property [showPlayPauseActions] [Boolean] whether to show both the play and pause options.
 * Defaulted to true.
 * @property [showStopAction] [Boolean] whether to show stop option. Defaulted to false.
 * @property [showPlayPauseActionsForLive] [Boolean] whether to show both the play and pause options
 * for Live content. Defaulted to false.
 * @property [showStopActionForLive] [Boolean] whether to show stop option for Live
 * content. Defaulted to true.
 *
 */
data class PlayerNotificationProperties(
    val playerNotificationID: Int = (1L..10000L).random().toInt(),
    val playerNotificationChannelID: String = applicationContext.packageName,
    val pendingIntent: PendingIntent? = null,
    val showRewindAction: Boolean = true,
    val showFastForwardAction: Boolean = true,
    val showRewindActionInCompactView: Boolean = true,
    val showFastForwardActionInCompactView: Boolean = true,
    val showPreviousAction: Boolean = true,
    val showNextAction: Boolean = true,
    val showPlayPauseActions: Boolean = true,
    val showStopAction: Boolean = false,
    val showPlayPauseActionsForLive: Boolean = false,
    val showStopActionForLive: Boolean = true
) : Parcelable {

    class Builder {
        /**
         * Drawn once per Builder from 1..10000 inclusive, so it is never 0. Every build() from the
         * same Builder shares this ID unless playerNotificationId() overrides it.
         */
        private var playerNotificationID: Int =
            (1L..10000L).random().toInt()
        /**
         * Reads applicationContext when the Builder is created, so that context must already be
         * available.
         */
        private var playerNotificationChannelID: String = applicationContext.packageName
        private var pendingIntent: PendingIntent? = null
        /**
         * These defaults repeat the constructor defaults by hand. Change both together, or built
         * and directly constructed instances will differ.
         */
        private var showRewindAction: Boolean = true
        private var showFastForwardAction: Boolean = true
        private var showRewindActionInCompactView: Boolean = true
        private var showFastForwardActionInCompactView: Boolean = true
        private var showPreviousAction: Boolean = true
        private var showNextAction: Boolean = true
        private var showPlayPauseActions: Boolean = true
        private var showStopAction: Boolean = false
        private var showPlayPauseActionsLive: Boolean = false
        private var showStopActionForLive: Boolean = true

        /**
         * Sets the notification ID.
         *
         * @param playerNotificationId a [Int]
         *
         */
        fun playerNotificationId(playerNotificationId: Int) =
            apply { this.playerNotificationID = playerNotificationId }

        /**
         * Sets the pending intent to be executed when notification/player is tapped.
         *
         * @param pendingIntent a [PendingIntent]
         *
         */
        fun pendingIntent(pendingIntent: PendingIntent?) =
            apply { this.pendingIntent = pendingIntent }

        /**
         * Sets the ID of the notification channel.
         *
         * @param playerNotificationChannelId a [String] to represent the notification channel.
         *
         */
        fun playerNotificationChannelId(playerNotificationChannelId: String) =
            apply { this.playerNotificationChannelID = playerNotificationChannelId }

        /**
         * Sets whether to show rewind action on media notification.
         *
         * @param showRewindAction a [Boolean]
         *
         */
        fun showRewindAction(showRewindAction: Boolean) =
            apply { this.showRewindAction = showRewindAction }

        /**
         * Sets whether to show fast forward action on media notification.
         *
         * @param showFastForwardAction a [Boolean]
         *
         */
        fun showFastForwardAction(showFastForwardAction: Boolean) =
            apply { this.showFastForwardAction = showFastForwardAction }

        /**
         * Sets whether to show rewind action when the notification is in collapsed mode.
         *
         * @param showRewindActionInCompactView a [Boolean]
         *
         */
        fun showRewindActionInCompactView(showRewindActionInCompactView: Boolean) =
            apply { this.showRewindActionInCompactView = showRewindActionInCompactView }

        /**
         * Sets whether to show fast forward action when the notification is in collapsed mode.
         *
         * @param showFastForwardActionInCompactView a [Boolean]
         *
         */
        fun showFastForwardActionInCompactView(showFastForwardActionInCompactView: Boolean) =
            apply { this.showFastForwardActionInCompactView = showFastForwardActionInCompactView }

        /**
         * Sets whether to show previous action on media notification.
         *
         * @param showPreviousAction a [Boolean]
         *
         */
        fun showPreviousAction(showPreviousAction: Boolean) = apply {
            this.showPreviousAction = showPreviousAction
        }

        /**
         * Sets whether to show next action on media notification.
         *
         * @param showNextAction a [Boolean]
         *
         */
        fun showNextAction(showNextAction: Boolean) =
            apply { this.showNextAction = showNextAction }

        /**
         * Sets whether to show play and pause actions on the media notification.
         *
         * @param showPlayPauseActions a [Boolean]
         *
         */
        fun showPlayPauseActions(showPlayPauseActions: Boolean) =
            apply { this.showPlayPauseActions = showPlayPauseActions }

        /**
         * Sets whether to show stop action on media notification.
         *
         * @param showStopAction a [Boolean]
         *
         */
        fun showStopAction(showStopAction: Boolean) =
            apply { this.showStopAction = showStopAction }

        /**
         * Sets whether to show play and pause actions on Live stream's media notification.
         *
         * @param showPlayPauseActionsLive a [Boolean]
         *
         */
        fun showPlayPauseActionsLive(showPlayPauseActionsLive: Boolean) =
            apply { this.showPlayPauseActionsLive = showPlayPauseActionsLive }

        /**
         * Sets whether to show stop action on Live stream's media notification.
         *
         * @param showStopActionForLive a [Boolean]
         *
         */
        fun showStopActionForLive(showStopActionForLive: Boolean) =
            apply { this.showStopActionForLive = showStopActionForLive }

        /**
         * Returns a new instance of [PlayerNotificationProperties] based on properties set
         * from this [Builder] instance.
         */
        fun build(): PlayerNotificationProperties {
            // Named arguments keep this correct even though showPlayPauseActionsForLive is passed
            // before showStopAction, unlike the declaration order.
            return PlayerNotificationProperties(
                playerNotificationID = playerNotificationID,
                playerNotificationChannelID = playerNotificationChannelID,
                pendingIntent = pendingIntent,
                showRewindAction = showRewindAction,
                showFastForwardAction = showFastForwardAction,
                showRewindActionInCompactView = showRewindActionInCompactView,
                showFastForwardActionInCompactView = showFastForwardActionInCompactView,
                showPreviousAction = showPreviousAction,
                showNextAction = showNextAction,
                showPlayPauseActions = showPlayPauseActions,
                showPlayPauseActionsForLive = showPlayPauseActionsLive,
                showStopAction = showStopAction,
                showStopActionForLive = showStopActionForLive
            )
        }
    }

    /**
     * The companion object named CREATOR supplies the static CREATOR field that Parcelable needs.
     * Reads are positional and must follow writeToParcel exactly: ID, channel ID, pending intent,
     * then the ten flags in declaration order.
     */
    @SuppressLint("ParcelCreator")
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readParcelable(PendingIntent::class.java.classLoader),
        parcel.maybeReadBooleanAsString(),
        parcel.maybeReadBooleanAsString(),
        parcel.maybeReadBooleanAsString(),
        parcel.maybeReadBooleanAsString(),
        parcel.maybeReadBooleanAsString(),
        parcel.maybeReadBooleanAsString(),
        parcel.maybeReadBooleanAsString(),
        parcel.maybeReadBooleanAsString(),
        parcel.maybeReadBooleanAsString(),
        parcel.maybeReadBooleanAsString()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to the order or number of fields written here must be matched in the Parcel
     * constructor, or later values shift into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(playerNotificationID)
        parcel.writeString(playerNotificationChannelID)
        parcel.writeParcelable(pendingIntent, flags)
        // Below API 29 the flag is written as "true" or "false", which maybeReadBooleanAsString
        // parses back to the same value.
        parcel.maybeWriteBooleanAsString(showRewindAction, showRewindAction.toString())
        parcel.maybeWriteBooleanAsString(showFastForwardAction, showFastForwardAction.toString())
        parcel.maybeWriteBooleanAsString(
            showRewindActionInCompactView,
            showRewindActionInCompactView.toString()
        )
        parcel.maybeWriteBooleanAsString(
            showFastForwardActionInCompactView,
            showFastForwardActionInCompactView.toString()
        )
        parcel.maybeWriteBooleanAsString(showPreviousAction, showPreviousAction.toString())
        parcel.maybeWriteBooleanAsString(showNextAction, showNextAction.toString())
        parcel.maybeWriteBooleanAsString(showPlayPauseActions, showPlayPauseActions.toString())
        // showStopAction comes before showPlayPauseActionsForLive here, matching the declaration
        // order the Parcel constructor reads in.
        parcel.maybeWriteBooleanAsString(showStopAction, showStopAction.toString())
        parcel.maybeWriteBooleanAsString(
            showPlayPauseActionsForLive,
            showPlayPauseActionsForLive.toString()
        )
        parcel.maybeWriteBooleanAsString(
            showStopActionForLive,
            showStopActionForLive.toString()
        )
    }

    companion object CREATOR : Parcelable.Creator<PlayerNotificationProperties> {
        override fun createFromParcel(parcel: Parcel): PlayerNotificationProperties {
            return PlayerNotificationProperties(parcel)
        }

        /**
         * The array slots start out null. Parcel fills them when it reads a typed array.
         */
        override fun newArray(size: Int): Array<PlayerNotificationProperties?> {
            return arrayOfNulls(size)
        }
    }
}
