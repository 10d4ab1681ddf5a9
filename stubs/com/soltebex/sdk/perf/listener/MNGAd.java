/*
 * Stand-in for the MNG ad SDK (com.soltebex, renamed), whose internals no registry
 * serves: an ad that reports to an MNGAdListener.
 */
package com.soltebex.sdk.perf.listener;

public interface MNGAd {
}
