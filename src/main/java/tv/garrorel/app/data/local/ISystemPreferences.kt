/*
 * Declares a key-value store contract with overloaded typed writes and typed reads by key.
 */
package tv.garrorel.app.data.local

interface ISystemPreferences {
    fun putData(key: String, value: String)
    fun putData(key: String, value: Boolean)
    fun putData(key: String, value: Long)
    fun getValue(key: String): String?
    fun getBoolean(key: String): Boolean
    fun getLong(key: String): Long
}
