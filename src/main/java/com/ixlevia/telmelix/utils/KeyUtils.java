/*
 * The key of the pack lock column (PackageTable's "lock", read and written through
 * app.crypto.SecureStrings): the lock holds a pack's purchase state, so this is the key of a
 * purchase check. The code holds no such key and none is made here, as with
 * app.crypto.SignatureVerifier: getKey always throws, SecureStrings' catch answers "", and every
 * pack reads locked.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;

public final class KeyUtils {

    private KeyUtils() {
    }

    public static String getKey(Context context) {
        throw new IllegalStateException("No key for the pack lock ships with the app");
    }
}
