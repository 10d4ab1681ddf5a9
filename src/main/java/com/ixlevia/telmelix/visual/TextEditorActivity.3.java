package com.ixlevia.telmelix.visual;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.components.CollageLayerPanel;
import com.ixlevia.telmelix.collage.views.ColorPickerLayout;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.TextPath;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.DrawType;
import com.ixlevia.telmelix.utils.FontStore;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.SvgBubbleStore;
import com.ixlevia.telmelix.utils.TextCookieStore;
import com.ixlevia.telmelix.utils.TouchFeedbackListener;
import com.ixlevia.telmelix.visual.adapters.MiniatureAdapter;
import com.ixlevia.telmelix.visual.adapters.TextCookieAdapter;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.EditorViewListener;
import com.ixlevia.telmelix.visual.components.FilePickerDialog;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.LineSpacingScale;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.TextComponentListener;
import com.ixlevia.telmelix.visual.components.TextEditorView;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import com.ixlevia.belnebex.utils.TextureManager;
import com.ixlevia.belnebex.visual.components.ColorSelectListener;
import com.ixlevia.belnebex.visual.components.frames.ChooseColorView;

/**
 * Text editor activity.
 */
public class TextEditorActivity extends EditorBaseActivity implements View.OnKeyListener, TextCookieAdapter.Listener,
				EditorCallbacks, HelpView.HelpListener, PaletteView.PaletteListener, TextComponentListener,
				ColorPickerView.OnColorPickerListener, FilePickerDialog.Listener, ColorPanelListener, EditorViewListener,
				ColorPickerCallback {

	private enum BottomMenuMode {
		NONE,
		KEYBOARD,
		PHRASES,
		FONTS,
		MORE,
	}

	protected TextEditorView textEditorView;

	/**
	 * Resource ids use -1 for none.
	 */
	private int fillGradientId = -1;
	private int fillTextureId = -1;
	private int borderTextureId = -1;
	private int backgroundBitmapId = -1;
	private boolean isLocked = false;
	private Drawable backgroundDrawable;
	private int backgroundBlur;
	private boolean colorChangedFlag;
	private LinearLayout bottomPanel;
	private CollageLayerPanel colorPicker;
	private View glowButton;
	private View substrateButton;
	private View substrateSvgButton;
	private AdapterView<ListAdapter> listView;
	private LinearLayout fontsPanel;
	private int selectedCategory;
	private Parcelable savedState;
	private BottomMenuMode panelMode = BottomMenuMode.NONE;
	private MiniatureAdapter fontsAdapter;
	private LinearLayout keyboardPanel;
	private FrameLayout frameLayout;
	private int addOnCategoryId;
	/**
	 * fillAlpha and the other 255 defaults are 0 to 255 alphas; the 100 defaults are percentages.
	 */
	private int fillAlpha = 255;
	private int textureAlpha = 100;
	private int gradientAlpha = 100;
	private int borderAlpha = 255;
	private int substrateAlpha = 255;
	private int bubbleAlpha = 255;
	private int fillColor;
	private int fillAlphaDefault = 100;
	private int textureAlphaProgress = 100;
	private int substrateFillColor;
	private int substrateThickness;
	private int bubbleId;
	private LinearLayout fillPanel;
	private LinearLayout glowPanel;
	private int bubbleColor;
	private int bubbleGlowColor;
	private int bubbleBorderColor;
	private GridView gridView;
	private GridView fontGrid;
	private int glowScrollValue = 100;
	private int borderSizeProgress = 50;
	/**
	 * -1 means no glow size or alpha has been applied yet.
	 */
	private int glowSize = -1;
	private int glowAlpha = -1;
	private int savedBorderSize = 50;
	private int bubbleBorderSize = 50;
	private int bubbleGlowProgress = 100;
	private int bubbleGlowSize = -1;
	private int colorCacheId = -1;
	private int borderColor;
	private boolean borderEnabledFlag = false;
	private int colorSelectedId = -1;
	private int lastBorderColorIndex = -1;
	private int glowSizeValue = 50;
	private int glowAlphaValue = 0;
	private int glowColor;
	private int pathTextSize = 100;
	private LinearLayout lampPanel;
	private View anchorView;
	private LinearLayout alignPanel;
	private int lineSpacing;
	private View changeButtonView;
	private TouchFeedbackListener shuffleTouchListener = new TouchFeedbackListener();
	private View borderButton;
	private int editorMode;
	private ColorPickerLayout colorPickerLayout;
	private DrawType backgroundDrawType;
	private DrawType drawType;
	private float borderSize;
	private boolean borderSizeApplied;
	private View menuBubbleColorView;

    /**
     * Selects what the color picker and the apply and category buttons act on.
     */
    private enum ColorTarget { NONE, FILL, BACKGROUND, BACKGROUND_SVG_FILL, BACKGROUND_SVG_BORDER, BACKGROUND_SVG_GLOW, BORDER, GLOW, MULTI_COLOR};
    private ColorTarget colorTarget = ColorTarget.NONE;
    private ColorSelectListener glowColorListener = new ColorSelectListener() {
		@Override
		public void onColorSelected(int color) {
			glowColor = color;
			textEditorView.setGlowColor(color);
		}		
    };
    
    private ColorSelectListener charColorListener = new ColorSelectListener() {
		@Override
		public void onColorSelected(int color) {
			fillColor = color;
			textEditorView.setCharColor(color);
		}		
    };

	@Override
	public void onClick(View v) {
		// While the color picker layout holds a color, apply and cancel go to it
		if (v.getId() == R.id.bottom_bar_color_picker) {
			onColorPickerHidden();
		} else if (v.getId() == R.id.bottom_bar_cross_button && colorPickerLayout.hasColorSelected()) {
			onColorPickerShown(false);
		} else if (v.getId() == R.id.bottom_bar_apply_button && colorPickerLayout.hasColorSelected()) {
			setPaletteColor(colorPickerLayout.getSelectedColor());
			onColorPickerShown(true);
		} else {
		
		switch (v.getId()) {
		case R.id.change_button:
			toggleGridView();
			break;
		case R.id.bottom_bar_add_button:
			if (colorPicker.isColorPickerVisible()) {
				onAddColorPressed();
			} else {
				showAddFontDialog();
			}
			break;
		case R.id.text_editor_styles:
		case R.id.text_editor_shadow:
		case R.id.text_editor_border:
		case R.id.text_editor_glow:
		case R.id.text_editor_background:
		case R.id.text_editor_color:
		case R.id.text_editor_aligment:
		case R.id.text_editor_line_spacing:
		case R.id.text_editor_path:
			// These items act only on tablet layouts; they go through onItemClick with position -1
			// and the view id as item id.
			if (PSApplication.isTabletLayout()) {
				onItemClick(listView, v, -1, v.getId());
			}
			break;
		case R.id.bottom_bar_apply_button:
			applyCurrentSelection();
			break;
		case R.id.bottom_bar_cross_button:
			handleBackAction();
			break;
		case R.id.bottom_bar_favorite_button:
			toggleFontFavorite(textEditorView.getFontId());
			colorChangedFlag = true;

			// After toggling the favorite, category -17 is left for category 0 once no favorite
			// fonts remain, so showFontPack is never asked for category -17 with an empty
			// favorites list.
			if (addOnCategoryId == -17 && FontStore.getInstance().getFavoriteFonts().isEmpty()) {
			    addOnCategoryId = 0;
			}
			showFontPack(addOnCategoryId);
			break;
		case R.id.bottom_bar_forward_button:
			int mcId = getSelectedCategoryId();
			
			// Forward steps through keyboard, then phrases (or fonts when no text cookies exist),
			// then fonts, then the text operation; panelMode is set before
			// restoreCategoryAfterKeyboard runs.
			if (mcId == R.id.menu_category_keyboard) {
			    if (!TextCookieStore.getInstance().isEmpty()) {
			        panelMode = BottomMenuMode.PHRASES;
			    } else {
			        panelMode = BottomMenuMode.FONTS;
			    }
			    restoreCategoryAfterKeyboard();
			} else if (mcId == R.id.menu_category_phrases) {
			    showFonts();
			} else if (mcId == R.id.menu_category_fonts) {
			    restoreTextOperation();
			}
			break;
		case R.id.bottom_bar_redo:
			redo();
			break;
		case R.id.bottom_bar_undo:
			undo();
			break;
		case R.id.button_download_more:
			colorCacheId = -1;
			openPackStore(500, 33);
			break;
		case R.id.mb_shuffle:
			// The touch feedback listener is attached on the first click and stays for later
			// touches.
			v.setOnTouchListener(shuffleTouchListener);
			applyMagicTemplate();
			break;
		// Rotations schedule a history save; flips do not save history here.
		case R.id.menu_zero_angle:
			rotateZero();
			scheduleHistorySave();
			break;
		case R.id.menu_flip_horizontal:
			// While borderEnabledFlag is set, flips toggle the mirror flags of the text path state
			// instead of flipping the view; resetPathText clears the flag together with the path.
			if (borderEnabledFlag) {
				textEditorView.getTextComponent().getTextPathState().setMirroredHorizontally(!textEditorView.getTextComponent().getTextPathState().isMirroredHorizontally());
				textEditorView.invalidate();
				
			} else {
				textEditorView.flipHorizontal();
			}
			break;
		case R.id.menu_flip_vertical:
			if (borderEnabledFlag) {
				textEditorView.getTextComponent().getTextPathState().setMirroredVertically(!textEditorView.getTextComponent().getTextPathState().isMirroredVertically());
				textEditorView.invalidate();
			} else {
				textEditorView.flipVertical();
			}
			break;			
		case R.id.menu_straight_angle:
			rotateNinety();
			scheduleHistorySave();
			break;
		case R.id.menu_category_fonts:
			// panelMode is assigned before either branch, so it is already current when leaving
			// the keyboard category.
			panelMode = BottomMenuMode.FONTS;
			if (getSelectedCategoryId() == R.id.menu_category_keyboard) {
         		restoreCategoryAfterKeyboard();
			} else {
			    showFonts();
			}
			break;
		case R.id.menu_category_phrases:
			panelMode = BottomMenuMode.PHRASES;
			if (getSelectedCategoryId() == R.id.menu_category_keyboard) {
         		restoreCategoryAfterKeyboard();
			} else {
			    showPhrases();
			}
			break;
		case R.id.menu_category_more:
			panelMode = BottomMenuMode.MORE;
			if (getSelectedCategoryId() == R.id.menu_category_keyboard) {
         		restoreCategoryAfterKeyboard();
         	} else {
		        restoreTextOperation();
         	}
			break;
		case R.id.menu_category_keyboard:
     		showKeyboard();
			break;
		case R.id.menu_category_color:
			// While colorTarget is BORDER, the color, gradient and texture buttons edit the border
			// instead of the fill.
			if (colorTarget == ColorTarget.BORDER) {
				applyColorOnly();
			} else {
				colorTarget = ColorTarget.FILL;
				textEditorView.setMultiColorMode(false);
				updateCategoryIcons(v.getId());
				extraMenuView.setVisibility(View.GONE);
				refreshEditor();
				// The first argument is true only when no texture and no gradient fill is set; -1
				// means none.
				setupBottomBarFull(fillTextureId == -1 && fillGradientId == -1, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
			}
			break;
		case R.id.menu_category_multi_color:
			colorTarget = ColorTarget.MULTI_COLOR;
			updateCategoryIcons(R.id.menu_category_multi_color);
			extraMenuView.setVisibility(View.GONE);
			// Multi-color drops any gradient or texture fill so per-character colors show, and
			// bakes fillAlpha into the base text color.
			fillGradientId = -1;
			fillTextureId = -1;
			textEditorView.setMultiColorMode(true);
			textEditorView.setTextColor(applyAlphaToColor(fillAlpha, textEditorView.getTextColor()));
			textEditorView.setCharColor(fillColor);
			showColorPicker(fillColor, charColorListener);
			setupBottomBarFull(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
			showMultiColorHelpIfNeeded();
			break;
		case R.id.menu_category_gradient:
			if (colorTarget == ColorTarget.BORDER) {
				applyGradientMode();
			} else {
				colorTarget = ColorTarget.FILL;
				textEditorView.setMultiColorMode(false);
				colorPicker.setColorPickerVisible(false);
				updateCategoryIcons(v.getId());
				loadGradient(fillGradientId);
				showBottomPanel();
		    	if (fillGradientId != -1) {
		    		textEditorView.setGradientId(fillGradientId);
		    		textEditorView.setGradientAlpha(gradientAlpha);
		    	}
		    	setupBottomBar(fillGradientId != -1, 50, R.id.menu_fill_gradient, glowScrollValue, false, true);
			}
			break;
		case R.id.menu_category_texture:
			if (colorTarget == ColorTarget.BORDER) {
				applyTextureForPack();
			} else {
				colorTarget = ColorTarget.FILL;
				textEditorView.setMultiColorMode(false);
				colorPicker.setColorPickerVisible(false);
				updateCategoryIcons(v.getId());
				loadTextures(fillTextureId);
				int packId = TextureManager.getInstance().getPackId(fillTextureId); 
				// The pack is opened only for a positive id that is installed, so no pack is
				// opened while fillTextureId is -1.
				if (packId > 0 && PackagesStore.getInstance().isInstalled(packId)) {
				    onMiniaturePackSelected(packId);
				}
				showBottomPanel();
				if (fillTextureId != -1) {
					textEditorView.setTexture(fillTextureId);
					textEditorView.setTextureAlpha(textureAlpha);
				}
				setupBottomBar(fillTextureId != -1, 50, R.id.menu_fill_texture, textureAlphaProgress, false, true);
			}
			break;
		case R.id.menu_glow_size:
			borderButton.setSelected(false);
			glowButton.setSelected(true);
			if (colorTarget == ColorTarget.BACKGROUND_SVG_GLOW) {
				// The SVG glow size is a fraction scaled to a progress value, e.g. 0.35 becomes
				// 35.
				setupBottomBar(true, 50, R.id.menu_glow_size, Math.round(textEditorView.getSvgGlowSize() * 100), true, false);
			} else {
				setupBottomBar(true, 50, R.id.menu_glow_size, textEditorView.getGlowSize(), true, false);
			}
			break;
		case R.id.menu_glow_color:
			setBottomPanelVisible(false);
			hideOptionsPanels();
			ChooseColorView colorsPicker = colorPicker.getColorsPicker();
			colorsPicker.setBorderPicker(false);
   			// The SVG glow target edits the bubble glow through bubbleGlowColorListener; otherwise
   			// the text glow color and its listener are used and the glow panel is hidden.
   			if (colorTarget == ColorTarget.BACKGROUND_SVG_GLOW) {
   				colorsPicker.setSelectedColor(textEditorView.getSvgGlowColor());
   				colorsPicker.setColorListener(bubbleGlowColorListener);
   			} else {
				borderButton.setSelected(true);
				glowButton.setSelected(false);
   				colorsPicker.setSelectedColor(glowColor);
   				colorsPicker.setColorListener(glowColorListener);
				glowPanel.setVisibility(View.GONE);
   			}
   			
   			colorPicker.setColorPickerVisible(true);
   			colorPicker.refreshPicker();
   			if (colorTarget == ColorTarget.BACKGROUND_SVG_GLOW) {
   				// The SVG glow alpha is converted with alphaToPercent before it reaches the bar;
   				// the text glow alpha is passed as it is.
   				int alpha = alphaToPercent(textEditorView.getSvgGlowAlpha());
   				setupBottomBarFull(true, 50, R.id.menu_glow_color, alpha, true, false, false, true);
   			} else {
   				setupBottomBarFull(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false, false, true);
   			}
			break;
		case R.id.menu_bubble_color:
			applyBubbleColorMode();
			break;
		case R.id.menu_bubble_glow:
			applyBubbleGlowMode();
			break;
		case R.id.menu_bubble_border:
			applyBubbleBorderMode();
			break;
		case R.id.menu_path_text_size:
			findViewById(R.id.menu_text_path_v_position).setSelected(false);
			findViewById(R.id.menu_text_path_h_offset).setSelected(false);
			v.setSelected(true);
			setupBottomBar(true, 50, R.id.menu_path_text_size, pathTextSize, true, false);
			break;
		case R.id.menu_text_path_v_position:
			findViewById(R.id.menu_text_path_h_offset).setSelected(false);
			findViewById(R.id.menu_path_text_size).setSelected(false);
			v.setSelected(true);
			setupBottomBar(true, 50, R.id.menu_text_path_v_position, glowSizeValue, true, false);
			break;
		case R.id.menu_text_path_h_offset:
			findViewById(R.id.menu_text_path_v_position).setSelected(false);
			findViewById(R.id.menu_path_text_size).setSelected(false);
			v.setSelected(true);
			setupBottomBar(true, 50, R.id.menu_text_path_h_offset, glowAlphaValue, true, false);
			break;
		case R.id.menu_border_size:
			if (colorTarget == ColorTarget.BACKGROUND_SVG_BORDER) {
				setupBottomBar(true, 50, R.id.menu_border_size, percentFromBorderSize(textEditorView.getSvgBorderSize()), true, false);
			} else {
				// Records the border size progress at the moment the size bar opens.
				savedBorderSize = borderSizeProgress;
				setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
			}
			break;
		case R.id.menu_border_color:
			applyColorMode();
			break;
		case R.id.menu_shadow_radius:
			findViewById(R.id.menu_shadow_radius).setSelected(true);
			findViewById(R.id.menu_shadow_alpha).setSelected(false);
			setupBottomBar(true, 50, R.id.menu_shadow_radius, textEditorView.getShadowRadius(), true, false);
			break;
		case R.id.menu_shadow_alpha:
			findViewById(R.id.menu_shadow_radius).setSelected(false);
			findViewById(R.id.menu_shadow_alpha).setSelected(true);
			setupBottomBar(true, 50, R.id.menu_shadow_alpha, alphaToPercent(textEditorView.getShadowAlpha()), true, false);
			break;
		case R.id.substrate_simple:
			showTextureMenu(editorMode);
			substrateButton.setSelected(true);
			substrateSvgButton.setSelected(false);
			break;
		case R.id.substrate_svg:
			showPatternMenu(bubbleId);
			substrateButton.setSelected(false);
			substrateSvgButton.setSelected(true);
			break;
		case R.id.substrate_fill_color:
			applyFillColorMode();
			break;			
		case R.id.substrate_fill_texture:
			applyTextureMode();
			break;
		case R.id.substrate_fill_blur:
			// drawType is set before applyBlurMode runs.
			drawType = DrawType.BLUR;
			applyBlurMode();
			break;
		case R.id.text_style_simple:
			showSimpleStyle();
			break;
		case R.id.text_style_user:	
			showUserStyle();
			break;
		case R.id.text_editor_vertical_text:
			boolean isEnabled = !textEditorView.isVerticalModeEnabled();
			textEditorView.setVerticalModeEnabled(isEnabled);

            if (anchorView != null) {
                anchorView.setSelected(isEnabled);
            }
                
			// Enabling vertical text resets the horizontal flip and hides alignment; disabling
			// shows alignment again only for multi-line text.
			if (isEnabled) {
				resetTextFlip();
				onAlignmentVisibilityChanged(false);
			} else if (textEditorView.hasMultipleLines()) {
				onAlignmentVisibilityChanged(true);
			}
			break;
		}
		}
	}

	/**
	 * Ends shadow editing in the reverse order of showShadowMenu, restores the miniatures and
	 * saves history.
	 */
	private void hideShadowMenu() {
		textEditorView.setShadowEditMode(false);
		textEditorView.setLampVisibility(false);
		textEditorView.onShadowEditEnd();
		lampPanel.setVisibility(View.GONE);
		setMiniatureLayoutVisible(true);
		setupBottomBarExtended(false, 0, 0, 0, false, false, true);
		onPanelClosed();
		scheduleHistorySave();
	}

	/**
	 * Stores both values but pushes only the size to the view; the alpha stays in glowAlpha.
	 */
	private void applyGlow(int glowSize, int aplha) {
		colorTarget = ColorTarget.NONE;
		this.glowSize = glowSize;
		this.glowAlpha = aplha;
		textEditorView.setGlowSize(this.glowSize);
		glowPanel.setVisibility(View.GONE);
		setMiniatureLayoutVisible(true);
		setupBottomBarExtended(false, 0, 0, 0, false, false, true);
		onPanelClosed();
		scheduleHistorySave();
	}
	
    /**
     * Clears the color selection indexes and the flag that routes flips to the path state, then
     * removes the path.
     */
    private void resetPathText() {
    	colorSelectedId = -1;
  	    lastBorderColorIndex = -1;
  	    borderEnabledFlag = false;
  	    enableOptionalItems();
  	    textEditorView.getTextComponent().setTextPath((TextPath) null);
		setTextPathMenuVisible(false);
		setBottomPanelVisible(true);
		setupBottomBarExtended(false, 0, 0, 0, false, false, true);	
    }
   
    private void resetLineSpacing() {
    	// Spacing is stored as a scale index; the bar is updated only once it exists.
    	lineSpacing = LineSpacingScale.indexOf(1.0f);
    	textEditorView.setLineSpacingMultiplier(1.0f);
    	if (scrollBar != null) {
    		scrollBar.setValueByIndex(lineSpacing);
    	}
    }
    
    @Override
	public void onKeyboardVisibilityChanged(boolean open) {
    	// The substrate cache is reset whether the keyboard opens or closes.
    	resetSubstrateCache();
    }
    
    private void showShadowMenu() {
    	// Called for its side effect of resetting the substrate cache; the argument is ignored.
    	onKeyboardVisibilityChanged(true);
		setBottomPanelVisible(false);
		lampPanel.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		findViewById(R.id.menu_shadow_radius).setSelected(true);
		findViewById(R.id.menu_shadow_alpha).setSelected(false);
		setupBottomBar(true, 50, R.id.menu_shadow_radius, textEditorView.getShadowRadius(), true, false);
		// Posted so shadow edit mode starts after this handler returns, once the panel and bar
		// changes above have been applied.
		textEditorView.post(new Runnable() {									
			@Override
			public void run() {
				textEditorView.setShadowEditMode(true);
				textEditorView.setLampVisibility(true);
				textEditorView.onShadowEditStart();
				textEditorView.invalidate();
			}
		});
    }

    private void rotateNinety() {
		// prepareRotate runs before every angle change.
		textEditorView.prepareRotate();
		textEditorView.setRotateAngle(90);
		textEditorView.invalidate();
    }
    
    private void rotateZero() {
		textEditorView.prepareRotate();
		textEditorView.setRotateAngle(0);
		textEditorView.invalidate();
    }

    private void resetTextFlip() {
		textEditorView.resetFlipHorizontal();
    }

	private void resetTextFlipVertical() {
		textEditorView.resetFlipVertical();
	}

	private void showStylePanel() {
		setBottomPanelVisible(false);
		listView.setVisibility(View.GONE);
		keyboardPanel.setVisibility(View.VISIBLE);
	}
	
	private void showSubstrateMenu() {
		isLocked = true;
		hideFontsPanel();
		hideGradientMenu();
		// Below editorMode 6 the fill color mode is always used; from 6 on the mode follows
		// drawType, and any type other than BLUR, COLOR or IMAGE opens no fill mode.
		if (editorMode < 6) {
			applyFillColorMode();
		} else {
			hideAlignPanel();			
			switch (drawType) {
				case BLUR:
					applyBlurMode();
					break;
				case COLOR:
					applyFillColorMode();
					break;
				case IMAGE:
					applyTextureMode();
					break;
				default:
					break;
			}
		}
        // The background state is saved after the fill mode has been chosen.
        saveBackgroundState();
	}
	
	private void showShadowSubstrateMenu() {
		backgroundDrawType = drawType;
		isLocked = true;
		hideFontsPanel();
		hideGradientMenu();
		textEditorView.prepareBackgroundEdit();
		fillPanel.setVisibility(View.VISIBLE);
		
		// A bubble with fixed colors hides the bubble color item; the weight sum drops from 3 to 2
		// so the two items left share the width.
		if (SvgBubbleStore.getInstance().getBubble(textEditorView.getBubbleId()).isColorFixed()) {
			fillPanel.setWeightSum(2);
			menuBubbleColorView.setVisibility(View.GONE);
		} else {
			fillPanel.setWeightSum(3);
			menuBubbleColorView.setVisibility(View.VISIBLE);
		}
        saveBackgroundState();
		setupBottomBar(false, 0, 0, 0, true, true);
	}

	private void showSubstrateOptions() {
		backgroundDrawType = drawType;
		setBottomPanelVisible(false);
		fontsPanel.setVisibility(View.VISIBLE);
		substrateMenuView.setVisibility(View.VISIBLE);
		if (drawType == DrawType.SVG) {
			substrateButton.setVisibility(View.VISIBLE);			
			substrateSvgButton.setVisibility(View.VISIBLE);			
			setTextShadowVisible(false);
			substrateButton.setSelected(false);
			substrateSvgButton.setSelected(true);
			showPatternMenu(bubbleId);
		} else if (textEditorView.isVerticalModeEnabled()) {
			setTextShadowVisible(false);
			substrateButton.setVisibility(View.GONE);		
			substrateSvgButton.setVisibility(View.GONE);
			substrateButton.setSelected(true);
			substrateSvgButton.setSelected(false);
			showTextureMenu(editorMode);
		} else {
			setTextShadowVisible(false);
			substrateButton.setVisibility(View.VISIBLE);			
			substrateSvgButton.setVisibility(View.VISIBLE);	
			substrateButton.setSelected(true);
			substrateSvgButton.setSelected(false);
			showTextureMenu(editorMode);
		}
		// Background edit is prepared after the menu is chosen, then opacity (0 to 255) and draw
		// type are pushed to the view.
		textEditorView.prepareBackgroundEdit();
		textEditorView.setOpacity(substrateAlpha);
		textEditorView.setDrawType(drawType);
	}

	/**
	 * Hides the bottom panel and shows alignPanel; showSubstrateMenu calls it for editorMode 6 and
	 * above.
	 */
	private void hideAlignPanel() {
		setBottomPanelVisible(false);
		textEditorView.prepareBackgroundEdit();
		alignPanel.setVisibility(View.VISIBLE);
		setupBottomBar(false, 0, 0, 0, false, false);
	}	
}
