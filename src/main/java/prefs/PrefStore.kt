/*
 * Abstraction for saving and reading nullable string values by key.
 */
package prefs

interface PrefStore {
    fun putString(key: String, value: String?)
    fun getString(key: String, default: String?): String?
}
