package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class EffectCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View lock;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final View newHighlightViewItem;

  @NonNull
  public final View markView;

  private EffectCategoryBinding(@NonNull FrameLayout rootView, @NonNull View lock, @NonNull ImageView preview, @NonNull View newHighlightViewItem, @NonNull View markView) {
    this.rootView = rootView;
    this.lock = lock;
    this.preview = preview;
    this.newHighlightViewItem = newHighlightViewItem;
    this.markView = markView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EffectCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EffectCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.effect_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EffectCategoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lock;
      View lock = ViewBindings.findChildViewById(rootView, id);
      if (lock == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.new_highlight_view_item;
      View newHighlightViewItem = ViewBindings.findChildViewById(rootView, id);
      if (newHighlightViewItem == null) {
        break missingId;
      }

      id = R.id.mark_view;
      View markView = ViewBindings.findChildViewById(rootView, id);
      if (markView == null) {
        break missingId;
      }

      return new EffectCategoryBinding((FrameLayout) rootView, lock, preview, newHighlightViewItem, markView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
