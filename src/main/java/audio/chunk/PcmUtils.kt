/*
 * Converts 16-bit interleaved PCM sizes between bits, bytes, samples, shorts and microseconds.
 */
package audio.chunk

fun pcm16BitRate(sampleRate: Int, channels: Int) = sampleRate * channels * 16

/**
 * Integer division truncates, so 1 byte at 44100 Hz mono gives 11 µs.
 */
fun bytesToUs(bytes: Int, sampleRate: Int, channels: Int) = (bytes.toLong() * 1000000L) / (2 * sampleRate * channels)

fun samplesToBytes(samples: Int, channels: Int) = samples * channels * 2

fun shortsToUs(shorts: Int, sampleRate: Int, channels: Int) = bytesToUs(shorts * 2, sampleRate, channels)
