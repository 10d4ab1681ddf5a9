/*
 * Delegates to FilterNavDirections.toFilter, returning whatever directions that shared factory
 * builds.
 */
package com.ixlevia.telmelix.visual.fragment;

import androidx.navigation.NavDirections;

import com.ixlevia.telmelix.FilterNavDirections;

public class ActionDirectionsSi {
    public static NavDirections toFilterAction() {
        return FilterNavDirections.toFilter();
    }
}
