package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J-addons-store: the store opened for a pack type (300: textures) shows that type's tab, its packs
 * laid out under the tab strip.
 */
@RunWith(RobolectricTestRunner.class)
public class AddOnsSwipeyTabsActivityTest {

    @Test
    public void storeOpensOnTheTabOfThePackType() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOnsSwipeyTabsActivity.class).putExtra("packtype", 300);
        AddOnsSwipeyTabsActivity activity = Robolectric.buildActivity(AddOnsSwipeyTabsActivity.class, intent).setup().get();
        EditorSession.idle(1000);

        RecyclerView page = (RecyclerView) activity.adapter.getFragment(activity.viewPager.getCurrentItem()).getView();
        TextView firstPack = page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pack_name);
        assertEquals(PackagesStore.getPackName(PackagesStore.FREE_TEXTURE_PACKS[0]), firstPack.getText().toString());
    }
}
