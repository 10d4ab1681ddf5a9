/*
 * Offers three argument-free navigation directions, for the action_to_first, action_to_second and
 * action_to_third ids, each a new ActionOnlyNavDirections on every call.
 */
package com.ixlevia.telmelix.visual.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ixlevia.telmelix.R;

public class ActionDirectionsUk {
    public static NavDirections toFirstAction() {
        return new ActionOnlyNavDirections(R.id.action_to_first);
    }

    public static NavDirections toSecondAction() {
        return new ActionOnlyNavDirections(R.id.action_to_second);
    }

    public static NavDirections toThirdAction() {
        return new ActionOnlyNavDirections(R.id.action_to_third);
    }
}
