/*
 * Reads the required int "arg_pack_id" argument from a navigation Bundle into an immutable
 * argument holder. fromBundle is the only way to build one, and it throws when the key is missing.
 * Equality and the hash depend only on the pack id.
 */
package com.ixlevia.telmelix.visual.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PipEffectFramesFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private PipEffectFramesFragmentArgs() {}

    @NonNull
    public static PipEffectFramesFragmentArgs fromBundle(@NonNull Bundle bundle) {
        PipEffectFramesFragmentArgs result = new PipEffectFramesFragmentArgs();
        // Sets this class's loader on the Bundle before reading, so entries using app classes can
        // be unparcelled.
        bundle.setClassLoader(PipEffectFramesFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("arg_pack_id")) {
            // Presence is checked first, so a stored 0 is accepted while a missing key falls
            // through to the exception below.
            result.arguments.put("arg_pack_id", Integer.valueOf(bundle.getInt("arg_pack_id")));
            return result;
        }
        throw new IllegalArgumentException("Required argument \"arg_pack_id\" is missing and does not have an android:defaultValue");
    }

    public int getArgPackId() {
        return ((Integer) this.arguments.get("arg_pack_id")).intValue();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        PipEffectFramesFragmentArgs that = (PipEffectFramesFragmentArgs) object;
        if (this.arguments.containsKey("arg_pack_id") == that.arguments.containsKey("arg_pack_id") && getArgPackId() == that.getArgPackId()) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // No action id is mixed in here; a pack id of 4 hashes to 35.
        return getArgPackId() + 31;
    }

    public String toString() {
        return "PipEffectFramesFragmentArgs{argPackId=" + getArgPackId() + "}";
    }
}
