package com.ixlevia.telmelix.billing.inventory;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlevia.telmelix.billing.base.BillingManager;

import java.util.List;

import app.billing.BillingManagerFactory;

/**
 * The purchase inventory over the app's store billing (BillingManagerFactory): it asks the store
 * for the owned purchases once connected and whenever it is refreshed, and hands the skus it
 * reports to the listener. With the billing stand-in nothing is ever owned.
 */
public class PlayBillingInventory implements BillingInventory, BillingManager.BillingListener {
    private final BillingManager billingManager;
    private InventoryListener inventoryListener;
    private boolean needsRefresh = true;

    public PlayBillingInventory(AppCompatActivity activity) {
        billingManager = BillingManagerFactory.createBillingManager(activity);
        billingManager.addBillingListener(this);
    }

    @Override
    public boolean needsRefresh() {
        return needsRefresh;
    }

    /** Before the store is connected the query waits for onConnected. */
    @Override
    public void refresh() {
        needsRefresh = true;
        if (billingManager.isReady()) {
            billingManager.queryPurchases();
        }
    }

    @Override
    public void release() {
        billingManager.removeBillingListener(this);
        billingManager.release();
    }

    @Override
    public void setInventoryListener(InventoryListener listener) {
        inventoryListener = listener;
    }

    @Override
    public void onConnected() {
        refresh();
    }

    @Override
    public void onPurchaseFailed() {
        if (inventoryListener != null) {
            inventoryListener.onInventoryError();
        }
    }

    @Override
    public void onPurchased(@NonNull List<String> skus, boolean restore) {
        needsRefresh = false;
        if (inventoryListener != null) {
            inventoryListener.onPurchasesUpdated(skus, true);
        }
    }

    @Override
    public void onPremiumChanged() {
        refresh();
    }

    @Override
    public void onNetworkError() {
        if (inventoryListener != null) {
            inventoryListener.onInventoryError();
        }
    }
}
