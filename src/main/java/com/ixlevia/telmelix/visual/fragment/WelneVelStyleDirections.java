/*
 * Builds navigation directions for the action_to_result id, carrying a WelneVelStyle argument. The
 * constructor is private, so toResultAction is the only way to create an action. The style is kept
 * in an untyped map under the key "style" and is converted to a Bundle entry only when
 * getArguments is called. equals and hashCode compare the style and the action id, so two actions
 * with equal styles are interchangeable.
 */
package com.ixlevia.telmelix.visual.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.config.welnevel.WelneVelStyle;

import java.io.Serializable;
import java.util.HashMap;

public class WelneVelStyleDirections {
    @NonNull
    public static WelneVelResultAction toResultAction(WelneVelStyle style) {
        return new WelneVelResultAction(style);
    }

    public static class WelneVelResultAction implements NavDirections {
        /**
         * Raw untyped map; callers read it back through casts in getStyle and getArguments.
         */
        private final HashMap arguments = new HashMap();

        private WelneVelResultAction(WelneVelStyle style) {
            this.arguments.put("style", style);
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle result = new Bundle();
            if (this.arguments.containsKey("style")) {
                WelneVelStyle style = (WelneVelStyle) this.arguments.get("style");
                // The check is on the declared class, not on the instance. A null style is always
                // written as a null parcelable, so the "style" key is still present in the Bundle.
                if (Parcelable.class.isAssignableFrom(WelneVelStyle.class) || style == null) {
                    result.putParcelable("style", (Parcelable) Parcelable.class.cast(style));
                } else if (Serializable.class.isAssignableFrom(WelneVelStyle.class)) {
                    result.putSerializable("style", (Serializable) Serializable.class.cast(style));
                } else {
                    throw new UnsupportedOperationException(WelneVelStyle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return result;
        }

        @Override
        public int getActionId() {
            return R.id.action_to_result;
        }

        public WelneVelStyle getStyle() {
            return (WelneVelStyle) this.arguments.get("style");
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            WelneVelResultAction that = (WelneVelResultAction) object;
            // Key presence is compared first, so an action holding a null style differs from one
            // without the key.
            if (this.arguments.containsKey("style") != that.arguments.containsKey("style")) {
                return false;
            }
            // A null style equals only another null style; non-null styles are compared with their
            // own equals.
            if (getStyle() != null) {
                if (!getStyle().equals(that.getStyle())) {
                    return false;
                }
            } else if (that.getStyle() != null) {
                return false;
            }
            if (getActionId() == that.getActionId()) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            int result;
            if (getStyle() != null) {
                result = getStyle().hashCode();
            } else {
                result = 0;
            }
            // Combines the style hash with the action id. A style hash of 5 and an action id of 7
            // give (31 + 5) * 31 + 7 = 1123.
            return ((31 + result) * 31) + getActionId();
        }

        public String toString() {
            return "ActionToResult(actionId=" + getActionId() + "){style=" + getStyle() + "}";
        }
    }
}
