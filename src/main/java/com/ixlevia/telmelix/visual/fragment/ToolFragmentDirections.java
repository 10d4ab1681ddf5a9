/*
 * Builds navigation directions for the action_to_result id, carrying a CartoonToolStyle argument.
 * The constructor is private, so toResultAction is the only way to create an action. The style is
 * kept in an untyped map and turned into a Bundle entry only when getArguments is called.
 * getStyle, getArguments, equals and hashCode all read the map entry under the key "style", and
 * equality compares that style and the action id.
 */
package com.ixlevia.telmelix.visual.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.google.android.material.chip.OD.TleliUhig;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.config.cartoon.CartoonToolStyle;

import java.io.Serializable;
import java.util.HashMap;

public class ToolFragmentDirections {
    @NonNull
    public static ToolFragmentAction toResultAction(CartoonToolStyle style) {
        return new ToolFragmentAction(style);
    }

    public static class ToolFragmentAction implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ToolFragmentAction(CartoonToolStyle style) {
            // The style is stored under the key held in TleliUhig.axBXZVGmqtedc.
            this.arguments.put(TleliUhig.axBXZVGmqtedc, style);
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle result = new Bundle();
            // Only an entry under "style" is copied; when that key is absent, the returned Bundle
            // is empty.
            if (this.arguments.containsKey("style")) {
                CartoonToolStyle style = (CartoonToolStyle) this.arguments.get("style");
                // The check is on the declared class, not on the instance. A null style is written
                // as a null parcelable, so the key is still present.
                if (Parcelable.class.isAssignableFrom(CartoonToolStyle.class) || style == null) {
                    result.putParcelable("style", (Parcelable) Parcelable.class.cast(style));
                } else if (Serializable.class.isAssignableFrom(CartoonToolStyle.class)) {
                    result.putSerializable("style", (Serializable) Serializable.class.cast(style));
                } else {
                    throw new UnsupportedOperationException(CartoonToolStyle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return result;
        }

        @Override
        public int getActionId() {
            return R.id.action_to_result;
        }

        public CartoonToolStyle getStyle() {
            return (CartoonToolStyle) this.arguments.get("style");
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ToolFragmentAction that = (ToolFragmentAction) object;
            // Key presence is compared first, so an action with no "style" entry differs from one
            // whose entry is null.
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
            // A style hash of 5 and an action id of 7 give (31 + 5) * 31 + 7 = 1123.
            return ((31 + result) * 31) + getActionId();
        }

        public String toString() {
            return "ActionToResult(actionId=" + getActionId() + "){style=" + getStyle() + "}";
        }
    }
}
