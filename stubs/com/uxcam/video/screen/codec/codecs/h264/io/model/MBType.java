/*
 * Stand-in for the macroblock type of UXCam's H.264 screen video encoder
 * (com.uxcam.video.screen.codec.codecs.h264.io.model), which no registry serves: the encoder
 * codes every macroblock as intra 16x16.
 */
package com.uxcam.video.screen.codec.codecs.h264.io.model;

public enum MBType { I_16x16 }
