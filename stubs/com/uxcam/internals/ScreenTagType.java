/*
 * Stand-in for UXCam's screen tag type (com.uxcam.internals), which no registry serves: how a
 * screen's name was tagged.
 */
package com.uxcam.internals;

public enum ScreenTagType { ACTIVITY_MANUAL }
