package com.ixlevia.videoeffects.data.db.YeGD;

/**
 * Holder of strings that the code keeps out of sight. Each field holds a placeholder: its own
 * name, or a neutral grey where the code reads a colour, or the generic binary media type where
 * it reads one. All fields are public and not final, as in the other holders.
 */
public class KdanPdtTM {

    public static String PGPMzIzO = "PGPMzIzO";
    public static String pGftc = "pGftc";
    public static String ygmllaZFfmm = "ygmllaZFfmm";
}
