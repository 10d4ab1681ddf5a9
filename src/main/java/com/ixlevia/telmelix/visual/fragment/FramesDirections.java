/*
 * Builds navigation directions for the action_to_frames id with a required int pack id. The
 * private constructor always stores the id as a boxed Integer under "arg_pack_id". getArguments
 * writes it into the Bundle with putInt. Equality and hashing use the pack id and the action id.
 */
package com.ixlevia.telmelix.visual.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.ixlevia.telmelix.R;

import java.util.HashMap;

public class FramesDirections {
    @NonNull
    public static ActionToFrames toFramesAction(int argPackId) {
        return new ActionToFrames(argPackId);
    }

    public static class ActionToFrames implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionToFrames(int argPackId) {
            // The id is boxed because the map holds objects; getArgPackId unboxes it again.
            this.arguments.put("arg_pack_id", Integer.valueOf(argPackId));
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle result = new Bundle();
            if (this.arguments.containsKey("arg_pack_id")) {
                // The stored Integer is unboxed and written as a primitive int under the same key
                // that the destination reads.
                result.putInt("arg_pack_id", ((Integer) this.arguments.get("arg_pack_id")).intValue());
            }
            return result;
        }

        @Override
        public int getActionId() {
            return R.id.action_to_frames;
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
            ActionToFrames that = (ActionToFrames) object;
            // Equal only when key presence, pack id and action id all match.
            if (this.arguments.containsKey("arg_pack_id") != that.arguments.containsKey("arg_pack_id") || getArgPackId() != that.getArgPackId() || getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // A pack id of 4 and an action id of 10 give (4 + 31) * 31 + 10 = 1095.
            return ((getArgPackId() + 31) * 31) + getActionId();
        }

        public String toString() {
            return "ActionToFrames(actionId=" + getActionId() + "){argPackId=" + getArgPackId() + "}";
        }
    }
}
