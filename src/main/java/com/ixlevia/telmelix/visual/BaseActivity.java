/*
 * Base activity that gives subclasses shared billing, download-progress, banner and title
 * handling. onCreate gets the billing manager, creates the download receiver and wait dialog, and
 * runs the version check once. onResume fetches the billing manager again and refreshes the
 * inventory. onDestroy tears down the dialog, receiver, ads and inventory. The inner receiver
 * passes each download broadcast's status, pack id and progress to onDownloadProgress, a no-op
 * hook that subclasses can route into updatePackAdapterState or updateElementViewState. Those two
 * methods share waitingForPack, pendingDialog and selectedPackId: when a pending pack reports
 * status 3, the dialog is dismissed and that pack becomes selected.
 */
package com.ixlevia.telmelix.visual;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.BillingManager;
import com.ixlevia.telmelix.billing.helper.BillingInventory;
import com.ixlevia.telmelix.billing.helper.BillingListener;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MiniatureItem;
import com.ixlevia.telmelix.utils.AppVersionChecker;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.utils.BroadcastActions;
import com.ixlevia.telmelix.utils.PackagesStore;
import app.prefs2.PreferenceStore;
import com.ixlevia.telmelix.visual.adapter.MiniatureAdapter;
import com.ixlevia.telmelix.visual.adapter.PackListAdapter2;
import com.ixlevia.telmelix.visual.components.AddOnItem;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.PackActionListener;
import com.ixlevia.telmelix.visual.components.PackContentDialog;
import com.ixlevia.telmelix.visual.components.DelayedDialog;

import java.util.Vector;

public class BaseActivity extends AppCompatActivity implements BillingListener, BillingManager.BillingCallback, PackContentDialog.ContentDialogListener, PackActionListener {
    static {
        // Sits in a static block, so it runs once when the class loads, before any subclass
        // inflates a layout that uses vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Written only by setBannerVisibility, and only when the chosen banner container exists in the
     * current layout.
     */
    private boolean bannerVisible = true;

    protected BillingManager billingClient;
    protected DelayedDialog waitDialog;
    protected BillingInventory billingHelper;
    protected AppVersionChecker versionChecker;

    protected DownloadReceiver downloadReceiver;

    /**
     * -1 means no pack is selected yet; onAddOnElementClicked and setSelectedPackId overwrite it.
     */
    protected int selectedPackId = -1;
    protected int pendingPackId = -1;
    /**
     * Both update methods clear this once isPackPending accepts a pack that reports status 3.
     */
    protected boolean waitingForPack;

    /**
     * Dismissed and set to null at the moment the awaited pack arrives, so it is never dismissed
     * twice from here.
     */
    protected DialogInterface pendingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingClient = BillingManager.getInstance((Activity) this);

        downloadReceiver = new DownloadReceiver();
        waitDialog = new DelayedDialog(this);

        initVersionChecker();
    }

    /**
     * The null guard makes this run at most once per activity instance. If the package lookup
     * fails, the checker still gets the fallback values "1.0.0" and 1, and check() starts right
     * after construction.
     */
    protected void initVersionChecker() {
        if (versionChecker == null) {
            String versionName = "1.0.0";
            int versionCode = 1;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
                versionName = pInfo.versionName;
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionChecker = new AppVersionChecker(this, versionName, versionCode);
            versionChecker.check();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume, not only in onCreate, so the field holds whatever
        // getInstance returns when this activity comes back to the foreground.
        billingClient = BillingManager.getInstance((Activity) this);

        ActivityHelper.resumeAds(this);

        // billingHelper is created lazily by getBillingHelper, so it can still be null here; it is
        // refreshed only when it reports needsRefresh.
        if (billingHelper != null && billingHelper.needsRefresh()) {
            billingHelper.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, and any exception is swallowed so a
        // failing dismiss cannot stop the rest of the teardown.
        try {
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        } catch (Exception e) {
        }

        super.onDestroy();
        // The receiver is registered only when a subclass calls registerDownloadReceiver, so
        // unregistering is wrapped to tolerate any exception.
        unregisterDownloadReceiver();

        ActivityHelper.destroyAds(this);
        ActivityHelper.releaseAds(this);

        if (billingHelper != null) {
            billingHelper.dispose();
        }
    }

    @Override
    public void purchaseItem(AddOnItem item) {
        billingClient.purchase(item);
    }

    @Override
    public void onItemSelected(AddOnItem item) {

    }

    /**
     * An installed pack is selected at once. Otherwise the view is put into its downloading state
     * and passed as the AddOnItem to purchaseItem, which hands it to the billing manager.
     */
    public void onAddOnElementClicked(CustomAddOnElementView view) {
        selectedPackId = view.getPack().getId();
        if (PackagesStore.isInstalled(selectedPackId)) {
            setSelectedPackId(selectedPackId);
        } else {
            view.setDownloadingState(true);
            purchaseItem(view);
        }
    }

    public void setSelectedPackId(int selectedPackId) {
        this.selectedPackId = selectedPackId;
    }

    public void onMiniaturesLoaded(Vector<MiniatureItem> miniatures){
    }

    /**
     * The default is false, so the pending-pack branches in both update methods stay inactive
     * until a subclass overrides this.
     */
    public boolean isPackPending(int packId) {
        return false;
    }

    public void onDownloadProgress(int status, int packId, int progress) {
    }

    public void onDownloadsUpdated() {
    }

    /**
     * Example: status 2 for pack 7, which is not in the adapter, adds it; the row is then found,
     * isDownloading is true, and the row gets the payload (progress, true). When the pack reports
     * status 3, its cached element is dropped, the adapter is refreshed, any pending selection
     * completes, and the row gets a payload with isDownloading false.
     */
    public void updatePackAdapterState(PackListAdapter2 adapter, int status, int packId, int progress, boolean forceUpdate) {
        if (adapter == null) {
            return;
        }

        if (status == 2 && !adapter.containsPack(packId)) {
            adapter.addPack(packId, forceUpdate);
        }

        final boolean isDownloading = status == 1 || status == 2;
        // -1 means the adapter lacks the pack; for any status other than 2 such a pack is ignored
        // entirely.
        final int position = adapter.indexOf(packId);
        if (position != -1) {
            if (status == 3) {
                CustomAddOnElementView.removeFromCache(packId);
                adapter.refresh(forceUpdate);

                if (waitingForPack && isPackPending(packId)) {
                    if (pendingDialog != null) {
                        pendingDialog.dismiss();
                        pendingDialog = null;
                    }
                    waitingForPack = false;
                    setSelectedPackId(packId);
                }
            }
            // The Pair payload lets the adapter rebind only the progress and downloading flag of
            // that row instead of the whole item.
            adapter.notifyItemChanged(position, Pair.create(progress, isDownloading));
        }
    }

    /**
     * Same contract as updatePackAdapterState, but it drives the element view that the adapter
     * finds by pack id.
     */
    public void updateElementViewState(MiniatureAdapter adapter, int status, int packId, int progress, boolean forceUpdate) {
        if (adapter == null) {
            return;
        }

        if (status == 2 && !adapter.containsPack(packId)) {
            adapter.addPack(packId, forceUpdate);
        }

        CustomAddOnElementView view = adapter.findView(packId);
        // With no view for the pack, only the pending-selection step for status 3 still runs, so
        // an awaited pack is selected even when it has no visible element.
        if (view == null) {
            if (status == 3 && waitingForPack && isPackPending(packId)) {
                if (pendingDialog != null) {
                    pendingDialog.dismiss();
                    pendingDialog = null;
                }
                waitingForPack = false;
                setSelectedPackId(packId);
            }
            return;
        }

        if (status == 1 || status == 2) {
            view.setDownloadingState(true);
        }
        // Progress is forwarded for every status, including 3 and 4, before the downloading state
        // is ended.
        view.onProgress(progress);
        // Statuses 3 and 4 both end the downloading state and refresh the adapter. Status 3 may
        // also complete a pending selection; status 4 drops the cached element and invalidates the
        // view so it redraws.
        if (status == 3 || status == 4) {
            view.setDownloadingState(false);

            adapter.refresh(forceUpdate);

            if (status == 3) {
                if (waitingForPack && isPackPending(packId)) {
                    if (pendingDialog != null) {
                        pendingDialog.dismiss();
                        pendingDialog = null;
                    }
                    waitingForPack = false;
                    setSelectedPackId(packId);
                }
            } else {
                CustomAddOnElementView.removeFromCache(packId);
                view.invalidate();
            }
        }
    }

    public void onPacksChanged() {
    }

    @Override
    public void onItemUpdated(AddOnItem curr) {
    }

    @Override
    public void onItemCancelled(AddOnItem curr) {
    }

    @Override
    public void onItemFailed(AddOnItem curr) {
    }

    /**
     * The container is chosen by comparing two stored banner-location integers. If the first is
     * less than or equal to the second, for example 3 and 5, banner_layout_2 is used; otherwise
     * banner_layout. If the chosen view is absent, nothing changes, including bannerVisible.
     */
    private void setBannerVisibility(boolean visible) {
        PreferenceStore settingsStore = PSApplication.getInstance().getSettings();
        RelativeLayout adLayout = (RelativeLayout) findViewById(settingsStore.getInt("ADMOB_BANNER_LOCATION_RANDOM") <= settingsStore.getInt("ADMOB_BANNER_LOCATION_RANDOM_REMOTE") ? R.id.banner_layout_2 : R.id.banner_layout);
        if (adLayout != null) {
            bannerVisible = visible;
            adLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * When ActivityHelper.isAdsAllowed is false, both toggles leave the banner exactly as it is.
     */
    protected void showBannerAds() {
        if (ActivityHelper.isAdsAllowed()) {
            setBannerVisibility(true);
        }
    }

    protected void hideBannerAds() {
        if (ActivityHelper.isAdsAllowed()) {
            setBannerVisibility(false);
        }
    }

    protected void registerDownloadReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach the receiver.
        localBroadcastManager.registerReceiver(downloadReceiver, new IntentFilter("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE"));
    }

    protected void unregisterDownloadReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * The pack type doubles as the request code, so onActivityResult can tell from requestCode
     * which pack type was opened.
     */
    public void openAddOns(int packType) {
        openAddOnsForResult(packType, packType);
    }

    public void openAddOnsForResult(int packType, int requestCode) {
        Intent intent = new Intent(this, AddOnsSwipeyTabsActivity.class);
        intent.putExtra("packtype", packType);
        startActivityForResult(intent, requestCode);
    }

    /**
     * When SHOW_OPERATION_TITLE is off, the title is hidden whatever the argument. Layouts without
     * operation_title are left untouched.
     */
    protected void setOperationTitle(@StringRes int title) {
        TextView operationTitle = (TextView) findViewById(R.id.operation_title);
        if (operationTitle != null) {
            if (!PSApplication.getInstance().getSettings().getBoolean("SHOW_OPERATION_TITLE")) {
                operationTitle.setVisibility(View.GONE);
            } else {
                operationTitle.setVisibility(View.VISIBLE);
                operationTitle.setText(title);
            }
        }
    }

    /**
     * When the setting is off, calls are ignored, so the title stays as setOperationTitle left it.
     */
    protected void setOperationTitleVisibility(int visibility) {
        TextView operationTitle = (TextView) findViewById(R.id.operation_title);
        if (operationTitle != null && PSApplication.getInstance().getSettings().getBoolean("SHOW_OPERATION_TITLE")) {
            operationTitle.setVisibility(visibility);
        }
    }

    @Override
    public void onPackLoaded(int packId) {

    }

    @Override
    public BillingInventory getBillingHelper() {
        // The base initBillingHelper does nothing, so this returns null unless a subclass
        // overrides it and assigns billingHelper.
        if (billingHelper == null) {
            initBillingHelper();
        }
        return billingHelper;
    }

    protected void initBillingHelper() {
    }

    /**
     * As a non-static inner class, it forwards callbacks to the hooks of the activity instance
     * that created it.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE")) {
                // getInt returns 0 for any of the three keys missing from the extras.
                int status = intent.getExtras().getInt("INTERNAL_CODE_KEY");
                int packId = intent.getExtras().getInt("INTERNAL_CODE_PACK_ID");
                int progress = intent.getExtras().getInt("INTERNAL_CODE_DATA");

                onDownloadProgress(status, packId, progress);
            } else if (action.equalsIgnoreCase(BroadcastActions.ACTION_PACKS_CHANGED)) {
                onPacksChanged();
            }
        }
    }
}
