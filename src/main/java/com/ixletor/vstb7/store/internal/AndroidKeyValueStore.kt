/*
 * Stores key-value pairs in an Android SharedPreferences file. Reads go straight to the
 * preferences and return the caller's fallback when the key is absent. Each put, remove or clear
 * opens its own editor, makes one change and commits it with apply(). Separate writes are
 * therefore never grouped into one atomic change. The companion factory checks its arguments, then
 * opens the private preferences file named by storeName.
 */
package com.ixletor.vstb7.store.internal

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.ixletor.vstb7.store.KeyValueStore
import kotlin.jvm.JvmStatic

internal class AndroidKeyValueStore(private val sharedPreferences: SharedPreferences) : KeyValueStore {

    override fun putString(key: String, value: String) {
        applyTransaction {
            putString(key, value)
        }
    }

    override fun getString(key: String, fallbackValue: String): String {
        // The fallback is non-null, so the cast holds for a missing key.
        return sharedPreferences.getString(key, fallbackValue) as String
    }

    override fun putStringSet(key: String, value: Set<String>) {
        applyTransaction {
            putStringSet(key, value)
        }
    }

    override fun getStringSet(key: String, fallbackValue: Set<String>): Set<String> {
        return sharedPreferences.getStringSet(key, fallbackValue) as Set<String>
    }

    override fun putInt(key: String, value: Int) {
        applyTransaction {
            putInt(key, value)
        }
    }

    override fun getInt(key: String, fallbackValue: Int): Int {
        return sharedPreferences.getInt(key, fallbackValue)
    }

    override fun putLong(key: String, value: Long) {
        applyTransaction {
            putLong(key, value)
        }
    }

    override fun getLong(key: String, fallbackValue: Long): Long {
        return sharedPreferences.getLong(key, fallbackValue)
    }

    override fun putFloat(key: String, value: Float) {
        applyTransaction {
            putFloat(key, value)
        }
    }

    override fun getFloat(key: String, fallbackValue: Float): Float {
        return sharedPreferences.getFloat(key, fallbackValue)
    }

    override fun putBoolean(key: String, value: Boolean) {
        applyTransaction {
            putBoolean(key, value)
        }
    }

    override fun getBoolean(key: String, fallbackValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, fallbackValue)
    }

    override fun remove(key: String) {
        applyTransaction {
            remove(key)
        }
    }

    override fun clear() {
        applyTransaction {
            clear()
        }
    }

    /**
     * apply() updates the in-memory values at once, so a following get sees the change. The disk
     * write runs in the background, so a crash before it finishes can lose the change.
     */
    private fun applyTransaction(editBlock: SharedPreferences.Editor.() -> Unit) {
        val edit: SharedPreferences.Editor = sharedPreferences.edit()
        edit.editBlock()
        edit.apply()
    }

    companion object : KeyValueStore.Factory {

        const val invalidAppContextMsg = "Android Application Context must be passed"
        const val invalidStoreNameMsg = "storeName cannot be empty"

        /**
         * JvmStatic lets Java callers invoke this on the class without naming Companion.
         */
        @JvmStatic
        override fun keyValueStoreFor(applicationContext: Any?, storeName: String) : KeyValueStore {
            // Null or any non-Application context, such as an Activity, throws
            // IllegalArgumentException. After this check the smart cast lets applicationContext be
            // passed as an Application.
            require(applicationContext is Application) {
                invalidAppContextMsg
            }

            // An empty name fails here with IllegalArgumentException.
            require(storeName.isNotEmpty()) {
                invalidStoreNameMsg
            }

            val preferences = androidPreferencesForName(applicationContext, storeName)
            return AndroidKeyValueStore(preferences)
        }

        private fun androidPreferencesForName(applicationContext: Application, storeName: String) : SharedPreferences {
            // Two stores opened with the same storeName use the same preferences file.
            // MODE_PRIVATE keeps that file to this app.
            return applicationContext.getSharedPreferences(storeName, Context.MODE_PRIVATE)
        }
    }
}
