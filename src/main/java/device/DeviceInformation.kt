/*
 * Device details sent with the key validation. imei() is the app-scoped Android id (the IMEI is not
 * readable by apps).
 */
package device

import android.content.Context
import android.os.Build
import android.provider.Settings

class DeviceInformation(private val context: Context) {
    fun imei(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun os(): String = "Android " + Build.VERSION.RELEASE

    fun device(): String = Build.MANUFACTURER + " " + Build.MODEL
}
