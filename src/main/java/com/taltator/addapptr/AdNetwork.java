package com.taltator.addapptr;

/**
 * The ad networks that the mediation layer loads ads from; consent is asked and ads are bound per
 * network.
 */
public enum AdNetwork {
    ADMOB,
    DFP,
    APPLOVIN,
    APPLOVINMAX,
    BLUESTACK,
    FACEBOOK,
    INLOCO,
    IRONSOURCENEW,
    KIDOZ,
    PUBNATIVE,
    UNITY,
    VUNGLE
}
