/*
 * Builds an AlertDialog whose title, message and button labels come from the fragment's arguments
 * bundle, which Builder fills with strings or string resource ids. create() wraps the bundle in a
 * new fragment, setListener attaches button callbacks, and show(Activity) adds the fragment
 * through the support fragment manager while setting a class-wide flag that isShowing reports and
 * onDestroyView clears. onCreateDialog resolves each text, preferring a string over a resource id,
 * adds only the buttons that have text, and builds an image header when there is no title text.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlevia.telmelix.R;

public class SimpleDialog extends DialogFragment {
    private ButtonListener listener;
    /**
     * Shared by all instances: set by show, cleared when show fails or when any instance's view is
     * destroyed, so it reports that some dialog is up, not which one.
     */
    private static boolean showing;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static boolean isShowing() {
        return showing;
    }

    /**
     * A concrete class with empty defaults, so callers override only the clicks they care about.
     */
    public static class ButtonListener {
        public void onPositiveClick() {

        }

        public void onNegativeClick() {

        }

        public void onNeutralClick() {

        }
    }

    public static class Builder {
        Bundle args;

        Builder() {
            args = new Bundle();
        }

        /**
         * The title forms exclude each other: setting an id removes any stored title string and
         * title drawable id, and setTitle removes the drawable id and title id in the same way.
         */
        public Builder setTitleId(@StringRes int titleId) {
            args.remove("ARGUMENT_TITLE_DRAWABLE_ID");
            args.remove("ARGUMENT_TITLE");

            args.putInt("ARGUMENT_TITLE_ID", titleId);
            return this;
        }

        public Builder setTitle(@NonNull String title) {
            args.remove("ARGUMENT_TITLE_DRAWABLE_ID");
            args.remove("ARGUMENT_TITLE_ID");
            args.putString("ARGUMENT_TITLE", title);

            return this;
        }

        /**
         * A message string and id may both be set; getArgumentText uses the string when it is
         * non-empty and the id otherwise.
         */
        public Builder setMessageId (@StringRes int msgId) {
            args.putInt("ARGUMENT_MESSAGE_ID", msgId);

            return this;
        }

        public Builder setMessage(@NonNull String msg) {
            args.putString("ARGUMENT_MESSAGE", msg);

            return this;
        }

        public Builder setPositiveTextId(@StringRes int textId) {
            args.putInt("ARGUMENT_POSITIVE_TEXT_ID", textId);

            return this;
        }

        public Builder setNegativeTextId(@StringRes int textId) {
            args.putInt("ARGUMENT_NEGATIVE_TEXT_ID", textId);

            return this;
        }

        /**
         * Each call returns a new fragment carrying this builder's arguments.
         */
        public SimpleDialog create() {
            SimpleDialog dlg = new SimpleDialog();
            dlg.setArguments(args);

            return dlg;
        }
    }

    /**
     * Returns this so it can be chained after create().
     */
    public SimpleDialog setListener(ButtonListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * Synchronizes on the class so that concurrent callers set the flag and add the fragment one
     * at a time. A failed cast to AppCompatActivity or a failed transaction resets the flag, and
     * the exception is swallowed. Every instance uses the same tag.
     */
    public void show(Activity activity) {
        synchronized (SimpleDialog.class) {
            try {
                showing = true;
                String tag = SimpleDialog.class.getSimpleName();
                AppCompatActivity compatActivity = ((AppCompatActivity) activity);
                FragmentManager fm = compatActivity.getSupportFragmentManager();
                fm.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } catch (Exception ignored) {
                showing = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared flag when the dialog's view goes away.
        showing = false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArgumentText("ARGUMENT_TITLE", "ARGUMENT_TITLE_ID");
        String msg = getArgumentText("ARGUMENT_MESSAGE", "ARGUMENT_MESSAGE_ID");
        String positiveBtnText = getArgumentText("ARGUMENT_POSITIVE_TEXT", "ARGUMENT_POSITIVE_TEXT_ID");
        String negativeBtnText = getArgumentText("ARGUMENT_NEGATIVE_TEXT", "ARGUMENT_NEGATIVE_TEXT_ID");
        String neutralBtnText = getArgumentText("ARGUMENT_NEUTRAL_TEXT", "ARGUMENT_NEUTRAL_TEXT_ID");

        // Bundle.getInt returns 0 for a missing key, so 0 means no title drawable.
        int drawableId = getArguments().getInt("ARGUMENT_TITLE_DRAWABLE_ID");
        String drawablePath = getArguments().getString("ARGUMENT_TITLE_DRAWABLE_PATH");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(null);
        // The image header is built only when no title text resolves and there is a positive
        // drawable id or a non-empty path; with neither, the dialog has no title set.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        } else {
            if (drawableId > 0 || !TextUtils.isEmpty(drawablePath)) {
                setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                builder.setCustomTitle(createHeader(drawableId, drawablePath));
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        // A button is added only when its label is non-empty; each one calls the listener if one
        // is set and then dismisses.
        if (!TextUtils.isEmpty(positiveBtnText)) {
            builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                    dialog.dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(negativeBtnText)) {
            builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                    dialog.dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(neutralBtnText)) {
            builder.setNeutralButton(neutralBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNeutralClick();
                    }
                    dialog.dismiss();
                }
            });
        }

        return builder.create();
    }

    /**
     * Returns the string argument when it is non-empty, otherwise the text of a positive resource
     * id, otherwise whatever getString returned. Example: no string and id 0 give null, so the
     * caller skips that part.
     */
    private String getArgumentText(String argName, String argNameId) {
        String res = getArguments().getString(argName);

        if (TextUtils.isEmpty(res)) {
            int id = getArguments().getInt(argNameId);
            if (id > 0) {
                res = getResources().getString(id);
            }
        }

        return res;
    }

    /**
     * A positive resource id wins; otherwise Glide loads the path, cropped to fill, without
     * animation or disk caching. The image spans the full width at the header-height dimension.
     */
    private FrameLayout createHeader(int resId, String path) {

        int height = getResources().getDimensionPixelSize(R.dimen.pack_dialog_header_height);
        FrameLayout frameLayoutHeader = new FrameLayout(getContext());

        ImageView header = new ImageView(getContext());
        if (resId > 0) {
            header.setImageResource(resId);
        } else {
            Glide.with(getContext()).load(path).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(header);
        }
        header.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

        frameLayoutHeader.addView(header);

        return frameLayoutHeader;
    }
}
