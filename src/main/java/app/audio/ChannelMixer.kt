package app.audio

import java.nio.ShortBuffer

/**
 * Represents a mechanism to compute the amount of required
 * buffer space for a pending conversion process as well as
 * performing down-mixing or up-mixing between mono or stereo
 * audio.
 */
@Suppress("unused")
interface ChannelMixer {

    /**
     * Computes the number of shorts required in the output buffer
     * for the provided number of input shorts when doing a
     * conversion.  For example, taking mono to stereo would need
     * two times the number of shorts as the input.
     */
    fun computeOutputSize(inputSize: Int): Int

    /**
     * Places fully translated data into the output buffer.  The
     * buffer sizes must match the input and results in whatever
     * strategy is in play.
     */
    fun process(input: ShortBuffer, output: ShortBuffer)

    companion object {

        /**
         * Generates a [ChannelMixer] appropriate for the input
         * channel count. This will result in either
         * [PassthroughChannels], [DownmixChannels],
         * or [UpmixChannels] depending on if
         * they are the same or not.
         */
        fun createMixer(inputChannels: Int, outputChannels: Int): ChannelMixer {
            // Only mono (1) and stereo (2) pass; any other count makes check throw
            // IllegalStateException.
            val supported = listOf(1, 2)
            check (inputChannels in supported) {
                "Input channel count not supported: $inputChannels"
            }
            check (outputChannels in supported) {
                "Output channel count not supported: $outputChannels"
            }

            // If the input is less than the output, we are taking us from
            // mono to stereo. If more, the input is stereo and we are
            // doing mono.  Otherwise, channels are equal and we don't
            // need to do anything.
            return when {
                // Given the checks, this is only 1 in and 2 out, so the output needs twice the
                // shorts, e.g. 512 in gives 1024 out.
                inputChannels < outputChannels -> {
                    UpmixChannels()
                }
                // Only 2 in and 1 out can reach here.
                inputChannels > outputChannels -> {
                    DownmixChannels()
                }
                else -> {
                    // Equal counts, either 1 to 1 or 2 to 2.
                    PassthroughChannels()
                }
            }
        }
    }
}
