package com.ixlevia.clipstudio.data

/**
 * Where a clip's audio track (AudioCookie) comes from: a music pack (its packId) or a file the
 * user picked (its audioPath).
 */
enum class ClipAudioType {
    PACK,
    FILE
}
