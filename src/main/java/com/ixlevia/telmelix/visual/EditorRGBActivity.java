/*
 * Adjusts the current photo by red, green and blue channel values and commits them as a replayable
 * operation. The channel buttons set selectedChannel. startFilter runs an ImageAlgorithm with the
 * committed values of the other two channels and the filter argument for the selected one.
 * onFilterResult copies unblended output into resultPixels and starts a blend pass when one is
 * pending. Otherwise it stores the current bar value as the selected channel's committed value and
 * paints the pixels into photoView on uiHandler. saveResult packs the three channels with mask and
 * viewport state into a CookiesOperation and hands the result bitmap to the session; a mask help
 * overlay follows the SHOW_MASK_HELP setting.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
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
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;

public class EditorRGBActivity extends EditorBaseActivity implements HelpView.HelpListener {
    /**
     * Channel button that has the highlight background; it starts as the red button, matching the
     * initial selectedChannel.
     */
    private ImageView selectedColorView;
    /**
     * Set by each refreshBottomBar: the channel bar (id 100) in mode 1, otherwise the opacity bar
     * (id 101).
     */
    private ScrollBarContainer scrollBar;
	private View toolPanel;
    private EditableImage imageSession;
    private boolean showMaskHelp;
    View helpOverlay;
    HelpView helpView;

	private BottomBar bottomBar;
	/**
	 * Committed channel values, set in onFilterResult and zeroed by resetEditor. As bytes they
	 * hold -128..127, so a value of 200 cast in becomes -56.
	 */
	private byte blueValue;
	private byte redValue;
	private byte greenValue;
    
    /**
     * The Color constants serve only as channel tags, compared in startFilter and onFilterResult.
     */
    private int selectedChannel = Color.RED;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_editor_rgb);
    	
    	PSApplication.initActivity(this);

    	imageSession = PSApplication.getCurrentPhoto();

    	selectedColorView = (ImageView)findViewById(R.id.red_button);
    	toolPanel = findViewById(R.id.rgb_panel);
    	listView = (AdapterView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    	bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
    	
    	photoView = (EditorBasePhotoView) findViewById(R.id.photo_view);
		photoView.setMaskDrawing(false);

		// Deferred with post, so the bitmap reaches the view on a later pass of the UI loop, after
		// onCreate has returned.
		photoView.post(new Runnable() {
			@Override
			public void run() {
				photoView.setBitmap(ImageUtils.copyBitmap(PSApplication.getCurrentPhoto().getBitmap()));
			}
		});
    	
        // A recreated activity comes back in edit mode 1 with maskState 1, which is the
        // channel-bar layout.
        if (savedInstanceState != null) {
            this.maskState = 1;
            this.editMode = 1;
        }
        
        refreshBottomBar();
    	
        setOperationIcons(R.drawable.i_change_color_white, R.drawable.i_change_color_pressed);

    	highlightButton(R.id.button_color);
    }

    @Override
    protected final void saveResult() {
    	// Byte values widen to float unchanged; for example red 30, green -10, blue 0 gives {30,
    	// -10, 0}.
    	float[] rgb = new float[] { redValue, greenValue, blueValue };
    	EditorBasePhotoView.ViewportState viewport = photoView.getViewportState();
    	BlendCookies blendCookies = new BlendCookies(null, blendType, maskState, maskOpacity);
        blendCookies.setTransform(viewport.getScale(), viewport.getOffsetX(), viewport.getOffsetY(), this.blendOffsetX, blendOffsetY, viewport.getWidth(), viewport.getHeight());
        MaskCookies maskCookies = new MaskCookies(rgb, blendCookies);
        
    	// Operation 2 is the same id that refreshBottomBar gives the channel bar.
    	CookiesOperation op = new CookiesOperation(2, maskCookies);
    	EditableImage imageSession = PSApplication.getCurrentPhoto();
    	Bitmap image = photoView.getResultBitmap();
    	ProcessingManager.getInstance().add(op, image);
    	// onFilterResult clears algorithm once it displays a result, so the second argument is
    	// null unless a run is still outstanding.
    	imageSession.setBitmap(image, algorithm == null ? null : algorithm.getResult());
    	finish();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.apply:
				applyOperation();
				break;
			case R.id.save:
				saveResult();
                finish();
				break;
		}
		return false;
	}

    @Override
	protected final void startFilter(int filter) {
		super.startFilter(filter);
		// Allocated once at width times height ints, for example 4000x3000 gives 12,000,000; later
		// runs reuse it.
		if (resultPixels == null) {
			resultPixels = new int[imageSession.getBitmap().getWidth() * imageSession.getBitmap().getHeight()];
		}
		// Starts from the committed values and swaps in the filter argument for the selected
		// channel only. For example, with red 20 and blue 5 committed, green selected and filter
		// 35, the run gets {20, 35, 5}.
		int r = redValue, g = greenValue, b = blueValue;
		if (selectedChannel == Color.RED) {
			r = filter;
		} else if (selectedChannel == Color.GREEN) {
			g = filter;
		} else if (selectedChannel == Color.BLUE) {
			b = filter;
		}
		
		float[] rgb = new float[] { r, g, b };
		// Unlike a progress-tracked run, nothing is shown while this runs; onFilterResult only
		// redraws.
		algorithm = new ImageAlgorithm(imageSession.getPixels(), this, imageSession.getBitmap().getWidth(), imageSession.getBitmap().getHeight(), -3, rgb);
		algorithm.start();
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
        
        // A pending blend starts a second pass, and the channel value is committed only when a
        // result is displayed.
        if (blendPending && !(algorithm instanceof BlendAlgorithm)) {
            startBlending();
        } else {
            if (algorithm != null) {
                algorithm.release();
                algorithm = null;
            }
            
            // The channel value at result time becomes the selected channel's committed value.
            // scrollBar is always set, since onCreate builds the bar; outside mode 1 it is the
            // opacity bar, so effectValue holds the channel value there.
            int value = editMode == 1 ? scrollBar.getProgress() : effectValue;
            // For example, with green selected and a bar progress of 40, greenValue becomes 40; a
            // value of 130 would wrap to -126.
            if (selectedChannel == Color.RED) {
    			redValue = (byte) value;
    		} else if (selectedChannel == Color.GREEN) {
    			greenValue = (byte) value;
    		} else if (selectedChannel == Color.BLUE) {
    			blueValue = (byte) value;
    		}

            // Bitmap and view changes are posted to uiHandler instead of being made inside the
            // callback; a null result still marks the view modified.
            uiHandler.post(new Runnable() {
            	@Override
            	public void run() {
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
	public final void onScrollBarChanged(CustomScrollBar sender) {
		// Only the channel bar triggers applyValue and the mask help; the opacity bar (id 101)
		// goes straight to the base class.
		if (sender.getId() == 100) {
			applyValue(sender.getProgress());
			showMaskHelpIfNeeded(true);
			// Once a filtered result exists and a mask is active (maskState above 1), the flag
			// makes onFilterResult start a blend pass.
			if (resultPixels != null && maskState > 1) {
                blendPending = true;
			}
		}
		super.onScrollBarChanged(sender);
	}
    
    /**
     * The defaults are the channel bar (operation 2, id 100) at effectValue. Modes other than 1
     * switch to the opacity bar (operation 29, id 101) at maskOpacity, and add brush, eraser and
     * invert only in mode 2 with maskState above 1. scrollBar is replaced each time, so later
     * clicks act on the newest bar.
     */
    private void refreshBottomBar() {
    	bottomBar.removeAllViews();
    	
        int operationId = 2;
        int barId = 100;
        int barProgress = effectValue;
        if (editMode == 1) {
            bottomBar.addMaskButton();
        } else {
            operationId = 29;
            barId = 101;
            barProgress = maskOpacity;
            if (editMode == 2 && maskState > 1) {
                bottomBar.addBrushButton();
                bottomBar.addEraserButton();
                bottomBar.addInvertButton();
                updateBlendControls();
                updateMaskControls();
            }
        }
        scrollBar = bottomBar.addScrollBar(operationId, barId, barProgress);
        bottomBar.addApplyButton();
    }
    
    @Override
    protected final void resetEditor() {
    	super.resetEditor();
        blueValue = 0;
        greenValue = 0;
        redValue = 0;
        effectValue = 0;
        scrollBar.reset();
        scrollBar.invalidate();
    }

	@Override
    public void onClick(View v) {
		super.onClick(v);
        switch (v.getId()) {
            case R.id.button_ok:
                // Both branches finish; saving happens only when photoView reports a modification.
                if (photoView.isModified()) {
                    saveResult();
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.button_clear:
            	resetEditor();
            	break;
            case R.id.red_button:
            	// setRGBres receives 1, 2 or 3 for red, green or blue before the selected channel
            	// switches.
            	scrollBar.setRGBres(1);
            	selectedChannel = Color.RED;
            	selectChannel((ImageView)v);
            	break;
            case R.id.m_green_button:
            	scrollBar.setRGBres(2);
            	selectedChannel = Color.GREEN;
            	selectChannel((ImageView)v);
            	break;
            case R.id.y_blue_button:
            	scrollBar.setRGBres(3);
            	selectedChannel = Color.BLUE;
            	selectChannel((ImageView)v);
            	break;
        }
    }
    
    /**
     * Only the backgrounds move: the old button goes transparent, and the new one takes
     * blue_main_color and becomes selectedColorView.
     */
    private void selectChannel(ImageView v){
    	selectedColorView.setBackgroundColor(Color.TRANSPARENT);
    	v.setBackgroundColor(getResources().getColor(R.color.blue_main_color));
    	selectedColorView = v;
    	
    }

    @Override
    protected final void onViewModeChanged() {
		super.onViewModeChanged();
    	// In landscape the bottom panel takes the taller scroll-with-options size; in portrait its
    	// size is left unchanged here.
    	if (PSApplication.isLandscape()) {
    		setBottomPanelSize(getResources().getDimensionPixelSize(R.dimen.scroll_with_options_vertical_height_with_tabs));	
    	}
        // Back in view mode, the channel panel replaces the list, and the bar is rebuilt for the
        // current editMode.
        toolPanel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    	refreshBottomBar();
	}

	@Override
	protected final void onLayoutChanged(int type, int category) {
		super.onLayoutChanged(type, category);
        // The channel panel is hidden for the base layout, and the bar is rebuilt to match the
        // editMode that super left.
        toolPanel.setVisibility(View.GONE);
		refreshBottomBar();
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // In mode 1 a list click leaves the channel bar as it is; other modes rebuild the bar so
        // the mask tools follow the new state.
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
                            int marginTop = controlsLayout.getTop() - helpHeight;
                            int marginLeft = (helpOverlay.getWidth() - helpWidth) >> 1;
                            helpView.setMarginLeftTop(marginLeft, marginTop, 1);

                            int arrowMarginLeft = target.getLeft() + (target.getWidth() >> 1);
                            helpView.setArrowX(arrowMarginLeft, 1, false);
                        } else {
                            // Landscape: the hint's right edge meets controlsLayout's left edge,
                            // centred three quarters down it. For example, a height of 800 gives
                            // 600, and a hint 200 high gets a top of 500; the arrow sits at half
                            // the hint's height.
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
                // which hides the channel panel and rebuilds the bar.
                onLayoutChanged(2, 0);
            }
        }

    }

    @Override
    public final void onBlankEvent() { }

    @Override
    public final void onHelpDismissed() {
        // Stores "0" under the key that showMaskHelpIfNeeded reads, hides the overlay, then
        // restores the channel panel and bar through onViewModeChanged.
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
