/*
 * A static factory returns a new platform ShortcutInfo.Builder for a context and shortcut id,
 * which the caller then configures and builds.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ShortcutInfo;

import androidx.annotation.NonNull;

public final class ShortcutBuilders {

  @NonNull
  public static ShortcutInfo.Builder newShortcutBuilder(Context context, String id) {
    return new ShortcutInfo.Builder(context, id);
  }

}
