/*
 * Supplies one navigation direction to the editor action, which carries no arguments.
 */
package com.ixlevia.telmelix;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class EditorNavDirections {
  @NonNull
  public static NavDirections toEditor() {
    return new ActionOnlyNavDirections(R.id.action_to_editor);
  }
}
