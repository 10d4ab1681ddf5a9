/*
 * Applies three per-tone values (highlight, middle tone and shadow views) to the current photo and
 * commits them as a replayable operation. The tone views choose which slot of brightnessValue the
 * brightness bar (id 100) edits, and each change of that bar is passed to applyValue. startFilter
 * runs an ImageAlgorithm over the session pixels with all three slots. onFilterResult keeps the
 * unblended output in resultPixels, starts a blend pass when a mask is pending, and otherwise
 * paints the pixels into photoView on uiHandler. saveResult packs the values with mask and
 * viewport state into a CookiesOperation, hands the result bitmap to the session and finishes; a
 * mask help overlay is shown while the SHOW_MASK_HELP setting allows it.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.BlendAlgorithm;
import com.ixlevia.telmelix.algorithm.ImageAlgorithm;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.BlendCookies;
import com.ixlevia.telmelix.data.CookiesOperation;
import com.ixlevia.telmelix.data.MaskCookies;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.ImageUtils;
import com.ixlevia.telmelix.utils.processing.ProcessingManager;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.components.HelpView;

import java.util.Arrays;

public class EditorLightningAcivity extends EditorBaseActivity implements HelpView.HelpListener {

	private View toolPanel;
    private EditableImage imageSession;
    /**
     * Tone view that currently has the blue icon; it is null only until onCreate makes its first
     * selectTone call.
     */
    private View selectedView;
	/**
	 * Index into brightnessValue of the tone the bar edits: 0 highlight, 1 middle tone, 2 shadow,
	 * as set in onClick before selectTone runs.
	 */
	private int brightnessIndex = 0;
    /**
     * True while the help overlay is up; onKeyDown uses it to route Back to the help view.
     */
    private boolean showMaskHelp;
    /**
     * Inflated from the help_overlay stub on first need and then reused; helpView is looked up
     * inside it by the delayed runnable, so helpView can still be null just after inflation.
     */
    View helpOverlay;
    HelpView helpView;

	/** The brightness value. */
	private final float[] brightnessValue = {0, 0, 0};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_editor_lightning);

    	PSApplication.initActivity(this);

    	imageSession = PSApplication.getCurrentPhoto();
        bottomPanel = (BottomBar) findViewById(R.id.bottom_bar);
        toolPanel = findViewById(R.id.tool_panel);
        listView = (AdapterView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        photoView = (EditorBasePhotoView) findViewById(R.id.photo_view);
		photoView.setMaskDrawing(false);
		// Deferred with post, so the bitmap is handed to the view on a later pass of the UI loop,
		// after onCreate has returned.
		photoView.post(new Runnable() {
			@Override
			public void run() {
				photoView.setBitmap(ImageUtils.copyBitmap(PSApplication.getCurrentPhoto().getBitmap()));
			}
		});
    	
        // A recreated activity comes back in edit mode 1 with maskState 1, which is the
        // brightness-bar layout, not any mask mode it had before.
        if (savedInstanceState != null) {
            this.maskState = 1;
            this.editMode = 1;
        }
        
        refreshBottomBar();
    	
		setOperationIcons(R.drawable.lightning_white, R.drawable.lightning_blue);
		
		View highlight = findViewById(R.id.highlight_view);
		// brightnessIndex is still 0 here, so the bar value that selectTone applies is the
		// highlight tone's value.
		selectTone(highlight);
        
        highlightButton(R.id.button_color);
    }

    /**
     * Mode 1 shows the mask button and the brightness bar at the selected tone's value. Any other
     * mode shows the opacity bar at maskOpacity, and it adds brush, eraser and invert only in mode
     * 2 once maskState is above 1. scrollBarContainer is replaced on every call, so selectTone and
     * button_clear act on the newest bar.
     */
    private void refreshBottomBar() {
        bottomPanel.removeAllViews();

        int barProgress;
        int barId;
        int operationId;
        if (editMode == 1) {
            bottomPanel.addMaskButton();
            barId = 100;
            operationId = 31;
            barProgress = (int) brightnessValue[brightnessIndex];
        } else {
            barProgress = maskOpacity;
            barId = 101;
            operationId = 29;
            if (editMode == 2 && maskState > 1) {
                bottomPanel.addBrushButton();
                bottomPanel.addEraserButton();
                bottomPanel.addInvertButton();
                updateBlendControls();
                updateMaskControls();
            }
        }
        scrollBarContainer = bottomPanel.addScrollBar(operationId, barId, barProgress);
        bottomPanel.addApplyButton();
    }
    
    /**
     * Unmarks the old tone with its grey icon and marks the new one with its blue icon, matching
     * by view id. Callers set brightnessIndex first, so the bar moves to the new tone's stored
     * value; this step is skipped while no bar exists.
     */
    private void selectTone(View tone){
    	if(selectedView != null){
    		selectedView.setSelected(false);
    		ImageView imageView = (ImageView)selectedView.findViewById(R.id.tone_image);
    		if(selectedView.getId() == R.id.highlight_view){
    			imageView.setImageResource(R.drawable.highlight_grey);
    		}else if(selectedView.getId() == R.id.middle_tone_view){
    			imageView.setImageResource(R.drawable.middle_tone_grey);
    		}else if(selectedView.getId() == R.id.shadow_view){
    			imageView.setImageResource(R.drawable.shadow_grey);
    		}
    	}
    	
    	tone.setSelected(true);
    	selectedView = tone;
    	ImageView imageView = (ImageView)selectedView.findViewById(R.id.tone_image);
		if(selectedView.getId() == R.id.highlight_view){
			imageView.setImageResource(R.drawable.highlight_blue);
		}else if(selectedView.getId() == R.id.middle_tone_view){
			imageView.setImageResource(R.drawable.middle_tone_blue);
		}else if(selectedView.getId() == R.id.shadow_view){
			imageView.setImageResource(R.drawable.shadow_blue);
		}
    	
		if (scrollBarContainer != null)
			scrollBarContainer.setValueByIndex((int) brightnessValue[brightnessIndex]);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.button_ok:
                // saveResult calls finish itself, so only the unmodified path finishes here.
                if (photoView.isModified()) {
                    saveResult();
                } else {
                    finish();
                }
               
                break;
            case R.id.button_clear:
                // Clears all three tones, not only the selected one, then puts the bar and the
                // photo back to their unedited state.
                Arrays.fill(brightnessValue, 0);
                scrollBarContainer.setValueByIndex(0);
                photoView.setModified(false);
                photoView.resetBitmap();
                break;
            case R.id.highlight_view:
            	brightnessIndex = 0;
            	selectTone(v);
            	break;
            case R.id.middle_tone_view:
            	brightnessIndex = 1;
            	selectTone(v);
            	break;
            case R.id.shadow_view:
            	brightnessIndex = 2;
            	selectTone(v);
            	break;
        }
    }

    @Override
    public final void onScrollBarChanged(CustomScrollBar scrollBar) {
    	// Only the brightness bar writes into a tone slot; the opacity bar (id 101) goes straight
    	// to the base class.
    	if (scrollBar.getId() == 100) {
            applyValue(scrollBar.getProgress());
            showMaskHelpIfNeeded(true);
    		brightnessValue[brightnessIndex] = scrollBar.getProgress();
    		// Once a filtered result exists and a mask is active (maskState above 1), the flag
    		// makes onFilterResult start a blend pass on the next result.
    		if (resultPixels != null && maskState > 1) {
                blendPending = true;
            }
        }
    	super.onScrollBarChanged(scrollBar);
    }

    @Override
	protected final void startFilter(int filter) {
    	super.startFilter(filter);
    	// Allocated once at width times height ints, for example 4000x3000 gives 12,000,000; later
    	// runs reuse it.
    	if (resultPixels == null) {
    		resultPixels = new int[imageSession.getBitmap().getWidth() * imageSession.getBitmap().getHeight()];
    	}
    	// The whole brightnessValue array is passed, so each run uses all three tone values; the
    	// filter argument is not read here.
    	algorithm = new ImageAlgorithm(imageSession.getPixels(), this, imageSession.getBitmap().getWidth(), imageSession.getBitmap().getHeight(), -16, brightnessValue);
		algorithm.start();
		progressDialog.show();
	}
    
    @Override
    public final void onFilterResult(final int[] pixels, int w, int h) {
        if (isFinishing()) {
        	return;
        }

        // Keeps the plain filter output in resultPixels for a later blend. Blend output is not
        // copied, and the copy is skipped when the algorithm already returned resultPixels itself.
        if (!(algorithm instanceof BlendAlgorithm) && pixels != resultPixels) {
            System.arraycopy(pixels, 0, resultPixels, 0, pixels.length);
        }
        // A pending blend starts a second pass instead of showing the pixels. The progress dialog
        // stays up meanwhile, because only the display branch dismisses it.
        if (blendPending && !(algorithm instanceof BlendAlgorithm)) {
            startBlending();
        } else {
            if (algorithm != null) {
                algorithm.release();
                algorithm = null;
            }

            // Dialog, bitmap and view changes are posted to uiHandler instead of being made inside
            // the callback.
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    progressDialog.dismiss();

                    // A null result still marks the view modified and redraws it.
                    if (pixels != null) {
                        Bitmap bitmap = photoView.getBitmap();
                        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    }
                    photoView.setModified(true);
                    photoView.refresh();
                    photoView.invalidate();
                }

            });
        }
    }
    
    @Override
    protected final void saveResult() {
    	
    	
    	EditorBasePhotoView.ViewportState viewport = photoView.getViewportState();
    	// The mask is stored with a null first argument, blendType, maskState and maskOpacity,
    	// plus the viewport scale, offsets and size and the blend offsets.
    	BlendCookies blendCookies = new BlendCookies(null, blendType, maskState, maskOpacity);
        blendCookies.setTransform(viewport.getScale(), viewport.getOffsetX(), viewport.getOffsetY(), this.blendOffsetX, blendOffsetY, viewport.getWidth(), viewport.getHeight());
        MaskCookies maskCookies = new MaskCookies(brightnessValue, blendCookies);
        
    	// Operation 31 is the same id that refreshBottomBar gives the brightness bar.
    	CookiesOperation op = new CookiesOperation(31, maskCookies);
    	EditableImage imageSession = PSApplication.getCurrentPhoto();
    	Bitmap image = photoView.getResultBitmap();
    	ProcessingManager.getInstance().add(op, image);
    	// This class clears algorithm whenever it displays a result, so the second argument is
    	// null unless a run is still outstanding.
    	imageSession.setBitmap(image, algorithm == null ? null : algorithm.getResult());
    	finish();
    }
    
	@Override
    protected final void onViewModeChanged() {
		super.onViewModeChanged();
    	// In landscape the bottom panel takes the taller scroll-with-options size; in portrait its
    	// size is left unchanged here.
    	if (PSApplication.isLandscape()) {
    		setBottomPanelSize(getResources().getDimensionPixelSize(R.dimen.scroll_with_options_vertical_height_with_tabs));	
    	}
        // Back in view mode, the tone selector replaces the list, and the bar is rebuilt for the
        // current editMode.
        toolPanel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    	refreshBottomBar();
	}

	@Override
	protected final void onLayoutChanged(int type, int category) {
		super.onLayoutChanged(type, category);
        // The tone panel is hidden for the base layout, and the bar is rebuilt to match the
        // editMode that super left.
        toolPanel.setVisibility(View.GONE);
		refreshBottomBar();
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // In mode 1 a list click leaves the brightness bar as it is; other modes rebuild the bar
        // so the mask tools follow the new state.
        if (this.editMode != 1) {
        	refreshBottomBar();
        }
    }

    @Override
    protected final void showMaskHelpIfNeeded(boolean changeView) {
        super.showMaskHelpIfNeeded(changeView);

        if (changeView) {
            // Re-read on every call, so a value stored by onHelpDismissed takes effect at the next
            // slider change.
            showMaskHelp = PSApplication.getInstance().getSettings().getBoolean("SHOW_MASK_HELP");
            if (showMaskHelp) {
                // A ViewStub can be inflated only once, so the resulting view is kept and reused.
                if (helpOverlay == null) {
                    ViewStub helpStub = (ViewStub) findViewById(R.id.help_overlay);
                    helpOverlay = helpStub.inflate();
                    helpOverlay.setOnClickListener(this);
                }

                // Sizes are read 200 ms later, after helpView has been made visible.
                photoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        helpView = (HelpView) helpOverlay.findViewById(R.id.help_view);
                        helpView.setVisibility(View.VISIBLE);

                        int helpWidth = helpView.getWidth();
                        int helpHeight = helpView.getHeight();

                        ImageView target = (ImageView) findViewById(R.id.help_target);
                        if (!PSApplication.isLandscape()) {
                            // placing hint & target view
                            int marginTop = (controlsLayout.getTop() - helpHeight);
                            int marginLeft = (helpOverlay.getWidth() - helpWidth) >> 1;
                            helpView.setMarginLeftTop(marginLeft, marginTop, 1);

                            int arrowMarginLeft = target.getLeft() + (target.getWidth() >> 1);
                            helpView.setArrowX(arrowMarginLeft, 1, false);
                        } else {
                            // Landscape: the hint's right edge meets controlsLayout's left edge,
                            // and the hint is centred on the point three quarters down it. For
                            // example, a height of 800 gives 400 + 200 = 600, and a hint 200 high
                            // gets a top of 500; the arrow sits at half the hint's height.
                            int marginLeft = controlsLayout.getLeft() - helpWidth;
                            int marginTop = controlsLayout.getHeight() / 2 + controlsLayout.getHeight() / 4;
                            helpView.setMarginLeftTop(marginLeft, marginTop - (helpHeight >> 1), 1);
                            helpView.setArrowY(helpHeight >> 1, 1, false);
                        }

                        helpView.setTextColors(new int[] { Color.WHITE } );
                        helpView.setTextIds(new int[] { R.string.mask_fill_hint } );
                        // Tag 1 carries help_target's id, which onHelpTargetClicked checks.
                        helpView.setTargetTag(1, Integer.valueOf(R.id.help_target));
                        helpView.showNext();
                    }
                }, 200);
            }
        }
    }

    @Override
    public final void onHelpTargetClicked(Object tag) {
        if (tag instanceof Integer) {
            int res = (Integer) tag;
            if (res == R.id.help_target) {
                // Tapping the target enters layout type 2, category 0, through onLayoutChanged,
                // which hides the tone panel and rebuilds the bar.
                onLayoutChanged(2, 0);
            }
        }

    }

    @Override
    public final void onBlankEvent() { }

    @Override
    public final void onHelpDismissed() {
        // Stores "0" under the key that showMaskHelpIfNeeded reads, hides the overlay, then
        // restores the tone panel and bar through onViewModeChanged.
        showMaskHelp = false;
        PSApplication.getInstance().getSettings().setValue("SHOW_MASK_HELP", "0");
        helpOverlay.setVisibility(View.GONE);
        onViewModeChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While help is up, Back pages the help view instead of leaving, and the key is consumed
        // even before the delayed runnable has set helpView.
        if (keyCode == KeyEvent.KEYCODE_BACK && showMaskHelp) {
            if (helpView != null) {
                helpView.showNext();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
