package app.serialization

import com.google.gson.Gson

/**
 * The Gson that plain data and saved sessions are read and written with: the full instance, whose
 * adapters cover every cookie a session's operations hold (a crop's ZoomState among them).
 */
object GsonProvider {
    @JvmStatic
    fun getGson(): Gson = FullGsonHolder.gson

    @JvmStatic
    fun get(): Gson = getGson()
}
