/*
 * Declares a typed key-value store for booleans, ints, longs and strings, where each getter takes
 * a fallback default, plus removal of one key or all keys.
 */
package com.solsato.common

interface AuthMeModelPreferenceHelper {
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)

    fun getInt(key: String, defaultValue: Int): Int
    fun putInt(key: String, value: Int)

    fun getLong(key: String, defaultValue: Long): Long
    fun putLong(key: String, value: Long)

    fun getString(key: String, defaultValue: String): String
    fun putString(key: String, value: String)

    fun remove(key: String)
    fun clearAll()
}
