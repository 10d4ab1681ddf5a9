/*
 * Stand-in for the Unity Ads SCAR adapter's ad format (com.unity3d.scar.adapter.common.scarads),
 * which no registry serves: the kind of ad a placement is initialised for.
 */
package com.unity3d.scar.adapter.common.scarads;

public enum UnityAdFormat { BANNER, INTERSTITIAL, REWARDED }
