package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * J-big-decor: opened from the hub, the screen lists the decor of an installed big decor pack.
 * Placing it needs the pack's key (AppConstants.LITE_VERSION), which no stand-in makes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorBigDecorActivityTest {

    @Test
    public void hubOpensTheScreenWithTheInstalledDecors() throws Exception {
        EditorSession.open();
        // The big decor pack 103 (content type 9), installed with one decor, 10301: a blue square.
        PSPackage pack = new PSPackage(103, "", "bigdecor1", 1);
        pack.setContentType(9);
        pack.setStartId(10301);
        pack.setEndId(10301);
        pack.setInstalled(true);
        File dir = new File(AppCore.getAppContext().getFilesDir(), "bigdecor1");
        dir.mkdirs();
        pack.setDescription(dir.getPath() + "/");
        Files.write(new File(dir, "pack.xml").toPath(), ("<pack sku=\"bigdecor1\" size=\"1\">\n<item id=\"10301\" file=\"d1.png\" />\n</pack>\n").getBytes(StandardCharsets.UTF_8));
        Bitmap decor = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        decor.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "d1.png"))) {
            decor.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppCore.getPackManager().addPacks(Collections.singletonList((PackItem) pack));

        // The hub's menu entry big decor.
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.big_decor);
        assertEquals(EditorBigDecorActivity.class.getName(), tool.getComponent().getClassName());

        EditorBigDecorActivity activity = Robolectric.buildActivity(EditorBigDecorActivity.class, tool).setup().get();
        EditorSession.idle(1500);
        RecyclerView decors = activity.findViewById(R.id.recycler_view);
        assertEquals(1, decors.getAdapter().getItemCount());
        assertNotNull(decors.findViewHolderForAdapterPosition(0));
    }
}
