/*
 * Implements PrefStore on the app's default SharedPreferences, looked up from the context on every
 * call.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class SharedPrefStore(
  private val context: Context
) : PrefStore {

  override fun putString(key: String, value: String?) 
{
      val prefs: SharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context)
      val editor: SharedPreferences.Editor = prefs.edit()
      editor.putString(key, value)
      // apply updates the in-memory values at once and writes to disk in the background; a null
      // value removes the key.
      editor.apply()
  }

  override fun getString(key: String, default: String?): String? 
{
      return PreferenceManager
          .getDefaultSharedPreferences(context)
          .getString(key, default)
  }
}
