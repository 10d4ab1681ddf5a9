/*
 * Supplies one navigation direction to the filter action, which carries no arguments.
 */
package com.ixlevia.telmelix;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class FilterNavDirections {
  @NonNull
  public static NavDirections toFilter() {
    return new ActionOnlyNavDirections(R.id.action_toFilter);
  }
}
