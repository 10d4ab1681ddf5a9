package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.cloningstamp.visual.components.EditorCloneComponent;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.EditorOutlineView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View references for one inflated layout. Instances come only from bind, so every public field is
 * non-null once an object exists.
 */
public final class EditorCloneBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ColorPickerLayout colorPickerLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final EditorCloneComponent cloneComponent;

  @NonNull
  public final EditorOutlineView outlineView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Parameters follow lookup order rather than field order, with outlineView before
   * fragmentContainer.
   */
  private EditorCloneBinding2(@NonNull ConstraintLayout rootView, @NonNull BottomBar bottomBar,
      @NonNull ColorPickerLayout colorPickerLayout, @NonNull EditorOutlineView outlineView,
      @NonNull FragmentContainerView fragmentContainer,
      @NonNull EditorCloneComponent cloneComponent, @NonNull RecyclerView recyclerView,
      @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.colorPickerLayout = colorPickerLayout;
    this.fragmentContainer = fragmentContainer;
    this.cloneComponent = cloneComponent;
    this.outlineView = outlineView;
    this.recyclerView = recyclerView;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorCloneBinding2 bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress so that, after a break, the exception names the view
    // that was absent.
    int id;
    // The first null lookup breaks out of this block; the constructor runs only when all seven
    // views are found.
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.color_picker;
      ColorPickerLayout colorPickerLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerLayout == null) {
        break missingId;
      }

      id = R.id.outline_view;
      EditorOutlineView outlineView = ViewBindings.findChildViewById(rootView, id);
      if (outlineView == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorCloneComponent cloneComponent = ViewBindings.findChildViewById(rootView, id);
      if (cloneComponent == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Any other type throws ClassCastException instead of
      // the missing-view exception, and only after all lookups succeed.
      return new EditorCloneBinding2((ConstraintLayout) rootView, bottomBar, colorPickerLayout,
          outlineView, fragmentContainer, cloneComponent, recyclerView, frameLayout);
    }
    // getResourceName turns the numeric id into its resource name for the message. It throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
