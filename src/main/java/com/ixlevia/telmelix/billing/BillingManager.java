package com.ixlevia.telmelix.billing;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.visual.components.AddOnItem;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;
import com.ixlevia.telmelix.visual.components.PackListItem;

import app.billing.BillingManagerFactory;
import app.billing.PurchaseParams;

/**
 * The pack store's side of a screen: it buys a pack through the store client
 * (billing.base.BillingManager, which answers as the store does for an unpaid user) and starts,
 * queues and cancels pack downloads through PacksSystemDownloader. One manager is kept for the
 * screen in front; getInstance binds it anew when another screen asks.
 */
public class BillingManager {

    /**
     * What a store screen does with its pack rows; the add-on tabs hand their row events to the
     * screen through it.
     */
    public interface BillingListener {
        /** The row's main button: buy a paid pack, download any other. */
        void onPackAction(AddOnItem item);

        void onPackCancel(AddOnItem item);

        /** Downloads the row's pack whatever its state. */
        void startPackDownload(AddOnItem item);

        void onPackInstalled(AddOnItem item);

        void onPackDownloadFinished(AddOnItem item);

        void onPackRemoved(AddOnItem item);
    }

    private static BillingManager instance;

    private final Activity activity;
    private com.ixlevia.telmelix.billing.base.BillingManager storeClient;
    private BillingListener listener;

    private BillingManager(Activity activity) {
        this.activity = activity;
    }

    public static BillingManager getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new BillingManager(activity);
        }
        return instance;
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    public void buyPack(AddOnItem item) {
        purchase(item, null, 0);
    }

    /**
     * Starts the store's purchase flow for the row's pack; without params they are made from the
     * pack's sku, locking lockedItemId of it.
     */
    public void purchase(AddOnItem item, PurchaseParams params, int lockedItemId) {
        if (params == null) {
            params = new PurchaseParams(item.getPack().getSku(), item.getPack().getId(), lockedItemId);
        }
        getStoreClient().launchPurchaseFlow(params);
    }

    /**
     * The screen's store client, made on first use; a purchase that fails or is refused is shown
     * on this screen.
     */
    public com.ixlevia.telmelix.billing.base.BillingManager getStoreClient() {
        if (storeClient == null) {
            storeClient = BillingManagerFactory.createBillingManager((AppCompatActivity) activity);
            storeClient.addBillingListener(new com.ixlevia.telmelix.billing.base.BillingManager.BillingListener() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onPurchaseFailed() {
                    if (!activity.isFinishing()) {
                        Toast.makeText(activity, R.string.purchase_failed, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onPurchased(java.util.List<String> skus, boolean restore) {
                }

                @Override
                public void onPremiumChanged() {
                }

                @Override
                public void onNetworkError() {
                }
            });
        }
        return storeClient;
    }

    /**
     * Starts the download of the row's pack. With showActions the screen offers the pack's
     * actions once it is installed.
     */
    public void downloadPack(AddOnItem item, boolean showActions) {
        item.setDownloadingState(true);
        download(AppCore.getPackManager().getPack(item.getPack().getId()));
    }

    public void downloadPack(PackListItem item, boolean showActions) {
        download(item.getPack());
    }

    public void enqueueDownload(PackDownloadRequest request) {
        download(request.getPack());
    }

    private void download(PackItem<?> pack) {
        if (pack != null) {
            PacksSystemDownloader.getInstance().download(pack);
        }
    }

    public void cancelDownload(AddOnItem item) {
        PackItem<?> pack = AppCore.getPackManager().getPack(item.getPack().getId());
        if (pack != null) {
            PacksSystemDownloader.getInstance().cancel(pack);
        }
        item.setDownloadingState(false);
    }
}
