/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.yoc), which no registry serves:
 * who reports an ad's impression or media events.
 */
package com.iab.omid.library.yoc.adsession;

public enum Owner { NATIVE, JAVASCRIPT, NONE }
