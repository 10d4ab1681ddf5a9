/*
 * Dialog fragment that asks the user to update the app: the positive button dismisses it and opens
 * the app's market page, while the negative button only dismisses it. A static flag shared by all
 * instances lets only one copy be shown at a time; show sets it, and it is cleared again in
 * onDestroyView or when the add transaction throws. The checkbox writes the don't-show preference
 * as soon as it is toggled.
 */
package com.ixlevia.telmelix.visual;

import android.os.Bundle;
import android.util.Log;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.BitmapUtils;

public class UpdateAppDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Static, so it guards every instance: a second show call while one dialog is up does nothing.
     */
    private static boolean isShowing;

    public static UpdateAppDialog newInstance() {
        return new UpdateAppDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_app, null);
        view.setBackgroundResource(R.color.component_background);
        ImageView banner = view.findViewById(R.id.banner);
        banner.setImageBitmap(BitmapUtils.drawableToBitmap(BitmapUtils.loadDrawable(getResources(), R.drawable.about_color_background, true), null));

        TextView appName = view.findViewById(R.id.name);
        appName.setText("Photo Studio");

        view.findViewById(R.id.negative_btn).setOnClickListener(this);
        view.findViewById(R.id.positive_btn).setOnClickListener(this);

        AppCompatCheckBox checkBox = view.findViewById(R.id.check_box_view);
        // The checkbox starts from the stored preference and writes each change straight back,
        // with no confirm step.
        checkBox.setChecked(PSApplication.getInstance().getPreferences().getBoolean("DONT_SHOW_UPDATE_DIALOG"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PSApplication.getInstance().getPreferences().putBoolean("DONT_SHOW_UPDATE_DIALOG", isChecked);
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.negative_btn:
                dismissAllowingStateLoss();
                break;
            case R.id.positive_btn:
                dismissAllowingStateLoss();
                PSApplication.openMarketPage(getActivity());
                break;
        }
    }

    /**
     * The fragment is added through a transaction committed with state loss allowed, so this does
     * not throw after the host has saved its state.
     */
    public void show(FragmentManager manager) {
        if (!isShowing) {
            isShowing = true;
            try {
                String tag = UpdateAppDialog.class.getSimpleName();
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                // A failed commit resets the flag so a later call can try again.
                isShowing = false;
                Log.w(UpdateAppDialog.class.getSimpleName(), "Could not show update dialog", e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared when the view goes away, so the dialog can be shown again after either button
        // dismisses it.
        isShowing = false;
    }
}
