/*
 * Base screen that the app's activities extend. On create it applies the theme, reads
 * OPERATION_POSITION from the intent, attaches a pack manager and reuses or creates one progress
 * dialog fragment. Between onStart and onStop it is subscribed to the EventBus, where download
 * events are routed by type to overridable hooks and font downloads close the progress dialog.
 * Screen state is stored in the app's file store under the class's simple name: saveScreenState
 * writes whatever getStateToSave returns, and restoreScreenState merges it into the recreated
 * bundle and then deletes it. Activity results and resumes are passed to the billing manager only
 * when one exists and reports ready.
 */
package com.ixlevia.telmelix.visual.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import billing.BillingAware;

import com.ixlevia.telmelix.billing.base.BillingManager;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.utils.ThemeHelper;
import com.ixlevia.telmelix.visual.PackEventListener;
import com.ixlevia.telmelix.visual.components.PackActionListener;
import com.ixlevia.telmelix.visual.components.PackContentDialog;
import com.ixlevia.telmelix.visual.components.PackListItem;
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.geometry.DownloadEvent;
import ui.geometry.DownloadFinishedEvent;
import ui.geometry.FontDownloadEvent;

import app.packs.BasePackManager;
import app.prefs2.PreferenceStore;
import com.ixlevia.telmelix.R;

import callbacks.ContentSelectionCallback;

public class BaseActivity extends AppCompatActivity implements PackActionListener, BasePackManager.PackStateListener, ContentSelectionCallback, BillingAware, PackEventListener {

    static {
        // Runs once when the class loads, before any activity of this type inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Static, so it is shared by every instance in the process: only the first BaseActivity
     * created after the process starts calls onFirstLaunch.
     */
    private static boolean firstLaunch = true;

    private final long createdAtMillis = System.currentTimeMillis();

    /**
     * Stays -1 when the launching intent has no OPERATION_POSITION extra.
     */
    protected int operationPosition = -1;
    protected int selectedTab = -1;

    protected BasePackManager packDialogManager;
    /**
     * Set in onCreate and nulled in onDestroy; dismissProgressDialog and updateProgress check for
     * null, showProgress and onDownloadFailed expect it to be set.
     */
    private ProgressDialogFragment contentDialog;
    protected BillingManager billingManager;

    public ProgressDialogFragment getContentDialog() {
        return contentDialog;
    }

    public BasePackManager getPackDialogManager() {
        return packDialogManager;
    }

    /**
     * Returning null makes saveState skip the write, so nothing is stored for this screen unless
     * the method is overridden.
     */
    protected Bundle getStateToSave() {
        return null;
    }

    /**
     * Logs only when the LOG_OPEN_SAVE preference is on and the screen was not opened with
     * OPERATION_POSITION. The premium key is added only outside lite builds, e.g. tag "Crop" in a
     * lite build gives {event=open, operation=Crop}.
     */
    protected void logOpenEvent(String tag) {
        if (AppCore.getPreferences().getBoolean("LOG_OPEN_SAVE")) {
            if (!getIntent().hasExtra("OPERATION_POSITION")) {
                Map<String, String> params = new HashMap<>();
                params.put("event", "open");
                params.put("operation", tag);
                if (!AppCore.isLiteBuild()) {
                    String source = AppCore.getPackManager().isNotPremium() ? "false" : "true";
                    params.put("premium", source);
                }
                AppCore.logEventWithArgs("LogOpenSave", params);
            }
        }
    }

    @Override
    public void onPackInstalled(PackListItem packListItem) {

    }

    @Override
    public void onPackUninstalled(PackListItem packListItem) { }

    /**
     * Same rules as logOpenEvent, with event "save" under the same event name, so both are told
     * apart by the "event" key.
     */
    protected void logSaveEvent(String tag) {
        if (AppCore.getPreferences().getBoolean("LOG_OPEN_SAVE")) {
            if (!getIntent().hasExtra("OPERATION_POSITION")) {
                Map<String, String> params = new HashMap<>();
                params.put("event", "save");
                params.put("operation", tag);
                if (!AppCore.isLiteBuild()) {
                     String source = AppCore.getPackManager().isNotPremium() ? "false" : "true";
                    params.put("premium", source);
                }
                AppCore.logEventWithArgs("LogOpenSave", params);
            }
        }
    }

    /**
     * Closes the progress dialog only if it is showing; the other download hooks are empty here.
     */
    protected void onDownloadFailed(DownloadEvent event) {
        if (contentDialog.isShowing()) {
            dismissProgressDialog();
        }
    }

    protected void onDownloadProgress(DownloadEvent event) {

    }

    protected void onDownloadStarted(DownloadEvent event) {

    }

    protected void onDownloadCompleted(DownloadEvent event) {

    }

    protected void onFirstLaunch() {
    }

    public void onFontsDownloaded(int fontPackId) {
    }

    /**
     * A panel changed the packs on the device (a font pack downloaded or failed, a font removed):
     * a waiting progress dialog ends and the screen's menu, which shows pack actions, is rebuilt.
     */
    public void refreshPacksState() {
        dismissProgressDialog();
        invalidateOptionsMenu();
    }

    @Override
    public void onPackUpdated(PackListItem packListItem) { }

    /**
     * The position doubles as the request code that later comes back to onActivityResult.
     */
    public void openAddOnsTab(int position) {
        openAddOnsTabForResult(position, position, false);
    }

    /**
     * With openAlternative, "tab" is fixed to 1700 and the position goes in "tab_alternative";
     * otherwise the position itself is the tab.
     */
    public void openAddOnsTabForResult(int position, int requestCode, boolean openAlternative) {
        Intent intent = new Intent(this, AddOnsSwipeyTabsActivity.class);
        if (openAlternative) {
            intent.putExtra("tab", 1700);
            intent.putExtra("tab_alternative", position);
        } else {
            intent.putExtra("tab", position);
        }
        intent.putExtra("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", isDismissOnDownloadEnabled());
        startActivityForResult(intent, requestCode);
    }

    public void openAddOnsTabAlternative(int position, boolean openAlternative) {
        openAddOnsTabForResult(position, position, openAlternative);
    }

    /**
     * The tab is also the request code; the content type filter is left out when the array is null
     * or empty, so the add-ons screen gets no filter.
     */
    public void openAddOnsTabWithContentTypes(int tab, int[] typesToShow) {
        Intent intent = new Intent(this, AddOnsSwipeyTabsActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", isDismissOnDownloadEnabled());
        if (typesToShow != null && typesToShow.length > 0) {
            intent.putExtra("CONTENT_TYPE_FOR_SHOWING", typesToShow);
        }
        startActivityForResult(intent, tab);
    }

    protected void registerForEvents() {
        EventBus.getDefault().register(this);
    }

    /**
     * Uses the same key as saveScreenState and restoreScreenState, so it drops whatever state
     * those stored for this class.
     */
    protected void clearSavedState() {
        String key = getClass().getSimpleName();
        AppCore.getFileStore().remove(key);
    }

    protected void restoreScreenState(Bundle savedInstanceState) {
        restoreState(getClass().getSimpleName(), savedInstanceState);
    }

    /**
     * Reads only on recreation (non-null bundle): the stored entry is merged into the bundle and
     * then removed so it is applied once. On a fresh start a stored entry is left untouched.
     */
    protected void restoreState(String key, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Bundle savedState = AppCore.getFileStore().load(key);
            if (savedState != null) {
                savedInstanceState.putAll(savedState);
                AppCore.getFileStore().remove(key);
            }
        }
    }

    @Override
    public void onItemChanged(PackListItem packListItem) {
    }

    protected void setOperationTitle(int titleId) {
        TextView title = (TextView) findViewById(R.id.operation_title);
        if (title == null) {
            return;
        }

        setTitleText(title, titleId);
    }

    /**
     * With SHOW_OPERATION_TITLE off the title is hidden whatever titleId is.
     */
    protected void setTitleText(TextView title, int titleId) {
        if (!AppCore.getPreferences().getBoolean("SHOW_OPERATION_TITLE")) {
            title.setVisibility(View.GONE);
            return;
        }

        title.setVisibility(View.VISIBLE);
        title.setText(titleId);
    }

    /**
     * Only applies while SHOW_OPERATION_TITLE is on, so a title hidden by the preference stays
     * hidden.
     */
    protected void setTitleVisibility(int visibility) {
        TextView title = (TextView) findViewById(R.id.operation_title);
        if (title != null && AppCore.getPreferences().getBoolean("SHOW_OPERATION_TITLE")) {
            title.setVisibility(visibility);
        }
    }

    /**
     * Empty here, so billingManager stays null unless an override assigns it; getBillingManager
     * can then return null.
     */
    protected void startBillingManager() {}

    protected void unregisterForEvents() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemSelected(PackListItem packListItem) {
        // Only for packs that are neither downloading nor installed; a non-null dialog is told to
        // start the download as soon as it shows.
        if (!packListItem.isDownloading() && !packListItem.getPack().isInstalled()) {
            PackContentDialog packContentDialog = packDialogManager.showPackContent(packListItem);
            if (packContentDialog != null) {
                packContentDialog.setDownloadOnShow(true);
            }
        }
    }

    /**
     * Expects contentDialog to be set, i.e. a call between onCreate and onDestroy.
     */
    public void showProgress() {
        contentDialog.show(this);
    }

    /** A long computation started; the content dialog shows until onIdle. */
    protected void onProcessing() {
        showProgress();
    }

    protected void onIdle() {
        dismissProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        if (contentDialog != null) {
            contentDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results reach the billing manager only when it exists and is ready; otherwise they are
        // dropped after super.
        if (billingManager != null) {
            if (billingManager.isReady()) {
                billingManager.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyThemeByUiMode(this);

        operationPosition = getIntent().getIntExtra("OPERATION_POSITION", -1);

        packDialogManager = BasePackManager.attach(this);

        // After recreation the fragment manager has restored the old dialog under its tag; reusing
        // it keeps a second dialog from appearing.
        if (savedInstanceState != null) {
            contentDialog = (ProgressDialogFragment)
                    getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        }

        if (contentDialog == null) {
            contentDialog = createContentDialog();
        }

        // Cleared before the hook runs, so an exception in onFirstLaunch does not make it run
        // again.
        if (firstLaunch) {
            firstLaunch = false;
            onFirstLaunch();
        }

        restoreScreenState(savedInstanceState);

        // The flag comes from onSaveInstanceState and is true when a billing manager existed, so a
        // recreated screen starts billing again.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("FORCE_START_BILLING_MANAGER")) {
                startBillingManager();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy; billing is released after it.
        dismissProgressDialog();
        contentDialog = null;

        super.onDestroy();

        if (billingManager != null) {
            billingManager.release();
        }
    }

    /**
     * Runs on the main thread; types 1 to 4 go to started, progress, completed and failed, and any
     * other type is ignored. Final, so subclasses override the hooks instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onDownloadEvent(DownloadEvent event) {
        switch (event.getType()) {
            case 1:
                onDownloadStarted(event);
                break;
            case 2:
                onDownloadProgress(event);
                break;
            case 3:
                onDownloadCompleted(event);
                break;
            case 4:
                onDownloadFailed(event);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEventFinished(DownloadFinishedEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEventFinished(FontDownloadEvent event) {
        // Category is compared case-insensitively; other categories are ignored.
        if ("Fonts".equalsIgnoreCase(event.getCategory())) {
            dismissProgressDialog();
            onFontsDownloaded(event.getFontId());
        }
    }

    @Override
    protected void onPause() {
        ActivityHelper.pauseAds(this);
        ActivityHelper.bindActivity(this);
        ActivityHelper.destroyAds(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attached again on every resume, replacing the manager set in onCreate.
        packDialogManager = BasePackManager.attach(this);

        ActivityHelper.resumeAds(this);
        ActivityHelper.onActivityStart(this);
        // Purchases are re-queried on each resume, outside lite builds and only when billing is
        // ready.
        if (!AppCore.isLiteBuild() && billingManager != null) {
            if (billingManager.isReady()) {
                billingManager.queryPurchases();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether billing was running so onCreate can restart it, then stores this
        // screen's state in the file store.
        outState.putBoolean("FORCE_START_BILLING_MANAGER", billingManager != null);
        saveScreenState(getStateToSave());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart and unregistration in onStop keep the pair balanced and limit
        // event delivery to the visible period.
        registerForEvents();
    }

    @Override
    protected void onStop() {
        unregisterForEvents();
        super.onStop();
    }

    @Override
    public void onRefreshRequested(int fragmentId) { }

    protected void saveScreenState(Bundle state) {
        saveState(getClass().getSimpleName(), state);
    }

    protected void saveState(String key, Bundle state) {
        if (state != null) {
            AppCore.getFileStore().save(key, state);
        }
    }

    @Override
    public BillingManager getBillingManager() {
        // Created lazily through startBillingManager; may still return null if that does not
        // assign the field.
        if (billingManager == null) {
            startBillingManager();
        }

        return billingManager;
    }

    /**
     * Shows or hides the banner container. The container id is chosen by comparing the
     * banner location preferences.
     * @param show true to show the banner, otherwise false, i.e. to hide it
     * @return true if the container was found
     */
    protected boolean showAdBanner(boolean show) {
        if (!AppCore.isLiteBuild()) {
            PreferenceStore preferences = AppCore.getPreferences();
            // Example: RANDOM 30 and RANDOM_REMOTE 50 give 30 <= 50, so getAdBannerLocation (top
            // by default) is used; RANDOM 60 picks ad_view_wrapper. Lite builds always return
            // false.
            int location = preferences.getInt("ADMOB_BANNER_LOCATION_RANDOM")
                    <= preferences.getInt("ADMOB_BANNER_LOCATION_RANDOM_REMOTE") ? getAdBannerLocation() : R.id.ad_view_wrapper;
            RelativeLayout preview = findViewById(location);
            if (preview == null) {
                return false;
            } else {
                preview.setVisibility(show ? View.VISIBLE : View.GONE);
                return true;
            }
        }
        return false;
    }

    /**
     * Used only when no dialog fragment was restored, so an override must return a
     * ProgressDialogFragment ready for show and dismiss.
     */
    protected ProgressDialogFragment createContentDialog() {
        return new ProgressDialogFragment();
    }

    @Override
    public void updateProgress(int progress) {
        if (contentDialog != null) {
            contentDialog.setProgress(progress);
        }
    }

    /**
     * Passed to the add-ons screen as DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD.
     */
    protected boolean isDismissOnDownloadEnabled() {
        return true;
    }

    protected int getAdBannerLocation() {
        return R.id.ad_view_wrapper_top;
    }
}
