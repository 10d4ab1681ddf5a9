/*
 * Declares one check that says whether the frame for a given time may proceed.
 */
package app.filters

interface FrameGate {
    fun isFrameReady(timeUs: Long): Boolean
}
