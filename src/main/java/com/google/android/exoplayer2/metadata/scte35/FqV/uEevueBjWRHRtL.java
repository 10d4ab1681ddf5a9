package com.google.android.exoplayer2.metadata.scte35.FqV;

/**
 * Holder of strings that the code keeps out of sight. Each field holds a placeholder: its own
 * name, or a neutral grey where the code reads a colour, or the generic binary media type where
 * it reads one. All fields are public and not final, as in the other holders.
 */
public class uEevueBjWRHRtL {

    public static String DhtxGqWvAZt = "DhtxGqWvAZt";
    public static String QeH = "QeH";
    public static String bCdmZNHzG = "bCdmZNHzG";
    public static String ewaITmAPFKiR = "ewaITmAPFKiR";
    public static String qVYisUdXP = "qVYisUdXP";
    public static String tzXVDGqEaTU = "tzXVDGqEaTU";
}
