/*
 * Binds the editor layout: a ConstraintLayout root with a required fragment container, a required
 * side panel wrapped in its own RecyclerPanelBinding, and optional top and bottom panels. inflate
 * delegates to inflateAttached, which inflates the layout, attaches it on request, then calls
 * bind. bind resolves the views, builds nested bindings for the panel subtrees, and throws naming
 * the first missing required view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;
import com.ixlevia.telmelix.R;

public final class EditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final ContainerBinding topPanel;

  @Nullable
  public final TwoPanelBinding bottomPanel;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * A nested binding that RecyclerPanelBinding.bind builds from the view with the
   * viewrecycler_panel id.
   */
  @NonNull
  public final RecyclerPanelBinding sidePanel;

  @NonNull
  public final ConstraintLayout content;

  private EditorBinding(@NonNull ConstraintLayout rootView, @Nullable ContainerBinding topPanel,
      @Nullable TwoPanelBinding bottomPanel, @NonNull FragmentContainerView fragmentContainer,
      @NonNull RecyclerPanelBinding sidePanel, @NonNull ConstraintLayout content) {
    this.rootView = rootView;
    this.topPanel = topPanel;
    this.bottomPanel = bottomPanel;
    this.fragmentContainer = fragmentContainer;
    this.sidePanel = sidePanel;
    this.content = content;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateAttached(inflater, null, false);
  }

  @NonNull
  public static EditorBinding inflateAttached(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false gives the root its layout params without attaching it, so
    // inflate returns the root itself. A true attachToParent with a null parent makes addView
    // throw.
    View root = inflater.inflate(R.layout.editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below;
    // the top and bottom panels are optional.
    int id;
    missingId: {
      ContainerBinding topPanel;
      // The optional panels are looked up first. Their ids are overwritten by the next required
      // lookup, so a break never reports them.
      id = R.id.top_panel1;
      View topPanel1 = ViewBindings.findChildViewById(rootView, id);
      if (topPanel1 == null) {
        topPanel = null;
      } else {
        topPanel = ContainerBinding.bind(topPanel1);
      }

      TwoPanelBinding bottomPanel;
      id = R.id.bottom_panel1;
      View bottomPanel1 = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel1 == null) {
        bottomPanel = null;
      } else {
        bottomPanel = TwoPanelBinding.bind(bottomPanel1);
      }

      // From here on every view is required, and a missing one ends the block with its id.
      id = R.id.fragment_container_2;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View sidePanel = ViewBindings.findChildViewById(rootView, id);
      if (sidePanel == null) {
        break missingId;
      }
      // The nested binding is created only after the null check, so RecyclerPanelBinding.bind
      // always receives a non-null view.
      RecyclerPanelBinding sidePanelBinding = RecyclerPanelBinding.bind(sidePanel);

      // content and the root are the same ConstraintLayout reference; a root of another type makes
      // this cast throw.
      ConstraintLayout content = (ConstraintLayout) rootView;

      return new EditorBinding((ConstraintLayout) rootView, topPanel, bottomPanel,
          fragmentContainer, sidePanelBinding, content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
