/*
 * Shows a purchase prompt for one pack. Builder stores the pack id, message, button texts and
 * icons in a Bundle, build attaches that Bundle as arguments, and onCreateDialog reads them back
 * to fill a custom AlertDialog view. The banner loads through Glide with a local placeholder, and
 * each button appears only when it has text. Clicks reach an optional ButtonListener and then
 * dismiss the dialog; show adds it through the activity's support fragment manager.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.PackagesStore;

public class BuyPackDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set through setListener and held only on this instance, so it is not part of the saved
     * arguments.
     */
    private ButtonListener listener;

    public static Builder newBuilder(int packId) {
        return new Builder(packId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The pack must be found by PackagesStore, since its name and id are used directly below.
        int packId = getArguments().getInt("ARGUMENT_PACK_ID");
        String msg = getArgumentText("ARGUMENT_MESSAGE", "ARGUMENT_MESSAGE_ID");
        String positiveBtnText = getArgumentText("ARGUMENT_POSITIVE_TEXT", "ARGUMENT_POSITIVE_TEXT_ID");
        String negativeBtnText = getArgumentText("ARGUMENT_NEGATIVE_TEXT", "ARGUMENT_NEGATIVE_TEXT_ID");
        String neutralBtnText = getArgumentText("ARGUMENT_NEUTRAL_TEXT", "ARGUMENT_NEUTRAL_TEXT_ID");
        // Icons missing from the arguments read as 0 and are skipped by the greater-than-zero
        // checks below.
        int positiveBtnIcon = getArguments().getInt("ARGUMENT_POSITIVE_BTN_ICON");
        int negativeBtnIcon = getArguments().getInt("ARGUMENT_NEGATIVE_BTN_ICON");
        int neutralBtnIcon = getArguments().getInt("ARGUMENT_NEUTRAL_BTN_ICON");

        View view = ViewGroup.inflate(getContext(), R.layout.buy_pack_dialog, null);
        ImageView banner = (ImageView) view.findViewById(R.id.pack_banner);
        TextView packName = (TextView) view.findViewById(R.id.pack_name);
        TextView packDesc = (TextView) view.findViewById(R.id.pack_description);

        PackInfo pack = PackagesStore.getInstance().getPack(packId);

        // Disk caching is turned off for the banner, so it is fetched again each time the dialog
        // is built; the placeholder comes from the pack's local image path.
        Glide.with(getContext())
                .load("http://cdn.example/banners/" + pack.getName() + ".jpg")
                .d()
                .e()
                .a(BitmapUtils.getPlaceholder(getContext(), PackagesStore.getPackImagePath(pack.getId())))
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(banner);
        // The name comes from PackagesStore by id rather than from the loaded PackInfo.
        packName.setText(PackagesStore.getPackName(packId));
        // Without a message the description keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(msg)) {
            packDesc.setText(msg);
        }

        // A button keeps its layout visibility unless it has text; a button with text is shown,
        // wired to onClick and optionally given an icon.
        if (!TextUtils.isEmpty(positiveBtnText)) {
            ImageButton button = (ImageButton) view.findViewById(R.id.positive_btn);
            button.setText(positiveBtnText);
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
            if (positiveBtnIcon > 0) {
                button.setImageResource(positiveBtnIcon);
            }
        }

        if (!TextUtils.isEmpty(negativeBtnText)) {
            ImageButton button = (ImageButton) view.findViewById(R.id.negative_btn);
            button.setText(negativeBtnText);
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
            if (negativeBtnIcon > 0) {
                button.setImageResource(negativeBtnIcon);
            }
        }

        if (!TextUtils.isEmpty(neutralBtnText)) {
            ImageButton button = (ImageButton) view.findViewById(R.id.neutral_btn);
            button.setText(neutralBtnText);
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
            if (neutralBtnIcon > 0) {
                button.setImageResource(neutralBtnIcon);
            }
        }

        // The custom view replaces the AlertDialog's own content, and the dialog has no icon or
        // title.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(null);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Each button notifies the listener, if any, before the dialog closes; with no listener
        // the click only dismisses.
        switch (v.getId()) {
            case R.id.negative_btn:
                if (listener != null) {
                    listener.onNegativeClick();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.neutral_btn:
                if (listener != null) {
                    listener.onNeutralClick();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.positive_btn:
                if (listener != null) {
                    listener.onPositiveClick();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    // Returns the argument's text, falling back to the string resource stored under argNameId
    private String getArgumentText(String argName, String argNameId) {
        String positiveBtnText = getArguments().getString(argName);
        if (TextUtils.isEmpty(positiveBtnText)) {
            int resId = getArguments().getInt(argNameId);
            // Keys that were never set read as 0, so this branch is skipped and the null or empty
            // text is returned.
            if (resId > 0) {
                positiveBtnText = getResources().getString(resId);
            }
        }
        return positiveBtnText;
    }

    public BuyPackDialog setListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Activity activity) {
        // Locking on the class object serializes concurrent show calls on this class.
        synchronized (BuyPackDialog.class) {
            // A host that is not an AppCompatActivity, or a failing transaction, is swallowed
            // here, and the dialog simply does not appear.
            try {
                String tag = BuyPackDialog.class.getSimpleName();
                AppCompatActivity compat = (AppCompatActivity) activity;
                FragmentManager mgr = compat.getSupportFragmentManager();
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state.
                mgr.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Collects arguments that build hands to a new dialog. The positive button can only get text
     * from a string resource id, while the negative and neutral buttons take literal text and
     * icons.
     */
    public static class Builder {
        Bundle arguments = new Bundle();

        Builder(int packId) {
            arguments.putInt("ARGUMENT_PACK_ID", packId);
        }

        public Builder setMessage(@NonNull String msg) {
            arguments.putString("ARGUMENT_MESSAGE", msg);
            return this;
        }

        public Builder setPositiveTextId(@StringRes int textId) {
            arguments.putInt("ARGUMENT_POSITIVE_TEXT_ID", textId);
            return this;
        }

        public Builder setNegativeText(@NonNull String text) {
            arguments.putString("ARGUMENT_NEGATIVE_TEXT", text);
            return this;
        }

        public Builder setNegativeIconId(@DrawableRes int resId) {
            arguments.putInt("ARGUMENT_NEGATIVE_BTN_ICON", resId);
            return this;
        }

        public Builder setNeutralText(@NonNull String text) {
            arguments.putString("ARGUMENT_NEUTRAL_TEXT", text);
            return this;
        }

        public Builder setNeutralIconId(@DrawableRes int resId) {
            arguments.putInt("ARGUMENT_NEUTRAL_BTN_ICON", resId);
            return this;
        }

        public BuyPackDialog build() {
            BuyPackDialog dlg = new BuyPackDialog();
            dlg.setArguments(arguments);
            return dlg;
        }
    }

    /**
     * A class with empty methods rather than an interface, so callers override only the clicks
     * they care about.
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
