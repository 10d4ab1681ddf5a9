/*
 * Stand-in for UXCam's build environment type (com.uxcam.env), which no registry serves: the
 * environment a session is verified under, sent as its name.
 */
package com.uxcam.env;

public enum Environment { DEBUG, RELEASE }
