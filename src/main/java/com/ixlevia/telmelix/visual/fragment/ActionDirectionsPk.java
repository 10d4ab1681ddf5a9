/*
 * Returns argument-free navigation directions for the action_to_pk id, a new
 * ActionOnlyNavDirections on each call.
 */
package com.ixlevia.telmelix.visual.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ixlevia.telmelix.R;

public class ActionDirectionsPk {
    public static NavDirections toAction() {
        return new ActionOnlyNavDirections(R.id.action_to_pk);
    }
}
