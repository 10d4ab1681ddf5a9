/*
 * Binds a ConstraintLayout panel with ten required children: two RecyclerViews, a
 * RoundedFrameLayout, four TextViews, an ImageButton, a Button and a FrameLayout. bind checks them
 * one by one in declaration order. It either returns a fully populated binding or throws on the
 * first missing id, so no field of a returned instance is null. The class only holds references;
 * it sets no listeners or content on the views.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class ContentPanelBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  public final RecyclerView recyclerView;

  /**
   * Found under the image_button id; the view with that id must be a RoundedFrameLayout or the
   * assignment in bind throws ClassCastException.
   */
  public final RoundedFrameLayout roundedFrame;

  public final TextView titleView;

  public final ImageButton closeButton;

  public final TextView valueView;

  public final TextView labelView;

  public final Button actionButton;

  public final RecyclerView secondaryList;

  public final TextView footerText;

  public final FrameLayout contentFrame;

  private ContentPanelBinding(ConstraintLayout rootView, RecyclerView recyclerView, RoundedFrameLayout roundedFrame,
      TextView titleView, ImageButton closeButton, TextView valueView,
      TextView labelView, Button actionButton, RecyclerView secondaryList,
      TextView footerText, FrameLayout contentFrame) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.roundedFrame = roundedFrame;
    this.titleView = titleView;
    this.closeButton = closeButton;
    this.valueView = valueView;
    this.labelView = labelView;
    this.actionButton = actionButton;
    this.secondaryList = secondaryList;
    this.footerText = footerText;
    this.contentFrame = contentFrame;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ContentPanelBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.recycler_view;
      // The first lookup decides what is reported when several children are missing: only the
      // earliest in this order appears in the message.
      RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.image_button;
      // findChildViewById is generic, so its result is cast to the declared type on assignment; a
      // view with this id but of another class fails with ClassCastException, not the missing-id
      // exception.
      RoundedFrameLayout roundedFrame = ViewBindings.findChildViewById(view, id);
      if (roundedFrame == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(view, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(view, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.value_view;
      TextView valueView = ViewBindings.findChildViewById(view, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.label_view;
      TextView labelView = ViewBindings.findChildViewById(view, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(view, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.secondary_list;
      RecyclerView secondaryList = ViewBindings.findChildViewById(view, id);
      if (secondaryList == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(view, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.content_frame_2;
      FrameLayout contentFrame = ViewBindings.findChildViewById(view, id);
      if (contentFrame == null) {
        break missingId;
      }

      return new ContentPanelBinding((ConstraintLayout) view, recyclerView, roundedFrame, titleView,
          closeButton, valueView, labelView, actionButton, secondaryList, footerText, contentFrame);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; it
    // throws Resources.NotFoundException itself if the id has no resource.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
