package com.ixlevia.telmelix.utils

import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Writes a downloaded music track to path: Empty when the whole stream was written, Failure with
 * the cause otherwise. The stream is closed either way.
 */
class Mp3Writer(private val path: String, private val input: InputStream) {
    fun write(): Result2 = try {
        val file = File(path)
        file.parentFile?.mkdirs()
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        Result2.Empty
    } catch (e: IOException) {
        Result2.Failure(e)
    }
}
