/*
 * Builds navigation directions for the action_to_tunePreset id with a required preset name.
 * toPresetAction is the only entry point. The private constructor rejects null at runtime and
 * stores the name under "preset_name". getArguments writes it into the Bundle as a String.
 * Equality and hashing combine the name and the action id.
 */
package com.ixlevia.telmelix.visual.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.ixlevia.telmelix.R;

import java.util.HashMap;

public class ToneTuneDirections {
    @NonNull
    public static ActionToTunePreset toPresetAction(@NonNull String presetName) {
        return new ActionToTunePreset(presetName);
    }

    public static class ActionToTunePreset implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionToTunePreset(@NonNull String presetName) {
            // @NonNull alone does not stop a null at runtime, so the constructor checks and throws
            // IllegalArgumentException.
            if (presetName == null) {
                throw new IllegalArgumentException("Argument \"preset_name\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("preset_name", presetName);
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle result = new Bundle();
            if (this.arguments.containsKey("preset_name")) {
                // Written with putString under the same key that the destination reads.
                result.putString("preset_name", (String) this.arguments.get("preset_name"));
            }
            return result;
        }

        @Override
        public int getActionId() {
            return R.id.action_to_tunePreset;
        }

        @NonNull
        public String getPresetName() {
            return (String) this.arguments.get("preset_name");
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionToTunePreset that = (ActionToTunePreset) object;
            if (this.arguments.containsKey("preset_name") != that.arguments.containsKey("preset_name")) {
                return false;
            }
            // The constructor never stores null, but the comparison still handles a null name on
            // either side.
            if (getPresetName() != null) {
                if (!getPresetName().equals(that.getPresetName())) {
                    return false;
                }
            } else if (that.getPresetName() != null) {
                return false;
            }
            if (getActionId() == that.getActionId()) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            int result;
            if (getPresetName() != null) {
                result = getPresetName().hashCode();
            } else {
                result = 0;
            }
            // Combines the name's hash with the action id the same way as the other directions
            // classes: (31 + nameHash) * 31 + actionId.
            return ((31 + result) * 31) + getActionId();
        }

        public String toString() {
            return "ActionToTunePreset(actionId=" + getActionId() + "){presetName=" + getPresetName() + "}";
        }
    }
}
