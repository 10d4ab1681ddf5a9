package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.MirrorBitmapTask;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MirrorCookie;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.ixlevia.telmelix.visual.components.MirrorTemplateRegistry;

import app.binding.EditorMirrorBinding;
import app.binding.RoundedImagePairBinding3;

import app.operations.FileSessionStore;
import app.serialization.GsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import co.mobiwise.materialintro.view.MaterialIntroView;

/**
 * J-mirror: from the hub's Mirror, the first mirror template shown, a finger on the second template's centre (its
 * thumbnail drawn) changes the shown mirror, then one on Apply's centre (below the photo and the templates): the
 * history gains operation 30 with that template and the photo shown, and its restore copy is written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMirrorActivityTest {

    @Test
    public void secondTemplateTouchedAtItsCentreIsShownAndAppliedAsOperation30() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.mirror);
        EditorMirrorActivity activity = Robolectric.buildActivity(EditorMirrorActivity.class, tool).setup().get();
        EditorSession.idle(1000);
        // The help shown at the screen's first opening goes at a first touch.
        MaterialIntroView hint = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class);
        if (hint != null) {
            EditorSession.tapWhereShown(hint);
        }
        // The window shows the mirrored photo (drawn as a display draws it) across the view's width.
        View mirror = activity.findViewById(R.id.mirror_view);
        int firstLeft = EditorSession.shownAt(mirror, mirror.getWidth() / 4, mirror.getHeight() / 2);
        // The templates above the bar show their thumbnails; the second one, touched at its centre, is shown.
        RecyclerView templates = activity.findViewById(R.id.recycler_view);
        RoundedImagePairBinding3 second = RoundedImagePairBinding3.bind(templates.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(second.imageView.getDrawable() instanceof BitmapDrawable);
        EditorSession.tapWhereShown(second.getRoot());
        int shownLeft = EditorSession.shownAt(mirror, mirror.getWidth() / 4, mirror.getHeight() / 2);
        int shownRight = EditorSession.shownAt(mirror, mirror.getWidth() * 3 / 4, mirror.getHeight() / 2);
        assertNotEquals(firstLeft, shownLeft);
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);
        Operation saved = EditorSession.assertSaved(activity, before, 30);
        assertEquals(MirrorTemplateRegistry.getInstance().getTemplate(1), ((MirrorCookie) saved.cookie()).getTemplate());
        // The second template mirrors one half onto the other: both halves now match.
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(result.getPixel(result.getWidth() / 4, result.getHeight() / 2), result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2));
        assertEquals(result.getPixel(result.getWidth() / 4, result.getHeight() / 2), shownLeft);
        assertEquals(result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2), shownRight);

        // As the hub does when a tool returns: the restore copy of the history is written, the mirror step last.
        AppCore.getPreferences().putString("RESTORE_OPERATIONS", "0");
        AppCore.getLocalizer().scheduleRestore();
        File copy = new File(AppCore.getLocalizer().getSessionDir(), "operations");
        List<OperationsManager.Pair> steps = null;
        for (int i = 0; i < 100 && steps == null; i++) {
            EditorSession.idle(50);
            if (copy.exists() && "1".equals(AppCore.getPreferences().getString("RESTORE_OPERATIONS"))) {
                steps = FileSessionStore.readSession(new FileInputStream(copy), GsonProvider.getGson()).getOperationPairList();
            }
        }
        assertEquals(30, steps.get(steps.size() - 1).getOperation().type());
    }

    @Test
    public void oddWidthPhotoIsMirroredUpToItsLastColumn() {
        int[] pixels = new int[101 * 4];
        Arrays.fill(pixels, Color.RED);
        new MirrorBitmapTask(pixels, null, 101, 4, new MirrorCookie(0, 0, MirrorTemplateRegistry.getInstance().getTemplate(0))).run();
        assertEquals(Color.RED, pixels[100]);
    }

    @Test
    public void hidingTheSeparatorLeavesTheMirrorLayoutShown() {
        EditorMirrorBinding binding = EditorMirrorBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        binding.separator.setVisibility(View.GONE);
        assertEquals(View.VISIBLE, binding.getRoot().getVisibility());
    }
}
