package app.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.MainMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/** J-launch: an editing session left behind (SessionStore) is offered at the next start; Restore reselects its photo and opens the editor hub. */
@RunWith(RobolectricTestRunner.class)
public class SessionRestoreTest {

    @Test
    public void aSessionLeftBehindIsOfferedAndRestoredAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // A returning user: the first-run gates were passed before.
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(app.getFilesDir(), "session.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppCore.getPreferences().putString("SELECTED_PATH", file.getPath());
        PhotoHolderManager.getInstance().load(false);
        // One step made in the editor: the original and that step are kept.
        AppCore.getOperationsManager().addOperation(new Operation(8), photo);
        SessionStore store = AppCore.getLocalizer();
        store.scheduleRestore();
        for (int i = 0; i < 100 && !store.hasSavedSession(); i++) {
            Thread.sleep(20);
        }
        assertTrue(store.hasSavedSession());
        // The next run starts with another selection.
        AppCore.getPreferences().putString("SELECTED_PATH", "");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(file.getPath(), AppCore.getPreferences().getString("SELECTED_PATH"));
        Vector<OperationsManager.Pair> restored = store.loadPreviousSession().getOperationPairList();
        assertEquals(2, restored.size());
        assertEquals(8, restored.get(1).getOperation().type());
    }

    @After
    public void releaseWorkManager() {
        // WorkManager lives once per sandbox: let the next test's initialize() take it over.
        WorkManagerImpl.setDelegate(null);
    }
}
