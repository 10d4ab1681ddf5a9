/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.yoc), which no registry serves:
 * why a view that covers the ad is not counted as hiding it.
 */
package com.iab.omid.library.yoc.adsession;

public enum FriendlyObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }
