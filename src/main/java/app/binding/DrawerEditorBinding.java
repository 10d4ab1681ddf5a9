/*
 * Binds the drawer editor layout, rooted at a DrawerLayout, into typed fields and nested bindings.
 * inflate builds it from a layout resource given as a raw integer and calls bind, which looks up
 * each child by ID. Two included panels are optional and become null when absent. The image group
 * and the wrapper row are required includes: each is found as a plain view and then bound through
 * its own binding class. Any required child that is not found stops binding with a
 * NullPointerException naming the ID that failed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.PhotoViewWithVideoLayer;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class DrawerEditorBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @Nullable
  public final ContainerBinding container;

  /**
   * The same object as rootView: bind stores the root itself here rather than looking up a child.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RecyclerView frameLayout;

  /**
   * Holds the view found under ID 2131363920, cast to ImageButton.
   */
  @NonNull
  public final ImageButton guideline;

  @NonNull
  public final ImageGroupBinding imageGroup;

  /**
   * Holds the view found under ID 2131363441, cast to NavigationView.
   */
  @NonNull
  public final NavigationView imageView;

  @NonNull
  public final PhotoViewWithVideoLayer photoLayer;

  @Nullable
  public final TwoPanelBinding twoPanel;

  @NonNull
  public final ImageButtonRowBinding wrapper;

  /**
   * The parameter order differs from the field declaration order, and bind passes its arguments in
   * this parameter order.
   */
  private DrawerEditorBinding(@NonNull DrawerLayout rootView,
      @Nullable ContainerBinding container, @Nullable TwoPanelBinding twoPanel,
      @NonNull ImageGroupBinding imageGroup, @NonNull DrawerLayout drawerLayout,
      @NonNull PhotoViewWithVideoLayer photoLayer, @NonNull NavigationView imageView,
      @NonNull RecyclerView frameLayout, @NonNull ImageButton guideline,
      @NonNull ImageButtonRowBinding wrapper) {
    this.rootView = rootView;
    this.container = container;
    this.twoPanel = twoPanel;
    this.imageGroup = imageGroup;
    this.drawerLayout = drawerLayout;
    this.photoLayer = photoLayer;
    this.imageView = imageView;
    this.frameLayout = frameLayout;
    this.guideline = guideline;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the DrawerLayout root that bind casts; a true
    // attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(2131558477, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerEditorBinding bind(@NonNull View rootView) {
    // id holds the ID looked up last, so a missing view can be named in the exception.
    int id;
    missingId: {
      View view = rootView;
      id = 2131362139;
      // Optional include: a null result leaves the container field null instead of breaking out.
      View container_include = ViewBindings.findChildViewById(view, id);
      ContainerBinding binding_container_include;
      if (container_include != null) {
        binding_container_include = ContainerBinding.bind(container_include);
      } else {
        binding_container_include = null;
      }

      view = rootView;
      id = 2131362140;
      View include_two_panel = ViewBindings.findChildViewById(view, id);
      TwoPanelBinding binding_include_two_panel;
      if (include_two_panel != null) {
        binding_include_two_panel = TwoPanelBinding.bind(include_two_panel);
      } else {
        binding_include_two_panel = null;
      }

      view = rootView;
      id = 2131362179;
      // Required include: a missing group breaks out, and its nested binding is built only once
      // the view is known to exist.
      View image_group = ViewBindings.findChildViewById(view, id);
      if (image_group == null) {
        break missingId;
      }
      ImageGroupBinding binding_image_group = ImageGroupBinding.bind(image_group);

      // The root is cast directly with no ID lookup, so a root of another type throws
      // ClassCastException here instead of reaching the missing-ID message.
      DrawerLayout drawerLayout = (DrawerLayout) view;

      id = 2131363149;
      PhotoViewWithVideoLayer photo_layer = (PhotoViewWithVideoLayer) ViewBindings.findChildViewById(view, id);
      if (photo_layer == null) {
        break missingId;
      }

      id = 2131363441;
      NavigationView image_view = (NavigationView) ViewBindings.findChildViewById(view, id);
      if (image_view == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView frame_layout = (RecyclerView) ViewBindings.findChildViewById(view, id);
      if (frame_layout == null) {
        break missingId;
      }

      id = 2131363920;
      ImageButton guideline = (ImageButton) ViewBindings.findChildViewById(view, id);
      if (guideline == null) {
        break missingId;
      }

      id = 2131364231;
      // The wrapper is checked like a plain view first, then bound as an ImageButtonRowBinding, so
      // the error names this ID if it is absent.
      View wrapper = ViewBindings.findChildViewById(view, id);
      if (wrapper == null) {
        break missingId;
      }
      ImageButtonRowBinding binding_wrapper = ImageButtonRowBinding.bind(wrapper);

      return new DrawerEditorBinding((DrawerLayout) rootView, binding_container_include,
          binding_include_two_panel, binding_image_group, drawerLayout, photo_layer, image_view,
          frame_layout, guideline, binding_wrapper);
    }
    // getResourceName turns whichever numeric ID failed last into a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
