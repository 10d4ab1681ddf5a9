package com.ixlevia.clipstudio.coreclip.models;

/**
 * The kinds of overlay a clip carries; ClipOverlay parcels each kind in a list of its own.
 */
public enum OverlayType {
    TEXT,
    IMAGE
}
