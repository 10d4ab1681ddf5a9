/*
 * Inflates and binds the main editor screen into one holder: a background view, grid and clone
 * components, two video effect components, a color picker, panels, containers and a bottom bar.
 * bind finds each child in a fixed order. The top panel, the header and both barriers may be
 * absent and stay null; every other child is required, and the first missing one ends the lookup
 * with an exception. Most ids here are integer literals, not R fields, so getResourceName in the
 * error path is what turns a failing number into a readable name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.cloningstamp.visual.components.EditorCloneComponent;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.GridPainter;
import com.ixlevia.telmelix.visual.components.SolteRiaView;
import com.ixlevia.videoeffects.visual.component.VideoEffectComponent;

public final class SolteRiaEditorBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * May be null: bind stores this lookup result without checking it.
   */
  public final Barrier barrier;

  public final BottomBar bottomBar;

  public final SolteRiaView backgroundView;

  public final EditorCloneComponent cloneComponent;

  public final ColorPickerLayout colorPicker;

  public final FragmentContainerView fragmentContainer;

  public final FrameLayout frameLayout;

  public final GridPainter gridPainter;

  /**
   * Null when no child has this id; otherwise a TwoPanelBinding over that subtree.
   */
  public final TwoPanelBinding header;

  public final RecyclerPanelBinding recyclerPanel;

  public final RecyclerView recyclerView;

  /**
   * May be null for the same reason as barrier: its lookup is stored unchecked.
   */
  public final Barrier secondBarrier;

  /**
   * A second VideoEffectComponent, found under a different id from videoEffectView. Both are
   * required.
   */
  public final VideoEffectComponent secondVideoEffectView;

  /**
   * Null when the matching child is absent; otherwise a ContainerBinding over that subtree.
   */
  public final ContainerBinding topPanel;

  public final VideoEffectComponent videoEffectView;

  private SolteRiaEditorBinding(ConstraintLayout rootView,
      SolteRiaView backgroundView, ContainerBinding topPanel,
      TwoPanelBinding header, Barrier barrier,
      VideoEffectComponent videoEffectView, BottomBar bottomBar,
      ColorPickerLayout colorPicker, FragmentContainerView fragmentContainer,
      GridPainter gridPainter, EditorCloneComponent cloneComponent,
      RecyclerPanelBinding recyclerPanel, RecyclerView recyclerView,
      FrameLayout frameLayout, Barrier secondBarrier,
      VideoEffectComponent secondVideoEffectView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.topPanel = topPanel;
    this.header = header;
    this.barrier = barrier;
    this.videoEffectView = videoEffectView;
    this.bottomBar = bottomBar;
    this.colorPicker = colorPicker;
    this.fragmentContainer = fragmentContainer;
    this.gridPainter = gridPainter;
    this.cloneComponent = cloneComponent;
    this.recyclerPanel = recyclerPanel;
    this.recyclerView = recyclerView;
    this.frameLayout = frameLayout;
    this.secondBarrier = secondBarrier;
    this.secondVideoEffectView = secondVideoEffectView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SolteRiaEditorBinding inflate(LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  public static SolteRiaEditorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is given by its integer resource value. It is inflated unattached and added by
    // hand only when attachToParent is set, which needs a non-null parent.
    View root = inflater.inflate(2131558523, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SolteRiaEditorBinding bind(View rootView) {
    int id;
    missingId: {
      // The background is required and checked first, so if it is missing, bind throws before the
      // top panel or header is even searched.
      id = 2131362128;
      SolteRiaView backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = 2131362139;
      View viewtopPanel = ViewBindings.findChildViewById(rootView, id);
      ContainerBinding topPanel;
      // A missing top panel just leaves topPanel null. The next assignment overwrites id, so this
      // lookup can never be named in the error.
      if (viewtopPanel != null) {
        topPanel = ContainerBinding.bind(viewtopPanel);
      } else {
        topPanel = null;
      }

      id = 2131362140;
      View viewheader = ViewBindings.findChildViewById(rootView, id);
      TwoPanelBinding header;
      if (viewheader != null) {
        header = TwoPanelBinding.bind(viewheader);
      } else {
        header = null;
      }

      id = 2131362145;
      // The result is not checked, so the constructor may get null here; id is overwritten by the
      // next lookup either way.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);

      id = 2131362163;
      VideoEffectComponent videoEffectView = ViewBindings.findChildViewById(rootView, id);
      if (videoEffectView == null) {
        break missingId;
      }

      id = 2131362179;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = 2131362499;
      ColorPickerLayout colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = 2131362865;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = 2131362904;
      GridPainter gridPainter = ViewBindings.findChildViewById(rootView, id);
      if (gridPainter == null) {
        break missingId;
      }

      id = 2131363149;
      EditorCloneComponent cloneComponent = ViewBindings.findChildViewById(rootView, id);
      if (cloneComponent == null) {
        break missingId;
      }

      id = 2131363501;
      View viewrecyclerPanel = ViewBindings.findChildViewById(rootView, id);
      if (viewrecyclerPanel == null) {
        break missingId;
      }
      // Reached only with a non-null subtree, so the nested binding always starts from an existing
      // view.
      RecyclerPanelBinding recyclerPanel = RecyclerPanelBinding.bind(viewrecyclerPanel);

      // This id is the only one read from an R field here. findChildViewById compares plain int
      // values, so it behaves the same as the literals around it.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131363692;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131364342;
      // Like the first barrier, this result goes to the constructor unchecked and may be null.
      Barrier secondBarrier = ViewBindings.findChildViewById(rootView, id);

      id = 2131364348;
      VideoEffectComponent secondVideoEffectView = ViewBindings.findChildViewById(rootView, id);
      if (secondVideoEffectView == null) {
        break missingId;
      }

      // Sixteen arguments must match the constructor's parameter order exactly. Two Barriers and
      // two VideoEffectComponents share types, so swapping either pair would compile and bind the
      // wrong view.
      return new SolteRiaEditorBinding((ConstraintLayout) rootView, backgroundView,
          topPanel, header, barrier, videoEffectView, bottomBar, colorPicker, fragmentContainer,
          gridPainter, cloneComponent, recyclerPanel, recyclerView, frameLayout, secondBarrier,
          secondVideoEffectView);
    }
    // Example: if the bottom bar lookup finds nothing, id still holds that lookup's literal. The
    // later lookups are skipped, and the message shows the literal's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
