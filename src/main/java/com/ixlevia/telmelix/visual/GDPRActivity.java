/*
 * Shows a one-time consent screen for personalized ads and records the user's answer in the app
 * preferences. On start, a background task reads the advertising-ID info, and handleAdInfo decides
 * from it and from the stored answer whether to build the screen or leave at once. Building the
 * screen needs init first, to lay out and bind the views, and then setupLinks, to attach the text
 * and click handlers. Every way out, including back, later and close, goes through completeGdpr,
 * which turns the screen off and opens the main activity.
 */
package com.ixlevia.telmelix.visual;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.ActivityNavigationHelper;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.ColorUtils;
import com.ixlevia.telmelix.utils.ThemeHelper;

/**
 * Its views are bound only in init, so any method that touches them must run after init.
 */
public class GDPRActivity extends AppCompatActivity {

    private TextView messageText;
    private TextView acceptButton;
    private TextView declineButton;
    private TextView declineLabel;
    private TextView laterButton;
    private ImageView closeImage;

    /**
     * Clears SHOW_GDPR before leaving, so this screen is not shown again.
     */
    private void completeGdpr() {
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        ActivityNavigationHelper.openMainActivity(this);
        finish();
    }

    /**
     * Sizes the top background image to the full screen width and keeps its aspect ratio, with the
     * height capped at one fifth of the screen height.
     */
    private void init() {
        setContentView(R.layout.layout_gdpr_screen);

        ImageView backgroundImage = findViewById(R.id.background_image);
        int bitmapWidth, bitmapHeight;
        // The tablet branch measures the landscape drawable even when it shows the portrait one in
        // portrait.
        if (PSApplication.isTabletLayout()) {
            bitmapWidth = BitmapUtils2.decodeResource(getResources(), R.drawable.about_color_landscape_background).getWidth();
            bitmapHeight = BitmapUtils2.decodeResource(getResources(), R.drawable.about_color_landscape_background).getHeight();
            if (PSApplication.isLandscape()) {
                backgroundImage.setImageBitmap(BitmapUtils2.decodeResource(getResources(), R.drawable.about_color_landscape_background));
            } else {
                backgroundImage.setImageBitmap(BitmapUtils2.decodeResource(getResources(), R.drawable.about_color_background));
            }
        } else {
            bitmapHeight = BitmapUtils2.decodeResource(getResources(), R.drawable.about_color_background).getHeight();
            bitmapWidth = BitmapUtils2.decodeResource(getResources(), R.drawable.about_color_background).getWidth();
        }
        // On phones, the image is set here after being measured above.
        if (!PSApplication.isTabletLayout())
            backgroundImage.setImageBitmap(BitmapUtils2.decodeResource(getResources(), R.drawable.about_color_background));
        int[] sizes = PSApplication.getScreenSize(this);
        // sizes[0] is used as the width and sizes[1] as the height. For example, a 1080×1920
        // screen with a 1000×500 bitmap gives h = 1080 / 2 = 540, which is then capped at 1920 / 5
        // = 384.
        int h = (int) (sizes[0] / ((float) bitmapWidth / (float) bitmapHeight));
        int hMax = sizes[1] / 5;
        if (h > hMax) {
            h = hMax;
        }
        backgroundImage.getLayoutParams().width = sizes[0];
        backgroundImage.getLayoutParams().height = h;
        this.messageText = findViewById(R.id.gdpr_message);
        this.acceptButton = findViewById(R.id.gdpr_accept_button);
        this.declineButton = findViewById(R.id.gdpr_decline_button);
        this.declineLabel = findViewById(R.id.gdpr_decline_label);
        this.laterButton = findViewById(R.id.gdpr_later_button);
        this.closeImage = findViewById(R.id.gdpr_close_image);
    }

    /**
     * Logs the answer as "1" or "0", stores it as a boolean and swaps in the matching follow-up
     * message. It reveals the gdpr_later group so the user can then leave.
     */
    private void applyConsent(boolean accepted) {
        AppCore.logEventPairs("GDPR Consent", new String[]{"consent", accepted ? "1" : "0"});
        AppCore.getPreferences().putBoolean("USERS_GDPR_CONSENT", accepted);
        acceptButton.setVisibility(View.GONE);
        declineButton.setVisibility(View.GONE);
        declineLabel.setVisibility(View.GONE);
        messageText.setText(accepted ? R.string.gdpr_consent_2 : R.string.gdpr_consent_3);
        findViewById(R.id.gdpr_later).setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread from onPostExecute. A null info, from a failed lookup, takes the same
     * path as tracking that is not limited.
     */
    private void handleAdInfo(AdvertisingIdClient.Info adInfo) {
        if ((adInfo != null && !adInfo.isLimitAdTrackingEnabled()) || adInfo == null) {
            // The string "-1" means no answer is stored yet; only then is the screen built.
            if ("-1".equals(AppCore.getPreferences().getString("USERS_GDPR_CONSENT"))) {
                init();
                setupLinks();
            } else {
                // the consent was already answered
                completeGdpr();
            }
        } else {
            // ad tracking is limited: store it as no consent
            AppCore.getPreferences().putBoolean("USERS_GDPR_CONSENT", false);
            completeGdpr();
        }
    }

    /**
     * Puts the consent text into the message view with a tappable privacy-policy link, and
     * underlines the decline and later labels.
     */
    private void setupLinks() {
        int privacyPolicyStartIndex = 0;
        int privacyPolicyEndIndex = 0;
        int i;
        final String text = getString(R.string.gdpr_consent_1, getString(R.string.app_name));
        // the privacy policy link covers the sentence after the third period
        i = text.indexOf(".");
        i = text.indexOf(".", i + 1);
        i = text.indexOf(".", i + 1);
        // The +2 skips the third period and the space after it. The link ends at the next period
        // found from i + 3.
        privacyPolicyStartIndex = i + 2;
        privacyPolicyEndIndex = text.indexOf(".", i + 3);
        Spannable spannable = new SpannableString(text);

        // Guards only the computed indices: a failed search gives -1, so the start becomes 1 and
        // no longer blocks the span.
        if (privacyPolicyStartIndex > -1 && privacyPolicyEndIndex > -1) {
            String privacyPolicyUrl = "https://www.appodeal.com/privacy-policy";
            spannable.setSpan(new URLSpan(privacyPolicyUrl), privacyPolicyStartIndex, privacyPolicyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        messageText.setText(spannable);

        acceptButton.setOnClickListener(v -> applyConsent(true));

        // Converted to upper case with the default locale before being underlined.
        String declineText = getString(R.string.gdpr_decline).toUpperCase();
        spannable = new SpannableString(declineText);
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        declineButton.setText(spannable, TextView.BufferType.SPANNABLE);
        declineButton.setOnClickListener(v -> applyConsent(false));

        String laterText = getString(R.string.gdpr_later).toUpperCase();
        spannable = new SpannableString(laterText);
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        laterButton.setText(spannable);
        laterButton.setOnClickListener(v -> completeGdpr());

        closeImage.setOnClickListener(v -> completeGdpr());
    }

    /**
     * Back counts as "later": no answer is stored, but the screen is still turned off.
     */
    @Override
    public void onBackPressed() {
        completeGdpr();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        ThemeHelper.applyThemeByUiMode(this);

        ColorUtils.applyColors(this);
        // The advertising-ID lookup runs on every start, a restore too, as it sets up the screen.
        new AdInfoTask(this::handleAdInfo).execute(this);
    }

    /**
     * Static, so it keeps no implicit reference to the activity; the callback is its only link
     * back.
     */
    private static class AdInfoTask extends AsyncTask<Context, Void, AdvertisingIdClient.Info> {
        private AdInfoCallback callback;

        AdInfoTask(AdInfoCallback callback) {
            this.callback = callback;
        }

        /**
         * Calls the blocking advertising-ID lookup off the main thread. Any exception becomes a
         * null result.
         */
        @Override
        protected AdvertisingIdClient.Info doInBackground(final Context... params) {
            AdvertisingIdClient.Info adInfo;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                adInfo = null;
            }

            return adInfo;
        }

        /**
         * Delivers the result on the main thread, which lets handleAdInfo touch views.
         */
        @Override
        protected void onPostExecute(AdvertisingIdClient.Info adInfo) {
            super.onPostExecute(adInfo);

            callback.onAdInfo(adInfo);
        }
    }

    /**
     * Lets the task hand its result back through a method reference, as in onCreate.
     */
    private interface AdInfoCallback {
        void onAdInfo(AdvertisingIdClient.Info info);
    }
}
