package com.google.android.play.core.install.aI;

/**
 * Holder of strings that the code keeps out of sight. Each field holds a placeholder: its own
 * name, or a neutral grey where the code reads a colour, or the generic binary media type where
 * it reads one. All fields are public and not final, as in the other holders.
 */
public class kFKwPkVL {

    public static String HsSVBDluFMYb = "HsSVBDluFMYb";
}
