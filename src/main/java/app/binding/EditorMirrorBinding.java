/*
 * Inflates the editor mirror layout and binds a bottom bar, a mirror view, an included recycler
 * panel, left and right panels, a recycler view and a separator, plus an optional content layout.
 * bind checks the required views in field order. It builds the nested RecyclerPanelBinding as soon
 * as the included panel is found, and throws an exception naming the first missing id. The root is
 * kept as a plain View and is never cast, so a root of any type is accepted.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorMirrorView;


public final class EditorMirrorBinding implements ViewBinding {
  /**
   * Typed as View because bind stores rootView without a cast.
   */
  @NonNull
  private final View root;

  @NonNull
  public final BottomBar bottomBar;

  /**
   * Nullable: bind stores whatever the lookup returns, so this is null when the layout has no
   * content_layout child.
   */
  @Nullable
  public final LinearLayout contentLayout;

  @NonNull
  public final EditorMirrorView mirrorView;

  @NonNull
  public final RecyclerPanelBinding includedPanel;

  @NonNull
  public final RelativeLayout leftPanel;

  @NonNull
  public final RelativeLayout rightPanel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View separator;

  private EditorMirrorBinding(@NonNull View root, @NonNull BottomBar bottomBar,
      @Nullable LinearLayout contentLayout, @NonNull EditorMirrorView mirrorView,
      @NonNull RecyclerPanelBinding includedPanel, @NonNull RelativeLayout leftPanel,
      @NonNull RelativeLayout rightPanel, @NonNull RecyclerView recyclerView,
      @NonNull View separator) {
    this.root = root;
    this.bottomBar = bottomBar;
    this.contentLayout = contentLayout;
    this.mirrorView = mirrorView;
    this.includedPanel = includedPanel;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.recyclerView = recyclerView;
    this.separator = separator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static EditorMirrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorMirrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root, while a non-null parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.editor_mirror, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, otherwise NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorMirrorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // Optional: only present in some layout variants
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout);

      id = R.id.mirror_view;
      EditorMirrorView mirrorView = ViewBindings.findChildViewById(rootView, id);
      if (mirrorView == null) {
        break missingId;
      }

      id = R.id.include_panel;
      View includePanel = ViewBindings.findChildViewById(rootView, id);
      if (includePanel == null) {
        break missingId;
      }
      // The nested binding is built before left_panel and the later views are checked, so a
      // failure inside it surfaces before any later missing view is reported.
      RecyclerPanelBinding binding_includePanel = RecyclerPanelBinding.bind(includePanel);

      id = R.id.left_panel;
      RelativeLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.right_panel;
      RelativeLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // rootView is passed without a cast, so a wrong root type is not detected at bind time.
      return new EditorMirrorBinding(rootView, bottomBar, contentLayout, mirrorView,
          binding_includePanel, leftPanel, rightPanel, recyclerView, separator);
    }
    // Reached only through a break; id names the first missing required view, for example
    // R.id.left_panel if the mirror view and the included panel were found but the left panel was
    // not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
