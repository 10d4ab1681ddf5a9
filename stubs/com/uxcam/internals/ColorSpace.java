/*
 * Stand-in for the colour space type of UXCam's screen video encoder (com.uxcam.internals), which
 * no registry serves: the encoder takes YUV 4:2:0 with full-range luma.
 */
package com.uxcam.internals;

public enum ColorSpace { YUV420J }
