package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.effects.SmartEffectStore;
import app.pager.ItemListAdapter;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.SmartEffectCookies;
import com.ixlevia.telmelix.data.cookies.SvgCookies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J-smart-effects: an effect of an installed smart-effects pack, picked (each picker tab lists its own packs) twice, the second deleted, the first flipped and cloned, and applied: the history gains operation 108. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSmartEffectsActivityTest {

    /** An installed smart-effects pack (content type 11) with one effect, 91001 (a green square), in category 77, as the store list hands it to the catalog. */
    private static PSPackage smartPack() throws Exception {
        PSPackage pack = new PSPackage(9100, "", "smarttest", 1);
        pack.setContentType(11);
        pack.setStartId(91001);
        pack.setEndId(91001);
        pack.setInstalled(true);
        pack.setDescription(new File(AppCore.getAppContext().getFilesDir(), "smarttest").getPath() + "/");
        File dir = new File(pack.getDescription());
        dir.mkdirs();
        Files.write(new File(dir, "pack.xml").toPath(), ("<pack sku=\"smarttest\" size=\"1\">\n<item id=\"91001\" file=\"e1.png\" />\n</pack>\n").getBytes(StandardCharsets.UTF_8));
        Bitmap effect = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        effect.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "e1.png"))) {
            effect.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pack.setCategoryIdList(Collections.singletonList(77));
        return pack;
    }

    /** The bar's delete on the only effect: its item leaves the list, and the bar, with nothing selected, loses delete. */
    @Test
    public void deletingTheOnlyEffectEmptiesTheList() throws Exception {
        EditorSession.open();
        AppCore.getPackManager().addPacks(Collections.singletonList((PackItem) smartPack()));
        EditorSmartEffectsActivity activity = Robolectric.buildActivity(EditorSmartEffectsActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("ITEMS", new ArrayList<>(Collections.singletonList(91001))));
        EditorSession.idle(2000);
        activity.findViewById(R.id.bottom_bar_delete_button).performClick();
        EditorSession.idle(500);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertNull(activity.findViewById(R.id.bottom_bar_delete_button));
    }

    /** The pack of a shown effect is removed (as PackRemovalHandler does); the next picker result drops the effect instead of crashing. */
    @Test
    public void effectOfARemovedPackIsDropped() throws Exception {
        EditorSession.open();
        AppCore.getPackManager().addPacks(Collections.singletonList((PackItem) smartPack()));
        EditorSmartEffectsActivity activity = Robolectric.buildActivity(EditorSmartEffectsActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("ITEMS", new ArrayList<>(Collections.singletonList(91001))));
        EditorSession.idle(2000);
        SmartEffectStore.getInstance().loadPackEffects(9100);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        EditorSession.idle(500);
        SmartEffectStore.getInstance().restorePack(9100);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void smartEffectIsAppliedAsOperation108() throws Exception {
        int before = EditorSession.open();
        PSPackage pack = smartPack();
        // A second smart-effects pack, in another category, offered for download.
        PSPackage other = new PSPackage(9110, "", "smartother", 1);
        other.setContentType(11);
        other.setStartId(91101);
        other.setEndId(91101);
        other.setCategoryIdList(Collections.singletonList(78));
        AppCore.getPackManager().addPacks(Arrays.asList((PackItem) pack, other));

        EditorSmartEffectsActivity activity = Robolectric.buildActivity(EditorSmartEffectsActivity.class).setup().get();
        EditorSession.idle(1000);
        // The picker opens first; it returns the chosen effects' ids.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SmartEffectsSwipeyTabsActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's tab of category 77 lists its pack, and not the other category's.
        SmartEffectsSwipeyTabsActivity tabs = Robolectric.buildActivity(SmartEffectsSwipeyTabsActivity.class, picker).setup().get();
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        pager.setCurrentItem(ReflectionHelpers.<List<Integer>>getField(tabs, "tabIds").indexOf(77));
        EditorSession.idle(500);
        ItemListAdapter listed = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(tabs, "adapter"),
                "getFragment", ReflectionHelpers.ClassParameter.from(int.class, pager.getCurrentItem())), "addOnsAdapter");
        assertTrue(listed.indexOfId(9100) >= 0);
        assertEquals(-1, listed.indexOfId(9110));
        ArrayList<Integer> items = new ArrayList<>(Collections.singletonList(91001));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("ITEMS", items));
        EditorSession.idle(2000);
        // Picked twice: the bar's delete removes the second, its flips mirror the one left.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("ITEMS", items));
        EditorSession.idle(2000);
        activity.findViewById(R.id.bottom_bar_delete_button).performClick();
        EditorSession.idle(500);
        activity.findViewById(R.id.menu_flip_horizontal).performClick();
        activity.findViewById(R.id.menu_flip_vertical).performClick();
        // The bar's clone adds a copy of the flipped effect.
        activity.findViewById(R.id.bottom_bar_clone_button).performClick();
        EditorSession.idle(2000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        List<SvgCookies> effects = ((SmartEffectCookies) EditorSession.assertSaved(activity, before, 108).cookie()).getSvgCookies();
        assertEquals(2, effects.size());
        assertTrue(effects.get(0).isFlipHorizontal && effects.get(0).isFlipVertical);
    }
}
