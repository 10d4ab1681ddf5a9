/*
 * Converts a position in the Mode list into an Android PorterDuff blend mode, an Xfermode or a
 * display name, and converts positions to and from a separate set of fixed integer ids. Each Mode
 * constant stores the ordinal of its PorterDuff.Mode counterpart, and toPorterDuffMode looks that
 * ordinal up in PorterDuff.Mode.values(). toXfermode and getModeName both build on
 * toPorterDuffMode.
 */
package com.ixlevia.telmelix.utils;

import app.rtb.constants.MessageStrings;

import android.graphics.PorterDuffXfermode;

public class BlendPorterDuff {
    /**
     * Declaration order defines the position values that every static method here uses, so
     * reordering constants changes what stored positions mean.
     */
    public enum Mode {
        /**
         * The value -1 has no PorterDuff counterpart, so toPorterDuffMode returns null for NORMAL.
         */
        NORMAL(-1),
        ADD(android.graphics.PorterDuff.Mode.ADD.ordinal()),
        MULTIPLY(android.graphics.PorterDuff.Mode.MULTIPLY.ordinal()),
        SCREEN(android.graphics.PorterDuff.Mode.SCREEN.ordinal()),
        OVERLAY(android.graphics.PorterDuff.Mode.OVERLAY.ordinal()),
        DARKEN(android.graphics.PorterDuff.Mode.DARKEN.ordinal()),
        LIGHTEN(android.graphics.PorterDuff.Mode.LIGHTEN.ordinal());

        int nativeInt;

        Mode(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /**
     * Returns null for a position outside the Mode list and for NORMAL: position 0 yields null,
     * while position 1 yields PorterDuff.Mode.ADD.
     */
    public static android.graphics.PorterDuff.Mode toPorterDuffMode(int position) {
        Mode[] modes = Mode.values();

        if (position < 0 || position >= modes.length) {
            return null;
        }

        Mode mode = modes[position];
        android.graphics.PorterDuff.Mode[] porterDuffModes = android.graphics.PorterDuff.Mode.values();
        if (mode.nativeInt < 0 || mode.nativeInt >= porterDuffModes.length) {
            return null;
        }

        return porterDuffModes[mode.nativeInt];
    }

    public static PorterDuffXfermode toXfermode(int position) {
        android.graphics.PorterDuff.Mode porterDuffMode = toPorterDuffMode(position);
        if (porterDuffMode != null) {
            return new PorterDuffXfermode(porterDuffMode);
        }
        return null;
    }

    /**
     * Any position that resolves to null, NORMAL included, falls back to
     * MessageStrings.fallbackModeName.
     */
    public static String getModeName(int position) {
        android.graphics.PorterDuff.Mode porterDuffMode = toPorterDuffMode(position);
        String str = MessageStrings.fallbackModeName;

        if (porterDuffMode == null) {
            return str;
        }

        switch (porterDuffMode) {
            case DARKEN: return "DARKEN";
            case LIGHTEN: return "LIGHTEN";
            case MULTIPLY: return "MULTIPLY";
            case SCREEN: return "SCREEN";
            case ADD: return "ADD";
            case OVERLAY: return "OVERLAY";
            default: return str;
        }
    }

    /**
     * Positions that match no case, NORMAL included, give 0. fromLegacyId reverses this mapping,
     * so position 1 (ADD) gives 14 and fromLegacyId(14) gives 1 back.
     */
    public static int toLegacyId(int position) {
        if (position == Mode.ADD.ordinal()) {
            return 14;
        }
        if (position == Mode.MULTIPLY.ordinal()) {
            return 7;
        }
        if (position == Mode.SCREEN.ordinal()) {
            return 2;
        }
        if (position == Mode.OVERLAY.ordinal()) {
            return 10;
        }
        if (position == Mode.DARKEN.ordinal()) {
            return 9;
        }
        if (position == Mode.LIGHTEN.ordinal()) {
            return 1;
        }
        return 0;
    }

    /**
     * Any unknown id, 0 included, maps to NORMAL's position 0.
     */
    public static int fromLegacyId(int legacyId) {
        switch (legacyId) {
            case 1:
                return Mode.LIGHTEN.ordinal();
            case 2:
                return Mode.SCREEN.ordinal();
            case 7:
                return Mode.MULTIPLY.ordinal();
            case 10:
                return Mode.OVERLAY.ordinal();
            case 9:
                return Mode.DARKEN.ordinal();
            case 14:
                return Mode.ADD.ordinal();
            default:
                return Mode.NORMAL.ordinal();
        }
    }
}
