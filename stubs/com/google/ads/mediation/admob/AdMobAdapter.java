/*
 * Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob), which no registry
 * serves: its class keys the network extras of an AdRequest.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
