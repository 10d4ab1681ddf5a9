package com.ixlevia.telmelix.visual.fragment;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.uncrop.EditorUncropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J-ai-credits: with no uncrop credits left the tool shows its premium dialog; "Get premium" opens the
 * subscription offer, which tells the user that no subscription can be bought here.
 */
@RunWith(RobolectricTestRunner.class)
public class GetPremiumTest {

    @Test
    public void getPremiumOpensTheSubscriptionOffer() throws Exception {
        EditorSession.open();
        AppCore.getPreferences().putInt("UNCROP_TOOL_CREDITS", 0);
        AppCore.getPreferences().putInt("UNCROP_TOOL_REWARDED_COUNT", 0);
        EditorUncropActivity activity = Robolectric.buildActivity(EditorUncropActivity.class).setup().get();
        EditorSession.idle(500);
        RecyclerView ratios = activity.findViewById(R.id.recycler_view);
        ratios.measure(0, 0);
        ratios.layout(0, 0, 480, 200);
        ratios.getChildAt(0).performClick();
        EditorSession.idle(200);
        activity.findViewById(R.id.button_3).performClick();
        EditorSession.idle(500);

        RemoteComputationPremiumFeatureDialog dialog = (RemoteComputationPremiumFeatureDialog)
                activity.getSupportFragmentManager().findFragmentByTag("RemoteComputationPremiumFeatureDialog");
        dialog.requireView().findViewById(R.id.buy).performClick();
        EditorSession.idle(200);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.subscription_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
