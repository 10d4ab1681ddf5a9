/*
 * Shows a configurable AlertDialog whose whole setup travels in the fragment's arguments Bundle,
 * which the nested Builder fills and build attaches. onCreateDialog reads that Bundle and picks a
 * themed context. It then chooses one title form, builds the message with an explicit link or
 * auto-detected links, and inflates an optional custom view and up to three buttons. Button
 * presses go to a ButtonListener and then dismiss the dialog. Show, dismiss and cancel callbacks
 * are held in fields, not in the Bundle, so after the system recreates the fragment only the
 * Bundle values come back. A static flag shared by every instance records whether one of these
 * dialogs is currently attached.
 */
package com.ixlevia.telmelix.visual.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.core.AppCore;

import logging.Logger2;

import app.resources.ColorRes2;
import app.resources.DimenRes;
import app.resources.IdResources;

public class SimpleDialogFragment extends DialogFragment {
  /**
   * Static, so it is one flag for all instances: it is set after a successful show transaction and
   * cleared in onDestroyView of whichever dialog is destroyed.
   */
  private static boolean isDialogShown;

  private DialogInterface.OnDismissListener dismissListener;
  private DialogInterface.OnShowListener showListener;
  private DialogInterface.OnCancelListener cancelListener;
  private ButtonListener buttonListener;


    public static Builder newBuilder() {
    return new Builder();
  }

  @NonNull
  private FrameLayout createImageLayout(int imageResId, String imagePath) {
    // The image height comes from a dimension resource, and the width fills the parent.
    final int margin_medium = getResources().getDimensionPixelSize(DimenRes.titleImageHeight);
    final FrameLayout frameLayout = new FrameLayout(requireContext());
    ImageView imageView = new ImageView(requireContext());

    // A resource id above zero takes priority. Otherwise Glide loads the path with center crop, no
    // animation and no disk caching.
    if (imageResId > 0) {
      imageView.setImageResource(imageResId);
    } else {
      Glide.with(requireContext())
          .load(imagePath)
          .apply(new RequestOptions()
              .centerCrop()
              .dontAnimate()
              .diskCacheStrategy(DiskCacheStrategy.NONE))
          .into(imageView);
    }
    ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
          margin_medium
    );
    imageView.setLayoutParams(layoutParams);
    frameLayout.addView(imageView);

    return frameLayout;
  }

  private String getArgumentString(String key) {
      return requireArguments().getString(key);
  }

  /**
   * Returns the string argument when it is non-empty. Otherwise it returns the resource string for
   * the id when that id is above zero. For example, an empty ARGUMENT_TITLE with ARGUMENT_TITLE_ID
   * 0 returns the original null or empty value, and then no text title is shown.
   */
  private String getArgumentStringOrResource(String argumentKey, String argumentResourceKey) {
    String argument = requireArguments().getString(argumentKey);

    if (TextUtils.isEmpty(argument)) {
      int argumentId = requireArguments().getInt(argumentResourceKey);

      if (argumentId > 0) {
        argument = getResources().getString(argumentId);
      }
    }
    return argument;
  }

  public static boolean isShowing() {
    return isDialogShown;
  }

  private void onCloseClick(View v) {
      dismiss();
  }

  /**
   * Each button handler notifies the listener first, when one is set, and then dismisses, so the
   * callback runs while the dialog is still present.
   */
  private void onPositiveButtonClick(DialogInterface dialog, int which) {
    if (buttonListener != null) {
      buttonListener.onPositiveClick();
    }
    dialog.dismiss();
  }

  private void onNegativeButtonClick(DialogInterface dialog, int which) {
    if (buttonListener != null) {
      buttonListener.onNegativeClick();
    }
    dialog.dismiss();
  }

  private void onNeutralButtonClick(DialogInterface dialog, int which) {
    if (buttonListener != null) {
      buttonListener.onNeutralClick();
    }
    dialog.dismiss();
  }

  /**
   * Runs from the show callback, after the AlertDialog has created its message view.
   * LinkMovementMethod is what makes the ClickableSpan and Linkify spans respond to taps.
   */
  private void onDialogShow(@NonNull AlertDialog dialog, DialogInterface dialogInterface) {
    final TextView messageTextView = dialog.findViewById(android.R.id.message);

    if (messageTextView != null) {
      messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    if (showListener != null) {
      showListener.onShow(dialogInterface);
    }
  }

  public SimpleDialogFragment setButtonListener(ButtonListener buttonListener) {
    this.buttonListener = buttonListener;
    return this;
  }



  public SimpleDialogFragment setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
    this.dismissListener = dismissListener;
    return this;
  }

  public SimpleDialogFragment setOnShowListener(DialogInterface.OnShowListener showListener) {
    this.showListener = showListener;
    return this;
  }



  public void show(@NonNull Activity activity) {
    show(activity, "SimpleDialog");
  }

  /**
   * Locks on the class so concurrent calls update the static flag one at a time.
   * commitNowAllowingStateLoss adds the fragment synchronously, even after state is saved. A
   * non-AppCompatActivity causes a cast failure that is logged, and then the flag stays unchanged.
   */
  public void show(@NonNull Activity activity, String tag) {
    synchronized (SimpleDialogFragment.class) {
      try {
        FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
        fm.beginTransaction().add(this, tag).commitNowAllowingStateLoss();
        isDialogShown = true;
      } catch (Exception e) {
        Logger2.logException(e);
      }
    }
  }

  @Override
  public void onCancel(@NonNull DialogInterface dialog) {
    if (cancelListener != null) {
      cancelListener.onCancel(dialog);
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // get arguments
      setCancelable(requireArguments().getBoolean("ARGUMENT_IS_CANCELABLE", true));

    String title   = getArgumentStringOrResource("ARGUMENT_TITLE", "ARGUMENT_TITLE_ID");
    String message = getArgumentStringOrResource("ARGUMENT_MESSAGE", "ARGUMENT_MESSAGE_ID");
    String linkName = getArgumentString("ARGUMENT_LINK_NAME");
    String link     = getArgumentString("ARGUMENT_LINK");
    String button1  = getArgumentStringOrResource("ARGUMENT_POSITIVE_TEXT", "ARGUMENT_POSITIVE_TEXT_ID");
    String button2  = getArgumentStringOrResource("ARGUMENT_NEGATIVE_TEXT", "ARGUMENT_NEGATIVE_TEXT_ID");
    String button3  = getArgumentStringOrResource("ARGUMENT_NEUTRAL_TEXT", "ARGUMENT_NEUTRAL_TEXT_ID");
    int titleDrawableId = requireArguments().getInt("ARGUMENT_TITLE_DRAWABLE_ID");
    String titleDrawablePath = requireArguments().getString("ARGUMENT_TITLE_DRAWABLE_PATH");
    int customLayoutId = requireArguments().getInt("ARGUMENT_CUSTOM_LAYOUT");
    int customTitleId  = requireArguments().getInt("ARGUMENT_CUSTOM_TITLE");
    int themeId        = requireArguments().getInt("ARGUMENT_THEME", 0);

    // create Dialog
    Context ctx;
    // A theme id of 0 means the fragment's own context is used. Any other value wraps the activity
    // in that theme.
    if (themeId != 0) {
        ctx = new ContextThemeWrapper(requireActivity(), themeId);
    }
    else {
        ctx = requireContext();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    builder.setTitle(null);
    // add title if exists
    if (customTitleId != 0) {
      View titleView = View.inflate(requireContext(), customTitleId, null);
      View btnClose = titleView.findViewById(IdResources.closeButton);

      // The custom title layout may lack a close button. When it has one, a tap dismisses the
      // fragment.
      if (btnClose != null) {
        btnClose.setOnClickListener(this::onCloseClick);
      }
      builder.setCustomTitle(titleView);
    } else if (!TextUtils.isEmpty(title)) {
        setStyle(SimpleDialogFragment.STYLE_NORMAL, themeId);
        builder.setTitle(title);
    }
    else if (titleDrawableId > 0 || !TextUtils.isEmpty(titleDrawablePath)) {
        setStyle(SimpleDialogFragment.STYLE_NO_TITLE, themeId);
        builder.setCustomTitle(createImageLayout(titleDrawableId, titleDrawablePath));
    }
    else if (themeId != 0) {
        setStyle(SimpleDialogFragment.STYLE_NORMAL, themeId);
    }

    // add message if exists
    if (!TextUtils.isEmpty(message)) {
      final SpannableString ss = new SpannableString(message);
      // An explicit link needs both a name and a target. The name is located in the message,
      // coloured and made clickable. Without both, Linkify marks any recognised links in the text
      // instead.
      if (!TextUtils.isEmpty(linkName) && !TextUtils.isEmpty(link)) {
        int color = ContextCompat.getColor(requireContext(), ColorRes2.linkColor);
        // Only the first occurrence of linkName gets the spans.
        int indexStart = message.indexOf(linkName);
        ClickableSpan clickSpan = new ClickableSpan() {
          @Override
          public void onClick(@NonNull View view) {
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the opened activity out of the back stack, and the dialog closes
            // once the link is opened.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
              startActivity(intent);
              dismissAllowingStateLoss();
          }
        };
        ss.setSpan(new ForegroundColorSpan(color), indexStart, indexStart + linkName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickSpan, indexStart, indexStart + linkName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        Linkify.addLinks(ss, Linkify.ALL);
      }
      builder.setMessage(ss);
    }

    if (customLayoutId != 0) {
      final View customView = View.inflate(getContext(), customLayoutId, null);
      customView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // Layout can pass before the view has a width, so the listener stays registered until a
          // non-zero width appears and then removes itself so it runs only once.
          if (customView.getWidth() == 0) {
            return;
          }
          customView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          ImageView iv = customView.findViewById(IdResources.customImage);
          if (iv != null) {
            // Scales the image to the custom view's width and keeps its aspect ratio. For example,
            // a 300 px wide view and a 100 by 50 image give scale 3 and a 300 by 150 image.
            final float scale = (float) customView.getWidth() / (float) iv.getWidth();
            iv.getLayoutParams().width = (int) (iv.getWidth() * scale);
            iv.getLayoutParams().height = (int) (iv.getHeight() * scale);
            iv.requestLayout();
          }
        }
      });
      builder.setView(customView);
    }

    // add buttons if exist
    if (!TextUtils.isEmpty(button1)) {
        builder.setPositiveButton(button1, this::onPositiveButtonClick);
    }
    if (!TextUtils.isEmpty(button2)) {
        builder.setNegativeButton(button2, this::onNegativeButtonClick);
    }
    if (!TextUtils.isEmpty(button3)) {
        builder.setNeutralButton(button3, this::onNeutralButtonClick);
    }

    AlertDialog dialog = builder.create();
    dialog.setOnShowListener(dialogInterface -> onDialogShow(dialog, dialogInterface));
    return dialog;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
      // This clears the shared flag even when another SimpleDialogFragment is still showing.
      isDialogShown = false;
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
    // The dismiss listener is called only when AppCore.isActivityGone reports false for the host
    // activity.
    if (dismissListener != null && !AppCore.isActivityGone(requireActivity())) {
      dismissListener.onDismiss(dialog);
    }
  }

  /**
   * The constructor is package-private, so code outside this package gets a Builder through
   * newBuilder. Values are only collected here and are read when the dialog is created.
   */
  public static class Builder {
      Bundle arguments = new Bundle();

      Builder() {
    }

    public SimpleDialogFragment build() {
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        fragment.setArguments(arguments);

      return fragment;
    }
    public Builder setCancelable2(boolean cancelable) {
      arguments.putBoolean("ARGUMENT_IS_CANCELABLE", cancelable);
        return this;
    }

    public Builder setCustomLayout(int layoutId) {
      arguments.putInt("ARGUMENT_CUSTOM_LAYOUT", layoutId);
      return this;
    }

    public Builder setCustomTitle(int layoutId) {
      arguments.putInt("ARGUMENT_CUSTOM_TITLE", layoutId);
      return this;
    }

    public Builder setMessageId(int resId) {
      arguments.putInt("ARGUMENT_MESSAGE_ID", resId);
      return this;
    }

    /**
     * A non-empty message string set here wins over any id from setMessageId, because neither
     * setter removes the other key.
     */
    public Builder setMessage(String message) {
      arguments.putString("ARGUMENT_MESSAGE", message);
      return this;
    }

    /**
     * The link takes effect only when linkName occurs in message.
     */
    public Builder setMessageWithLink(String message, String linkName, String link) {
      arguments.putString("ARGUMENT_MESSAGE", message);
      arguments.putString("ARGUMENT_LINK_NAME", linkName);
      arguments.putString("ARGUMENT_LINK", link);
      return this;
    }

    public Builder setNegativeTextId(int textId) {
      arguments.putInt("ARGUMENT_NEGATIVE_TEXT_ID", textId);
      return this;
    }

    public Builder setPositiveTextId(int textId) {
      arguments.putInt("ARGUMENT_POSITIVE_TEXT_ID", textId);
      return this;
    }

    public Builder setNeutralTextId(int textId) {
      arguments.putInt("ARGUMENT_NEUTRAL_TEXT_ID", textId);
      return this;
    }

    /**
     * The other title keys are removed so the latest title call decides. Without the removal, an
     * earlier setTitle string would override this id.
     */
    public Builder setTitleId(int titleResId) {
        arguments.remove("ARGUMENT_TITLE_DRAWABLE_ID");
        arguments.remove("ARGUMENT_TITLE");
        arguments.putInt("ARGUMENT_TITLE_ID", titleResId);
      return this;
    }

    /**
     * Removing ARGUMENT_TITLE_ID keeps a later string title from being mixed with an earlier
     * resource title.
     */
    public Builder setTitle(String title) {
        arguments.remove("ARGUMENT_TITLE_DRAWABLE_ID");
        arguments.remove("ARGUMENT_TITLE_ID");
        arguments.putString("ARGUMENT_TITLE", title);
      return this;
    }
  }

  /**
   * A concrete class with empty methods, so a caller overrides only the button callbacks it needs.
   */
  public static class ButtonListener {

    public void onPositiveClick() {
    }

    public void onNegativeClick() {
    }

    public void onNeutralClick() {
    }
  }
}
