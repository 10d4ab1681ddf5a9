/*
 * Binds the editor layout into typed fields for its bottom bar, content area, two fragment
 * containers, operations component and nested recycler panel. inflate builds the tree from the
 * layout resource and calls bind, which looks up each child by ID. The two included top and bottom
 * panels are optional and stay null when absent. Every other child is required, and the first one
 * not found ends binding with a NullPointerException naming its ID. The recycler panel is required
 * like a plain view and is then wrapped in its own binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorLightningComponent;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class EditorLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when no view under R.id.top_panel1 exists; otherwise the nested binding for that included
   * view.
   */
  @Nullable
  public final ContainerBinding container;

  @NonNull
  public final BottomBar bottomBar;

  /**
   * Holds the view found under R.id.content_layout.
   */
  @NonNull
  public final ConstraintLayout editorLayout;

  /**
   * Holds the view found under R.id.fragment_container_2.
   */
  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Holds the view found under R.id.operations_component.
   */
  @NonNull
  public final EditorLightningComponent lightningComponent;

  /**
   * Null when no view under R.id.bottom_panel1 exists; otherwise the nested binding for that
   * included view.
   */
  @Nullable
  public final TwoPanelBinding twoPanel;

  /**
   * Holds the view found under R.id.fragment_container_4.
   */
  @NonNull
  public final FragmentContainerView bottomFragmentContainer;

  /**
   * Built from the view under R.id.viewrecycler_panel only after that view has been found.
   */
  @NonNull
  public final RecyclerPanelBinding recyclerPanel;

  /**
   * Both FragmentContainerView parameters share a type: bind passes fragment_container before
   * bottom_fragment_container, and swapping them would still compile.
   */
  private EditorLayoutBinding(@NonNull ConstraintLayout rootView,
                              @Nullable ContainerBinding container, @Nullable TwoPanelBinding twoPanel,
                              @NonNull BottomBar bottomBar, @NonNull ConstraintLayout editorLayout,
                              @NonNull FragmentContainerView fragmentContainer,
                              @NonNull EditorLightningComponent lightningComponent,
                              @NonNull RecyclerPanelBinding recyclerPanel,
                              @NonNull FragmentContainerView bottomFragmentContainer) {
    this.rootView = rootView;
    this.container = container;
    this.twoPanel = twoPanel;
    this.bottomBar = bottomBar;
    this.editorLayout = editorLayout;
    this.fragmentContainer = fragmentContainer;
    this.lightningComponent = lightningComponent;
    this.recyclerPanel = recyclerPanel;
    this.bottomFragmentContainer = bottomFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout parameters are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the ConstraintLayout root that bind casts;
    // a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.editor_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorLayoutBinding bind(@NonNull View rootView) {
    // id holds the ID looked up last, so a missing view can be named in the exception.
    int id;
    // A null result for any required view breaks out to the throw; the two optional includes never
    // break out.
    missingId: {
      View view = rootView;
      id = R.id.top_panel1;
      View container_include = ViewBindings.findChildViewById(view, id);
      ContainerBinding binding_container_include;
      if (container_include != null) {
        binding_container_include = ContainerBinding.bind(container_include);
      } else {
        binding_container_include = null;
      }

      view = rootView;
      id = R.id.bottom_panel1;
      View include_two_panel = ViewBindings.findChildViewById(view, id);
      TwoPanelBinding binding_include_two_panel;
      if (include_two_panel != null) {
        binding_include_two_panel = TwoPanelBinding.bind(include_two_panel);
      } else {
        binding_include_two_panel = null;
      }

      view = rootView;
      id = R.id.bottom_bar;
      BottomBar bottom_bar = (BottomBar) ViewBindings.findChildViewById(view, id);
      if (bottom_bar == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout editor_layout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
      if (editor_layout == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      FragmentContainerView fragment_container = (FragmentContainerView) ViewBindings.findChildViewById(view, id);
      if (fragment_container == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorLightningComponent lightning_component = (EditorLightningComponent) ViewBindings.findChildViewById(view, id);
      if (lightning_component == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View recycler_panel = ViewBindings.findChildViewById(view, id);
      if (recycler_panel == null) {
        break missingId;
      }
      // The nested bind runs only after the null check above, because it needs an existing view.
      RecyclerPanelBinding binding_recycler_panel = RecyclerPanelBinding.bind(recycler_panel);

      id = R.id.fragment_container_4;
      FragmentContainerView bottom_fragment_container = (FragmentContainerView) ViewBindings.findChildViewById(view, id);
      if (bottom_fragment_container == null) {
        break missingId;
      }

      return new EditorLayoutBinding((ConstraintLayout) rootView, binding_container_include,
          binding_include_two_panel, bottom_bar, editor_layout, fragment_container,
          lightning_component, binding_recycler_panel, bottom_fragment_container);
    }
    // Because lookups stop at the first gap, a layout missing both R.id.bottom_bar and
    // R.id.fragment_container_4 reports only bottom_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
