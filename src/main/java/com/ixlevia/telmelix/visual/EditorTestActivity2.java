/*
 * Shows the current photo in a TestView under a bottom bar that holds one button. That button
 * decodes the photo again from the application's stored path and URI, resets the view and hands it
 * the new bitmap. Touch points passed to onTouchPoint are ignored.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.TestView;

public class EditorTestActivity2 extends
        BaseActivity implements View.OnClickListener, TestView.TouchListener {

    private BottomBar bottomBar;
    private TestView testView;
       
    @Override
    public void onClick(View v) {     
        // Only the reset button's id is handled, and clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.button_reset_to_original: {
                try {
                    // The photo is decoded again before the view is reset. If decoding throws, the
                    // error is logged and the view keeps its current state.
                    Bitmap bitmap = BitmapLoader.loadBitmap(PhotoPath.create(PSApplication.getInstance().getPhotoPath(), PSApplication.getInstance().getPhotoUri()));
                    testView.reset();
                    testView.setImageBitmap(bitmap);
                } catch (Exception err) {                    
                    Log.e("EditorTestActivity2", "Failed to reload photo", err);
                }               
                break;
            }       
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_editor_test);
        
        // Theme setup runs after setContentView, so the layout's views already exist when it is
        // applied.
        ThemeUtils.setupActivity(this);
                      
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
                 
        // Clears whatever the bar holds first, so the reset button added next is its only child.
        bottomBar.removeAllViews();
        // The button takes the reset id, which is the id that onClick switches on.
        bottomBar.addRotateRightButton(R.id.button_reset_to_original);        
        testView = (TestView) findViewById(R.id.test_view);
                
        try {
            // A decode failure is logged and leaves the view without an image.
            testView.setImageBitmap(BitmapLoader.loadBitmap(PhotoPath.create(PSApplication.getInstance().getPhotoPath(), PSApplication.getInstance().getPhotoUri())));                    
        } catch (Exception err) {            
            Log.e("EditorTestActivity2", "Failed to load photo", err);
        }
    }
    
    @Override
    public void onTouchPoint(float x, float y) {
    }
}
