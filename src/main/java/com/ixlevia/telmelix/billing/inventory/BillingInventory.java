package com.ixlevia.telmelix.billing.inventory;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * What a pack screen knows of the user's purchases: it refreshes them from the store when they are
 * stale and tells its listener which skus are bought.
 */
public interface BillingInventory {

    interface InventoryListener {
        void onPurchasesUpdated(@NonNull List<String> purchasedSkuList, boolean isPurchased);

        void onInventoryError();
    }

    boolean needsRefresh();

    void refresh();

    void release();

    void setInventoryListener(InventoryListener listener);
}
