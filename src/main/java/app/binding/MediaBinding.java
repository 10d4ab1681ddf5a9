/*
 * Binds a media screen made of a bottom bar, a frame layout, a PhotoView, a media3 PlayerView, a
 * recycler view and an optional view stub. inflate creates the layout and forwards its root to
 * bind. bind requires the first five views and throws naming the first absent id, but accepts a
 * missing stub as null. Callers must therefore null-check stubView before inflating it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MediaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A ViewStub removes itself from the hierarchy when inflated. Binding the same root again after
   * that finds nothing here, and this field is null. It is also null if the layout never had the
   * stub.
   */
  @Nullable
  public final ViewStub stubView;

  private MediaBinding(@NonNull ConstraintLayout rootView, @NonNull BottomBar bottomBar,
      @NonNull FrameLayout frameLayout, @NonNull PhotoView photoView,
      @NonNull PlayerView playerView, @NonNull RecyclerView recyclerView,
      @Nullable ViewStub stubView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.frameLayout = frameLayout;
    this.photoView = photoView;
    this.playerView = playerView;
    this.recyclerView = recyclerView;
    this.stubView = stubView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is attached by hand only when asked, so the layout is never added to parent twice.
    View root = inflater.inflate(R.layout.media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      BottomBar bottomBar;
      id = R.id.bottom_bar;
      bottomBar = (BottomBar) ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      FrameLayout frameLayout;
      id = R.id.frame_layout_4;
      frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      PhotoView photoView;
      id = R.id.photo_view;
      photoView = (PhotoView) ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      PlayerView playerView;
      id = R.id.player_view;
      playerView = (PlayerView) ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      RecyclerView recyclerView;
      id = R.id.recycler_view;
      recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      ViewStub stubView;
      id = R.id.stub_view;
      // No null check follows. This is the one optional lookup, so a missing stub never triggers
      // the exception below.
      stubView = (ViewStub) ViewBindings.findChildViewById(rootView, id);

      // Reached once the five required views are found; the root is cast to ConstraintLayout only
      // here.
      return new MediaBinding((ConstraintLayout) rootView, bottomBar, frameLayout, photoView,
          playerView, recyclerView, stubView);
    }
    // id can only be bottom_bar, frame_layout_4, photo_view, player_view or recycler_view here,
    // since the stub lookup never breaks out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
