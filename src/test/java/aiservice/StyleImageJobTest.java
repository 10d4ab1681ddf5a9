package aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.EditorStyleImageActivity;
import com.ixlevia.text2image.visual.viewmodels.Image2ImageViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * J-style-image (no screen starts it): on the session photo the styles (the bundled config) are listed;
 * a picked style is generated only behind the key check, which the program's config (no key) fails:
 * no request reaches the image service, the results screen shows the error and nothing is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleImageJobTest {

    private LocalBackend backend;

    @After
    public void close() {
        if (backend != null) backend.close();
    }

    @Test
    public void aPickedStyleStopsAtTheKeyCheck() throws Exception {
        // The style tool fits the photo to sides that are multiples of 64, so it takes one of 128x64.
        PhotoHolderManager.getInstance().clear();
        EditorSession.loadPhoto(128, 64);
        int before = AppCore.getOperationsManager().getOperations().size();
        backend = new LocalBackend();
        AtomicInteger serviceCalls = new AtomicInteger();
        backend.server.createContext("/stability", exchange -> {
            serviceCalls.incrementAndGet();
            LocalBackend.reply(exchange, 500, new byte[0]);
        });

        EditorStyleImageActivity activity = Robolectric.buildActivity(EditorStyleImageActivity.class).setup().get();
        EditorSession.idle(500);
        RecyclerView styles = activity.findViewById(R.id.rv_styles);
        assertEquals(View.VISIBLE, styles.getVisibility());
        styles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        styles.layout(0, 0, 480, 800);
        assertEquals(3, styles.getAdapter().getItemCount());

        styles.getChildAt(1).performClick();
        Image2ImageViewModel viewModel = new ViewModelProvider(activity).get(Image2ImageViewModel.class);
        assertEquals(2, viewModel.getSelectedStyle().getId());
        activity.findViewById(R.id.btn_generate).performClick();
        EditorSession.idle(1000);

        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.image2image_error_generic),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, serviceCalls.get());
        assertTrue(viewModel.getImagesLiveData().getValue().isEmpty());
        assertFalse(activity.isFinishing());
        assertEquals(before, AppCore.getOperationsManager().getOperations().size());
    }
}
