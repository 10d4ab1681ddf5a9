/*
 * Shows a full-screen consent dialog with the app logo, an agreement line whose policy title opens
 * the policy page, a check-box and a start button. Checking the box enables the button. Pressing
 * the button stores SHOW_PRIVACY_POLICY as "0" in the app preferences, calls the AgreeCallback and
 * logs the agreement when a callback is set, then dismisses the dialog. While the user has not
 * agreed, the Back key finishes the host activity and closes the app, and every key is consumed.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

@SuppressWarnings("deprecation")
public final class PrivacyPolicyFragment extends DialogFragment implements View.OnKeyListener {

    /**
     * Mirrors the check-box; onKey reads it to decide whether Back closes the app.
     */
    private boolean agreed;
    /**
     * Held only in this field, not in the fragment arguments.
     */
    private AgreeCallback callback;

    public static PrivacyPolicyFragment newInstance(AgreeCallback callback) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    public void setCallback(AgreeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_TelmeLix_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.privacypolicy_fragment, null);
        final ImageView appName = view.findViewById(R.id.app_name);
        final TextView checkBoxText = view.findViewById(R.id.checkbox_text);
        final AppCompatCheckBox checkBox = view.findViewById(R.id.checkbox_agree);
        final AppCompatButton lestStart = view.findViewById(R.id.lets_start);

        sizeLogo(appName);

        checkBoxText.setText(buildAgreementText(), TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what routes taps on this text to the ClickableSpan.
        checkBoxText.setMovementMethod(LinkMovementMethod.getInstance());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed = isChecked;
                lestStart.setEnabled(isChecked);
            }
        });

        PSApplication.getInstance().logEvent("PPActivity_v2", new String[]{"action", "open"});

        // Starts disabled; the check-box listener is what enables it here.
        lestStart.setEnabled(false);
        lestStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the callback check, so it is stored whether or not a
                // callback is set.
                PSApplication.getInstance().getPreferences().putString("SHOW_PRIVACY_POLICY", "0");
                if (callback != null) {
                    callback.onAgree();
                    PSApplication.getInstance().logEvent("PPActivity_v2", new String[] { "action", "agree"});
                }
                dismissAllowingStateLoss();
            }
        });

        // Giving the root view focus lets onKey receive the Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);

        return view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every key returns true, so Back is swallowed after agreeing too, and other keys do
        // nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK && !agreed) {
            if (isAdded()) {
                getActivity().finish();
            }
            PSApplication.getInstance().closeApp();
        }
        return true;
    }

    public void show(FragmentManager manager) {
        try {
            // Added by tag without a container view. With a state-loss commit and the exception
            // dropped, a call that fails gives the caller no signal.
            manager.beginTransaction().add(this, PrivacyPolicyFragment.class.getSimpleName()).commitAllowingStateLoss();
        } catch (Exception ignored) {}
    }

    private void sizeLogo(ImageView appName) {
        // Scale app logo
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int minSide = Math.min(dm.widthPixels, dm.heightPixels);
        // The width is 80% of the smaller of the screen's short side and three icon sizes: a
        // 1080x1920 screen with a 300px icon gives 0.8 * 900 = 720.
        int width = (int) (0.80f * Math.min(minSide, getResources().getDimensionPixelSize(R.dimen.pp_fragment_icon_size) * 3));
        Drawable drawable = getResources().getDrawable(PSApplication.isPro() ? R.drawable.ps_pro_text : R.drawable.ps_text);
        int iw = drawable.getIntrinsicWidth();
        int ih = drawable.getIntrinsicHeight();
        // The height keeps the drawable's aspect ratio: a 500x100 drawable gives 0.2, so 144 for a
        // width of 720.
        float coef = (float) ih / iw;
        int height = (int) (width * coef);
        appName.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        appName.setImageDrawable(drawable);
    }

    private SpannableString buildAgreementText() {
        final String pp = getResources().getString(R.string.privacy_policy);
        // The clickable range is where the policy title sits in the formatted sentence, so the
        // localized sentence must contain that exact title.
        final String text = getResources().getString(R.string.i_agree_with, pp);
        final int start = text.indexOf(pp);
        final int end = start + pp.length();
        final SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The pro flag chooses which policy page opens.
                PSApplication.openUrl(getActivity(), PSApplication.isPro() ? "http://app.example/ps_pro_pp.html" : "http://app.example/ps_pp.html");
            }
        };
        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public interface AgreeCallback {
        void onAgree();
    }
}
