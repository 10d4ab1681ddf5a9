/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.feedad), which no registry
 * serves. The code only hands these VAST properties on to AdEvents.loaded.
 */
package com.iab.omid.library.feedad.adsession.media;

public final class VastProperties {
}
