/*
 * Backs the typed key-value contract with an Android SharedPreferences instance, and each write
 * opens its own editor.
 */
package tv.garrorel.app.data.local

import android.content.SharedPreferences

class SystemPreferences(
    private val mSharedPreferences: SharedPreferences
) : ISystemPreferences {
    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    override fun putData(key: String, value: String) {
        mSharedPreferences.edit().putString(key, value).apply()
    }

    override fun putData(key: String, value: Boolean) {
       mSharedPreferences.edit().putBoolean(key, value).apply()
    }

    override fun putData(key: String, value: Long) {
        mSharedPreferences.edit().putLong(key, value).apply()
    }

    override fun getValue(key: String): String? {
        return mSharedPreferences.getString(key, null)
    }

    /**
     * A key that was never stored reads as true, not false.
     */
    override fun getBoolean(key: String): Boolean {
        return mSharedPreferences.getBoolean(key, true)
    }

    /**
     * A key that was never stored reads as 0.
     */
    override fun getLong(key: String): Long {
        return mSharedPreferences.getLong(key, 0)
    }
}
