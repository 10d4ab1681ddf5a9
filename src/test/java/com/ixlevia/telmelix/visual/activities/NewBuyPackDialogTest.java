package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.base.AbstractIapClient;
import com.ixlevia.telmelix.billing.base.BillingManager;
import com.ixlevia.telmelix.billing.base.IapBillingManager;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.visual.EditorFramesActivity;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.components.NewBuyPackDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J-buy: "Buy now" on the pack dialog starts the store's purchase of the pack's sku; the store here
 * (set to paid by this test) reports it bought, but the purchase carries no valid signature, so the
 * pack stays locked and no completion is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class NewBuyPackDialogTest {

    /** A store that sells whatever is asked for. */
    static final class PaidStore extends AbstractIapClient {
        final List<String> launched = new ArrayList<>();

        @Override
        public void connect() {
            setReady(true);
        }

        @Override
        public void querySkuDetails(List<String> skuList) {
        }

        @Override
        public void launchPurchaseFlow(String sku) {
            launched.add(sku);
            getListener().onPurchasesUpdated(Collections.singletonList(
                    new BillingManager.Purchase(sku, true, "{\"productId\":\"" + sku + "\"}", "c2lnbmF0dXJl")));
        }

        @Override
        public void queryPurchases() {
        }
    }

    @Test
    public void buyNowPurchasesThePackButAnUnsignedPurchaseLeavesItLocked() throws Exception {
        EditorSession.open();
        EditorFramesActivity activity = Robolectric.buildActivity(EditorFramesActivity.class).setup().get();
        EditorSession.idle(500);
        PaidStore store = new PaidStore();
        activity.billingManager = new IapBillingManager(store);
        PackItem<?> pack = firstLockedPack();

        boolean[] completed = {false};
        NewBuyPackDialog dialog = NewBuyPackDialog.createBuilder(pack.getPackId(), -1).build();
        dialog.setListener(() -> completed[0] = true);
        dialog.show(activity);
        EditorSession.idle(500);
        dialog.getDialog().findViewById(R.id.btn_1).performClick();
        EditorSession.idle(1000);

        assertEquals(Collections.singletonList(pack.getSku()), store.launched);
        assertTrue(pack.isLocked());
        assertFalse(completed[0]);
    }

    private static PackItem<?> firstLockedPack() {
        for (int type = 0; type < 40; type++) {
            for (Object p : AppCore.getPackManager().getPacksOfType(type)) {
                PackItem<?> pack = (PackItem<?>) p;
                if (pack != null && pack.isLocked() && pack.getSku() != null && !pack.getSku().isEmpty()) {
                    return pack;
                }
            }
        }
        throw new AssertionError("no locked pack");
    }
}
