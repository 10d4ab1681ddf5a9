package com.ixlevia.telmelix.billing.inventory;

/**
 * A screen that holds a purchase inventory its fragments read.
 */
public interface BillingListener {
    BillingInventory getBillingInventory();
}
