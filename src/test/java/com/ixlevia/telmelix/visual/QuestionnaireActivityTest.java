package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.main.InstrumentInfo;
import com.ixlevia.telmelix.visual.viewmodel.MainMenuViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * J-questionnaire: the survey opened from the start screen's menu; the text choice and a picked photo open the text tool on
 * that photo. J-recommendations: the answers and the photo give the recommended tools, which open on the photo; the menu
 * takes the tool's step back.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {

    @Test
    public void textChoiceAndPickedPhotoOpenTheTextToolOnThePhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditorSession.idle();
        // The start screen's side menu sends the survey's action.
        new ViewModelProvider(start).get(MainMenuViewModel.class).sendAction(MainMenuViewModel.MainMenuAction.Questionnaire.INSTANCE);
        Intent survey = shadowOf(start).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), survey.getComponent().getClassName());

        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, survey).setup().get();
        EditorSession.idle(500);
        tap(activity, activity.getString(R.string.photo_selection_title_text));
        activity.findViewById(R.id.btn_select_photo).performClick();
        EditorSession.idle();

        File photo = pickedPhoto(context);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        EditorSession.idle(500);

        Intent hubIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), hubIntent.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo).toString(), hubIntent.getStringExtra("FILE_URI"));
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class, hubIntent).setup().get();
        EditorSession.idle(1000);
        Intent tool = shadowOf(hub).getNextStartedActivity();
        assertEquals(InstrumentInfo.fromName("text").getIntentClass().getName(), tool.getComponent().getClassName());
        Bitmap edited = PSApplication.getEditableImage().getBitmap();
        assertEquals(Color.BLUE, edited.getPixel(edited.getWidth() / 2, edited.getHeight() / 2));
    }

    @Test
    public void answersAndPhotoGiveTheRecommendedToolsAndUndoTakesTheirStepBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        EditorSession.idle(500);
        tap(activity, activity.getString(R.string.photo_selection_title_express_creativity));
        tap(activity, activity.getString(R.string.woman));
        tap(activity, activity.getString(R.string.age_young_adults));
        activity.findViewById(R.id.btn_select_photo).performClick();
        EditorSession.idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pickedPhoto(context))));
        EditorSession.idle(1500);

        // The config's variant for women of 18 to 24 recommends stickers, frames and effects.
        tap(activity, activity.getString(InstrumentInfo.fromName("effects").getStringId()));
        Intent tool = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(InstrumentInfo.fromName("effects").getIntentClass().getName(), tool.getComponent().getClassName());
        assertEquals(1, AppCore.getOperationsManager().getOperationPairs().size());
        // The tool adds its step to the history and returns.
        AppCore.getOperationsManager().addOperation(new Operation(3), Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(tool, Activity.RESULT_OK, null);
        EditorSession.idle(500);

        shadowOf(activity).clickMenuItem(R.id.menu_undo);
        EditorSession.idle(500);
        assertEquals(1, AppCore.getOperationsManager().getOperationPairs().size());
        assertEquals(Color.BLUE, PSApplication.getEditableImage().getBitmap().getPixel(15, 10));
    }

    /** A 30x20 blue photo in the app's cache, as the system picker returns it. */
    static File pickedPhoto(Context context) throws Exception {
        File photo = new File(context.getCacheDir(), "survey.png");
        Bitmap image = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** Clicks the list card that shows the text. */
    static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View card = found.get(0);
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        EditorSession.idle();
    }
}
