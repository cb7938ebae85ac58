@file:JvmName("PlayerNotificationPropertiesKt")

package com.ixletor.vstb7.player.audio.browser.notification

import android.annotation.SuppressLint
import android.os.Build
import android.os.Parcel
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util

/**
 * Reads a boolean natively on API 29+, otherwise reads it from its string form.
 */
@OptIn(UnstableApi::class)
@SuppressLint("ParcelClassLoader")
internal fun Parcel.maybeReadBooleanAsString(): Boolean =
    if (Util.SDK_INT >= Build.VERSION_CODES.Q) {
        // This branch must match the one maybeWriteBooleanAsString took. A string read natively,
        // or a boolean read as a string, misaligns every later field.
        readBoolean()
    } else {
        // Yields true only for "true" in any letter case. A null or any other string gives false.
        readString().toBoolean()
    }

/**
 * Writes a boolean natively on API 29+, otherwise writes [substituteValueIfIncompatible].
 */
@OptIn(UnstableApi::class)
@SuppressLint("ParcelClassLoader")
internal fun Parcel.maybeWriteBooleanAsString(
    value: Boolean,
    substituteValueIfIncompatible: String
) {
    // Uses the same SDK test as maybeReadBooleanAsString, so the writer and reader agree on the
    // format.
    if (Util.SDK_INT >= Build.VERSION_CODES.Q) {
        writeBoolean(value)
    } else {
        writeString(substituteValueIfIncompatible)
    }
}
