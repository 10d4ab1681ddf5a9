package com.ironsource.mediationsdk.adunit.adapter.internal.iz;

/**
 * Holder of strings that the code keeps out of sight. Each field holds a placeholder: its own
 * name, or a neutral grey where the code reads a colour, or the generic binary media type where
 * it reads one. All fields are public and not final, as in the other holders.
 */
public class HmHVvjoeTO {

    public static String EAgigZuFYEXObaC = "#808080";
    public static String PYQ = "#808080";
}
