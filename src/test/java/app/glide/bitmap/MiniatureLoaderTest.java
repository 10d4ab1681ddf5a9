package app.glide.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import app.gradient2.GradientRenderer;

import com.bumptech.glide.Glide;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.GradientTexture;
import com.ixlevia.telmelix.utils.GradientManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Glide loaders (PhotoGlideModule): a gradient's miniature, as the gradient lists load it, comes from the gradient provider at the miniature size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniatureLoaderTest {

    @Test
    public void aGradientMiniatureLoadsThroughTheAppsLoader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's background init (after the pack catalog) loads the built-in gradients.
        GradientTexture gradient = null;
        for (int i = 0; i < 100 && (gradient = GradientManager.getInstance().getGradientTexture(100001150)) == null; i++) {
            Thread.sleep(100);
        }
        Object model = gradient.getModel();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // Glide waits for its result off the main thread.
            Bitmap miniature = worker.submit(() -> Glide.with(app).asBitmap().load(model).submit().get())
                    .get(20, TimeUnit.SECONDS);
            int size = AppCore.getDimenSmall();
            assertEquals(size, miniature.getWidth());
            assertEquals(size, miniature.getHeight());
            assertTrue(GradientRenderer.renderSafe(size, size, gradient.getGradient(), null).sameAs(miniature));
        } finally {
            worker.shutdownNow();
        }
    }
}
