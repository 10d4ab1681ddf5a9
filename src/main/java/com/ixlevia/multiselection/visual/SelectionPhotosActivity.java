/*
 * Screen for picking photos, hosting a SelectPhotosComponent and acting as its
 * ImageSelectionProvider, so taps and deselections in the component come back through this class.
 * In single-select mode the first picked image ends the selection at once; in multi-select mode
 * images are added to the selection. onCreate installs a crash handler that receives the calling
 * class, and onDestroy puts the previous default handler back. The folder list is shown after
 * creation, and Back from an open folder returns to that list instead of closing the screen.
 */
package com.ixlevia.multiselection.visual;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.ixlevia.multiselection.components.ImageSelectionProvider;
import com.ixlevia.multiselection.components.SelectPhotosComponent;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.CrashReportHandler;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.ThemeHelper;

import java.util.LinkedHashMap;
import java.util.List;

public class SelectionPhotosActivity extends AppCompatActivity implements ImageSelectionProvider, View.OnClickListener {

    public static final String CLASS_NAME = SelectionPhotosActivity.class.getSimpleName();

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private SelectPhotosComponent photosComponent;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Stays false when the launching intent carries no extras or no IS_MULTI_SELECT flag.
     */
    private boolean multiSelect;

    @Override
    public void onImageSelected(String imagePath) {
        // In single-select mode the chosen image becomes the whole selection and the selection is
        // finished right away.
        if (!multiSelect) {
            photosComponent.selectPhoto(imagePath);
            photosComponent.finishSelection();
        } else {
            photosComponent.addToSelection(imagePath);
        }
    }

    @Override
    public void onImageDeselected(String imagePath) {
        photosComponent.removeFromSelection(imagePath);
    }

    @Override
    public void openFolder(String item) {
        photosComponent.openFolder(item);
        photosComponent.refreshContent();
    }

    @Override
    public LinkedHashMap<String, List<String>> getImageMap() {
        return photosComponent.getImageMap();
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen only when no folder is open.
        if (photosComponent.isFolderSelected()) {
            photosComponent.setFolderSelected(false);
            photosComponent.showFolders();
            photosComponent.refreshContent();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.done_button:
                photosComponent.finishSelection();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyThemeByUiMode(this);
        setContentView(R.layout.activity_select_photos);

        ThemeUtils.setupActivity(this);

        Class fromClass = null;
        Intent callBackIntent = getIntent();
        if (callBackIntent.hasExtra("FROM_CLASS")) {
            fromClass = (Class) callBackIntent.getSerializableExtra("FROM_CLASS");
        }

        // The previous handler is saved before it is replaced so that onDestroy can restore it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, fromClass));

        photosComponent = (SelectPhotosComponent) findViewById(R.id.component);
        // Cells are not reorderable on this screen.
        photosComponent.setMoveItems(false);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            multiSelect = extras.getBoolean("IS_MULTI_SELECT");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photosComponent.release();
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        photosComponent.showFolders();
    }

    @Override
    protected void onStart() {
        // The component is started before the superclass call and stopped before the superclass
        // onStop.
        photosComponent.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        photosComponent.stop();
        super.onStop();
    }
}
