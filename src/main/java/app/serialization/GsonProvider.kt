package app.serialization

import com.google.gson.Gson

/**
 * The Gson that plain data and saved sessions are read and written with: the basic instance with
 * the operation and text-cookie adapters. Exports use FullGsonHolder instead.
 */
object GsonProvider {
    @JvmStatic
    fun getGson(): Gson = BasicGsonHolder.gson

    @JvmStatic
    fun get(): Gson = getGson()
}
