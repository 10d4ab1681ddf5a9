/*
 * Runs the sticker layer of an editor screen. It creates SingleStickerView children inside a
 * RelativeLayout, tracks which one is selected, and sends bottom-bar clicks, menu-list clicks,
 * slider moves and color-picker events to that selected view. Views are only added after layout:
 * the constructor waits for the layer to get a width before restoring saved or pending stickers,
 * and each new view waits for its own layout before it gets its clipart, work area and colors. The
 * selected view (currentSticker), the ordered id list, the editing category, and the color,
 * border, glow and opacity values with their saved copies are shared by every handler. Back uses
 * the saved copies to undo slider changes.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.CollageActivity;
import com.ixlevia.telmelix.collage.data.LayerInfo;
import com.ixlevia.telmelix.core.AppSession;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.listeners.ColorPickerCallback;
import com.ixlevia.telmelix.listeners.OnValueChangedListener;
import com.ixlevia.telmelix.utils.AppMainMenuContent;
import com.ixlevia.telmelix.utils.ErrorReporter;
import com.ixlevia.telmelix.utils.FavoriteStickers;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.MainMenuContent;
import com.ixlevia.telmelix.utils.PSFileProvider;
import com.ixlevia.telmelix.utils.RecyclerUtils;
import com.ixlevia.telmelix.utils.ResourceResolver;
import com.ixlevia.telmelix.utils.StickerCookiesCache;
import com.ixlevia.telmelix.utils.StickerManager;
import com.ixlevia.telmelix.utils.StickerSettings;
import com.ixlevia.telmelix.visual.EditorDecorDesignActivity;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import com.ixlevia.telmelix.visual.activities.StickersSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.adapters.FlipAdapter;
import com.ixlevia.telmelix.visual.adapters.StickerAdapter;
import com.ixlevia.telmelix.visual.helpers.LayerActions;
import com.ixlevia.belnebex.utils.BelnebexSettings;
import com.ixlevia.posters.utils.BlurConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;

/**
 * One instance serves one activity. It implements the color-picker, item-click and panel callbacks
 * so that the sticker panel, the adapters and the bottom bar can report user actions to it.
 */
public final class StickersController implements ColorPickerCallback, ItemClickListener, ColorPickerLayout.PanelCallback {
    
    /**
     * Holds SvgCookies in two roles. restoreStickers fills it before first layout so the
     * constructor's layout callback can add those stickers, and collectStickers refills it from
     * the live views so exportStickers can read it.
     */
    private Vector<Parcelable> pendingStickers = new Vector<Parcelable>();

    private BaseActivity activity;
    /**
     * View ids in the order the stickers were added. hasStickers, the choice of a new selection
     * after removal, getSelectedIndex and the layer order in getLayers all depend on this order.
     */
    private ArrayList<Integer> stickerIds;
    private RelativeLayout stickerLayer;
    
    /**
     * Gets each view added by addSticker. It is cleared when selection mode starts and when Apply
     * ends selection mode.
     */
    private Vector<SingleStickerView> stickerViews;
    /**
     * Ids handed to new views start at 1000 and only grow, so a removed sticker's id is never
     * reused in this controller.
     */
    private int nextStickerId = 1000;
    /**
     * Id of the selected view, or -1 when none is selected. hasSelection compares against -1.
     */
    private int selectedStickerId = -1;

    private RelativeLayout rootLayout;
    /**
     * Set by deselectAll and by saved state, and read by reselectLast and saveState. It lets a
     * selection survive a deselect or a configuration change.
     */
    private int lastSelectedStickerId = -1;
    private StickerPanel stickerPanel;
    private LinearLayout sliderPanel;
    
    // текущее положение и размер активной зоны стикеров
    private int rectLeft;
    private int rectTop;
    private int rectWidth;
    private int rectHeight;
    
    /**
     * Reused by updateBounds to hold the computed image area before it is passed to setBounds.
     */
    private Rect stickerBounds = new Rect();
    private SingleStickerView currentSticker;
    private BottomBar bottomBar;
    private ScrollBarContainer scrollBar;
    /**
     * Tells which panel is open: NONE, COLOR, BORDER or GLOW. handleBack, the Apply and Cancel
     * clicks, onColorChanged and resumeSelection all branch on it.
     */
    private CategoryType category = CategoryType.NONE;
    
    /**
     * Index 0 is used for panel widths and index 1 for panel heights.
     */
    private int[] screenSize;
    
    /**
     * True only when pauseSelection deactivated the current sticker, so resumeSelection
     * reactivates just that case.
     */
    private boolean glowPaused;
    
    private StickerSettings stickerSettings;
    
    /**
     * Last applied fill color. colorListener updates it, and cancelling the picker re-applies it.
     */
    private int colorValue;
    private int borderColor;
    private int glowColor;
    
    /**
     * Border size on the slider scale, that is the stroke width times borderScale. For example, a
     * stroke of 10 is stored here as 50.
     */
    private int borderSize;
    /**
     * The saved* fields snapshot slider values when a panel opens, so that Back can compare them
     * and restore the sticker if the user moved the slider without applying.
     */
    private int savedBorderSize;
    private int glowProgress;
    private int savedGlowProgress;
    private int opacityProgress;
    private int savedOpacityProgress;

    /**
     * Stores whether the sticker had a border when border editing started. Back compares it to
     * decide whether to strip the border entirely.
     */
    private boolean savedAngle;
    
    /**
     * Three adapters share the one gallery RecyclerView: plain stickers, colored stickers and PNG
     * stickers. updateAdapter and setSelectionMode swap between them depending on the selected
     * sticker.
     */
    private StickerAdapter stickerAdapter;
    private StickerAdapter coloredStickerAdapter;
    private StickerAdapter pngStickerAdapter;
    private RecyclerView recyclerView;

    /**
     * Number of item rows or columns the expanded panel spans: 4 on tablets and 3 otherwise.
     * Multiplied by the item size, it gives the panel height (portrait) or width (landscape).
     */
    private int menuSpan = PSApplication.isTablet() ? 4 : 3;
    private View glowTab;
    private View opacityTab;
    /**
     * Last id passed to addSticker, written when that sticker is laid out. openStickerStore uses
     * it to choose which pack to open. Apply resets it to -1.
     */
    private int categoryId = -1;

    /**
     * The sliders report progress shifted by 50 from the stored values. This offset is added back
     * when reading them, e.g. border progress 0 becomes size 50.
     */
    private int progressOffset = 50;
    /**
     * Divides the border slider value into a stroke width. For example, 75 / 5 = 15, and integer
     * division drops remainders, so 74 also gives 14.
     */
    private int borderScale = 5;

    private StickersHost host;
    private LayerHost layerHost;
    
    private boolean isCollage;

    private boolean selectionMode;

    private LayerActions layerActions;

    /**
     * Applies a picked fill color to the selected sticker, remembers it in colorValue and marks it
     * in the color panel. onColorPickerClosed reuses this listener to revert on cancel.
     */
    private OnValueChangedListener colorListener = new OnValueChangedListener() {
        @Override
        public void onValueChanged(int type) {
            currentSticker.setColor(type);
            currentSticker.invalidate();
            colorValue = type;
            stickerPanel.getColorPanel().setSelectedColor(type);
        }
    };
    
    /**
     * Applies a glow color and stores it in glowColor. Unlike the other two listeners, it leaves
     * the panel selection alone.
     */
    private OnValueChangedListener glowListener = new OnValueChangedListener() {
        @Override
    	public void onValueChanged(int type) {
    		glowColor = type;
    		currentSticker.setGlowColor(type);
    		currentSticker.invalidate();
    	}
    };
    
    /**
     * Applies a border color at the current slider size (borderSize / borderScale) and stores it
     * in borderColor.
     */
    private OnValueChangedListener borderListener = new OnValueChangedListener() {
        @Override
        public void onValueChanged(int type) {
            currentSticker.setBorder(type, borderSize / borderScale);
            currentSticker.invalidate();
            borderColor = type;
            stickerPanel.getColorPanel().setSelectedColor(type);
        }
    };
    
    /**
     * Needs the activity to implement StickersHost and LayerHost, and to contain the sticker
     * layer, slider panel, glow and opacity tabs, bottom panel, gallery list and editor root
     * layout. The casts and later lookups depend on all of them.
     */
    public StickersController(final BaseActivity act, final Bundle savedInstanceState) {
        activity = act;
        
        if (act instanceof CollageActivity) {
        	isCollage = true;
        }
        
        stickerViews = new Vector<SingleStickerView>();
        
        host = (StickersHost) act;
        layerHost = (LayerHost) act;
        
        screenSize = PSApplication.getScreenSize(act);
        
        glowTab = act.findViewById(R.id.glow_tab);
        opacityTab = act.findViewById(R.id.opacity_tab);
        stickerLayer = (RelativeLayout) act.findViewById(R.id.sticker_layer);
        stickerLayer.setVisibility(View.VISIBLE);
        // The sticker layer has no size until it is laid out. This one-shot listener waits for a
        // non-zero width, then computes the work area and adds the stickers.
        stickerLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (stickerLayer.getWidth() != 0) {
                    // removeOnGlobalLayoutListener exists from API 16. Older versions only have
                    // the deprecated removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT >= 16) {
                        stickerLayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        stickerLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Bounds are set before any sticker is added, so each new view's layout
                    // callback reads a valid work area from the rect fields.
                    updateBounds(false);
                    // Saved instance state takes precedence over pendingStickers. Restored
                    // stickers keep their own ids, and none is selected until reselectLast picks
                    // lastSelectedStickerId.
                    if (savedInstanceState != null && (savedInstanceState.containsKey(KEY_STICKERS) || savedInstanceState.containsKey(STICKER_KEY_LAST_SELECTED_ID))) {
                        Parcelable[] stickers = savedInstanceState.getParcelableArray(KEY_STICKERS);
                        if (stickers != null) {
                            for (Parcelable sticker : stickers) {
                                SvgCookies cookies = (SvgCookies) sticker;
                                addSticker(cookies, cookies.getId(), false);
                            }
                        }
                        
                        lastSelectedStickerId = savedInstanceState.getInt(STICKER_KEY_LAST_SELECTED_ID, -1);
                        selectedStickerId = -1;

                    } else {
                        // Pending stickers are only added if restoreStickers ran before this first
                        // layout. EditorDecorDesignActivity never gets them here.
                        if (!pendingStickers.isEmpty() && !(act instanceof EditorDecorDesignActivity)) {
                            for (Parcelable pendingSticker : pendingStickers) {
                                SvgCookies cookies = (SvgCookies) pendingSticker;
                                addSticker(cookies, cookies.getId(), false);
                            }
                            selectedStickerId = -1;
                        }
                    }
                }
            }            
        });
        
        sliderPanel = (LinearLayout) act.findViewById(R.id.slider_panel);
        
        stickerIds = new ArrayList<Integer>();
        
        // Landscape puts the sticker panel on the right edge: it is as wide as menuSpan items and
        // as tall as the screen. Portrait makes it full width, sitting above the bottom bar with a
        // height of menuSpan items. For example, 3 items of 120 px give 360 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        if (PSApplication.isLandscape()) {
            int padding = PSApplication.getItemSize() * menuSpan;
            params.width = padding;
            params.height = screenSize[1];
            if (ResourceUtils.isRtlLayout()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.width = screenSize[0];
            params.height = PSApplication.getItemSize() * menuSpan;
            params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
        }
        stickerPanel = new StickerPanel(activity, params);
        stickerPanel.setColorPickerCallback(this);
        
        // A missing preference reads as 0. If the stored color is not a ColorPanel entry, it is
        // overwritten with a fixed default, so the picker opens on a color from its palette.
        if (!ColorPanel.containsColor(PSApplication.getInstance().getPreferences().getIntWithDefault("STICKER_COLOR", 0))) {
            PSApplication.getInstance().getPreferences().putInt("STICKER_COLOR", -135969);
        }
        
        colorValue = PSApplication.getInstance().getPreferences().getIntWithDefault("STICKER_COLOR", 0);
        borderColor = PSApplication.getInstance().getPreferences().getIntWithDefault("STICKER_BORDER_COLOR", 0);
        // Glow starts out in the same color as the sticker fill.
        glowColor = colorValue;
        
        ResourceResolver.init(activity);
        
        // Each adapter is built from its own menu content type, so switching adapters changes the
        // actions shown in the list.
        MainMenuContent content = AppMainMenuContent.create(AppMainMenuContent.Type.STICKER);
        stickerAdapter = new StickerAdapter(activity, content);
        content = AppMainMenuContent.create(AppMainMenuContent.Type.COLORED_STICKER);
        coloredStickerAdapter = new StickerAdapter(activity, content);
        content = AppMainMenuContent.create(AppMainMenuContent.Type.PNG_STICKER);
        pngStickerAdapter = new StickerAdapter(activity, content);
                
        recyclerView = RecyclerUtils.setupRecyclerView(activity, R.id.list_gallery);

        rootLayout = (RelativeLayout) activity.findViewById(R.id.editor_root_layout);
        // In portrait, this runs on every layout pass of the root view while a sticker is current.
        // It keeps the sticker above the color panel while the panel is open, and puts it back
        // when the panel closes.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!PSApplication.isLandscape()) {
                    if (currentSticker == null)
                        return;
                    
                    Rect r = new Rect();
                    
                    rootLayout.getWindowVisibleDisplayFrame(r);
                    
                    // sticker panel is visible
                    if (stickerPanel.isPanelVisible()) {
                        // take visible screen area
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int top = r.top;
                        
                        // calculate picker visible area height, and sticker visible area height
                        ColorPanel panel = stickerPanel.getColorPanel();
                        panel.getGlobalVisibleRect(r);
                        
                        // Visible height is the color panel's top minus the window's visible top.
                        // For example, a panel top of 1200 with a window top of 60 gives 1140. A
                        // sticker whose bottom is at 1300 is then fitted to 1140.
                        int potentialBottom = r.top;
                        int selectedTopActual = currentSticker.getStickerBottom();
                        
                        int selectedTopVisible = potentialBottom - top;
                        
                        if (selectedTopActual > selectedTopVisible) {
                            currentSticker.fitToHeight(selectedTopVisible);
                            currentSticker.invalidate();
                        }
                            
                    }
                    else {
                        // With the panel closed, the sticker goes back to the position it had
                        // before fitToHeight moved it.
                        currentSticker.restorePosition();
                        currentSticker.invalidate();
                    }
                }
            }
        });

        // LayerActions owns the edit, blur and shadow panels that the edit, blur and shadow
        // actions open.
        layerActions = new LayerActions(activity);
    }
    
    /**
     * Undoes one level of the sticker UI per Back press. The levels are the color picker, then the
     * glow, border or opacity panel, then sticker edit mode. Only when none of these is open does
     * it run exit.
     */
    public void handleBack(Runnable exit) {
        
        // Any open sticker panel or slider clears the color panel selection first. The border
        // branch restores that selection after undoing changes.
        if (stickerPanel.isPanelVisible() || sliderPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.getColorPanel().clearSelection();
            
            // glow
            if (category == CategoryType.GLOW) {
                // close the color picker and return to the glow slider
                if (stickerPanel.isColorPickerVisible()) {
                    stickerPanel.cancelColorPicker();
                    
                    // The glow slider shows glow alpha as a percent. For example, alpha 191 gives
                    // round(191 / 2.55) = 75.
                    addSliderBar(25, R.id.glow_tab, Math.round(currentSticker.getGlowAlpha() / 2.55f), true);
                    return;
                }
                // return to main panel
                else if (stickerPanel.isPanelVisible()) {
                    stickerPanel.setPanelVisible(false);
                    setLayoutSize(false);
                    category = CategoryType.NONE;
                    sliderPanel.setVisibility(View.VISIBLE);
                    
                    // Moving the glow slider without applying is undone here. savedGlowProgress is
                    // turned back into an alpha, e.g. 25 gives toAlpha(25) = 191.
                    if (savedGlowProgress != glowProgress) {
                        glowProgress = savedGlowProgress;
                        
                        int alpha = toAlpha(glowProgress);
                        currentSticker.setGlowAlpha(alpha);
                    }
                    
                    addSliderBar(25, R.id.glow_tab, Math.round(currentSticker.getGlowAlpha() / 2.55f));
                    return;
                }
            }
            // border
            else if (category == CategoryType.BORDER) {
                // close the color picker and return to the border size slider
                if (stickerPanel.isColorPickerVisible()) {
                    stickerPanel.cancelColorPicker();

                    // If no sticker is current, the slider falls back to progressOffset (50).
                    // Otherwise the stroke width is scaled back to slider units, e.g. 12 gives 60.
                    int size = progressOffset;
                    
                    SingleStickerView current = currentSticker;
                    if (current != null) {
                        size = current.getBorderSize() * borderScale;
                        borderSize = size;
                        savedBorderSize = size;
                    }
                    addSliderBar(25, R.id.scroll_bar_border_size, size, true);
                    return;
                }
                
                category = CategoryType.NONE;
                
                // A border added during this edit is removed. If the sticker already had one, only
                // a changed size is reverted, using the saved size over borderScale.
                if (savedAngle != currentSticker.hasBorder()) {
                    // remove border from sticker
                    currentSticker.setBorder(0, 0);
                }
                else if (savedBorderSize != borderSize) {
                    // restore saved border size
                    currentSticker.setBorder(borderColor, savedBorderSize / borderScale);
                }
                
                stickerPanel.getColorPanel().restoreSelection();
            }
            else if (sliderPanel.getVisibility() == View.VISIBLE) {
                // Opacity and glow are both reverted to their snapshots. Opacity progress p maps
                // back to (p + 50) / 100, so 25 gives 0.75.
                if (opacityProgress != savedOpacityProgress) {
                    opacityProgress = savedOpacityProgress;
                    float opacity = (opacityProgress + 50) / 100.0f;
                    currentSticker.setOpacity(opacity);
                }
                if (savedGlowProgress != glowProgress) {
                    glowProgress = savedGlowProgress;
                    
                    int alpha = toAlpha(glowProgress);
                    currentSticker.setGlowAlpha(alpha);
                }
                
                resetCategory();
            }
            else if (stickerPanel.isColorPickerVisible()) {
                // With no panel open but the picker showing, the picker is cancelled and the color
                // preview bar is shown again.
                stickerPanel.cancelColorPicker();
                
                showPicker(colorValue);
                return;
            }

            // Every branch that did not return ends here: the sticker is redrawn, the bottom panel
            // goes back to its default size with the list shown, and the host menu is refreshed.
            currentSticker.invalidate();
            resetLayout();
            
            host.refreshMenu();
        }
        else if (currentSticker != null && currentSticker.isInEditMode()) {
            // Back while a sticker is in edit mode goes through finishEditing(true), which commits
            // or discards pending changes.
            finishEditing(true);
            
        } else {
            exit.run();
        }
    }
    
    /**
     * Removes stickers whose clipart StickerManager no longer knows, for example after a pack is
     * removed. Nothing happens when no sticker is current.
     */
    public void removeUnavailableStickers() {
        SingleStickerView selectedSticker = currentSticker;
        if (selectedSticker != null) {
            // The work is posted to the current sticker's message queue, so it runs on the UI
            // thread after any pending layout of the views.
            selectedSticker.post(new Runnable() {
                @Override
                public void run() {
                    if (!hasStickers()) {
                        return;
                    }
                    List<SingleStickerView> invalidStickers = new ArrayList<SingleStickerView>();
                    for (int i = 0; i < stickerLayer.getChildCount(); i++) {
                        View child = stickerLayer.getChildAt(i);
                        if (child instanceof SingleStickerView) {
                            SingleStickerView stickerView = (SingleStickerView) child;
                            // Uninitialized views are skipped, since their clipart may not be set
                            // yet. Views are collected first and removed afterwards, so removal
                            // does not shift indices during the scan.
                            if (stickerView.isInitialized() && StickerManager.getInstance().getClipart(stickerView.getStickerId()) == null) {
                                invalidStickers.add(stickerView);
                            }
                        }
                    }
                    
                    for (SingleStickerView invalidView : invalidStickers) {
                        stickerLayer.removeView(invalidView);
                        stickerIds.remove(stickerIds.indexOf(invalidView.getId()));
                        if (activity instanceof EditorDecorDesignActivity) {
                            ((EditorDecorDesignActivity) activity).onStickerRemoved();
                        }
                    }
                }
            });
        }
    }

    public void showStickerStore() {
        openStickerStore(false);
    }
    
    /**
     * Chooses which pack the store opens. Favorites are used if they were last shown and are not
     * empty; an empty favorites list clears that flag. Otherwise bundled and user stickers get
     * fixed ids, and other non-negative categoryId values map to their pack if that pack is
     * installed. Everything else gets -1.
     */
    public void openStickerStore(boolean showOwn) {
    	int packId;
    	
        if (AppSession.getSettings().getBoolean("IS_LAST_CATEGORY_FAVORITE")) {
            if (FavoriteStickers.getInstance().isEmpty()) {
                packId = -1;
                AppSession.getSettings().setString("IS_LAST_CATEGORY_FAVORITE", "0");
            } else {
            	packId = -100;
            }
        } else if (StickerManager.isBundledSticker(categoryId)) {
        	packId = -99;
        } else if (StickerManager.isUserSticker(categoryId)){
        	packId = -101;
        } else if (categoryId >= 0){
        	packId = StickerManager.getInstance().getPackId(categoryId);
        	if (!AppSession.getPackageStore().isInstalled(packId)) {
        		packId = -1;
        	}
        } else {
        	packId = -1;
        }
        
        // The extras tell the store to show tags and the user's own stickers. showOwn additionally
        // hides the create button.
        Intent intent = new Intent(activity, StickersSwipeyTabsActivity.class);
        intent.putExtra("command", 42);
        intent.putExtra("packId", packId);
        intent.putExtra("SHOW_TAGS", true);
        intent.putExtra("SHOW_MY_STICKERS", true);
        
        if (showOwn) {
        	intent.putExtra("HIDE_CREATE_BUTTON", true);
        }
        
        // A known pack reopens the last remembered tab, defaulting to 700. Without a pack (-1),
        // tab 700 is used directly.
        if (packId != -1) {
            intent.putExtra("tab", AppSession.getSettings().getInt("LAST_STICKERS_TAB", 700));
        } else {
        	intent.putExtra("tab", 700);
        }

        // The picked sticker comes back to the activity under request code 42.
        activity.startActivityForResult(intent, 42);
    }
    
    // add new sticker
    public void onStickerPicked(Intent data) {
        // Reads the picked sticker id from the result and remembers it. If cookies were cached for
        // that id, it copies them into fresh cookies so the new sticker keeps its earlier look.
        Bundle extras = data.getExtras();
        if (extras != null) {
            if (extras.containsKey("id")) {
                int stickerId = extras.getInt("id");
                
                PSApplication.getInstance().getPreferences().putInt("LAST_STICKER_ID", stickerId);
                
                SvgCookies cookies = null;
                
                SvgCookies saved = StickerCookiesCache.getInstance().getCookies(stickerId);
                if (saved != null) {
                    cookies = new SvgCookies(stickerId);
                    cookies.copyFrom(saved);
                    
                    // The cached cookies are copied rather than reused, so changing the scale
                    // multiplier here does not touch the cached entry.
                    cookies.setScaleMultiplier(2.0f);
                    
                    // The controller's glow, border and fill colors follow the cached sticker, so
                    // the pickers open on its colors.
                    glowColor = cookies.getGlowColor();
                    borderColor = cookies.getBorderColor();
                    colorValue = cookies.getColor();
                }
                
                // With null cookies, addSticker applies the default coloring; otherwise it
                // restores from the cookies. The new sticker becomes selected either way.
                addSticker(cookies, stickerId, true);            
            }
        }        
    }
    
    // remove the selected sticker
    public void deleteSelectedSticker() {
        // Does nothing without a current sticker. In selection mode, the favorite button is
        // refreshed before removal, while currentSticker still refers to the deleted sticker.
        if (currentSticker == null) {
            return;
        }
        
        if (selectionMode) {
            updateFavoriteButton();
        }
        
        removeSelectedSticker();
        updateAdapter();
    }
    
    /**
     * Shows the adapter that fits the current sticker: PNG, simple or colored. It is only swapped
     * when different, so the list is not reset needlessly. The host menu is hidden once no
     * stickers remain.
     */
    private void updateAdapter() {
        
        if (currentSticker.isPng()) {
            if (recyclerView.getAdapter() != pngStickerAdapter) {
                recyclerView.setAdapter(pngStickerAdapter);
            }
        }
        else {
            StickerAdapter adapter;
            if (StickerManager.isSimpleSticker(
                    currentSticker.getStickerId())) {
                adapter = stickerAdapter;
            }
            else {
                adapter = coloredStickerAdapter;
            }

            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
        }
        
        host.refreshMenu();
        
        if (!hasStickers()) {
            host.hideMenu();
        }
    }
    
    /**
     * Removes the current view and its id. The new selection is the last remaining id, i.e. the
     * most recently added sticker. The hosts are told whether any layers remain.
     */
    private void removeSelectedSticker() {
        int currentStickerId = currentSticker.getId();
        stickerLayer.removeView(currentSticker);
        
        int index = stickerIds.indexOf(currentStickerId);
        if (index >= 0) {
            stickerIds.remove(index);
            
            if (hasStickers()) {
                // For example, with ids [1000, 1002, 1005] and 1002 removed, 1005 becomes selected
                // and gets an active frame.
                index = stickerIds.size() - 1;
                int newSelection = stickerIds.get(index);
                            
                selectedStickerId = newSelection;
                currentSticker = (SingleStickerView) findStickerView(selectedStickerId);
                
                if (currentSticker != null) {
                    currentSticker.setActive(true);
                    currentSticker.setFrameVisible(true);
                } else {
                    // If that id has no view in the layer, the stale id is dropped and nothing is
                    // left selected.
                    if (stickerIds.size() > index) {
                        stickerIds.remove(index);
                    }
                    selectedStickerId = -1;
                }
            }
            else {
                selectedStickerId = -1;
            }
            layerHost.setHasLayers(hasStickers());
        }
    }
    
    /**
     * Handles bottom-bar and panel buttons. Apply and Cancel check the open panels in a fixed
     * order, so the innermost open panel is the one that gets applied or cancelled.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // add sticker
            case R.id.menu_add: {

                // While the color panel is open, the add button opens the free color picker
                // instead of the sticker store.
                if (stickerPanel.isPanelVisible()) {
                    stickerPanel.setColorPickerListener(this);
                    stickerPanel.showColorPicker();
                    return;
                }
                
                openStickerStore(false);
                
                break;
            }
            
            // apply
            case R.id.apply: {
                // Any Apply forgets the last category, so the next store visit starts from the
                // default pack choice.
                categoryId = -1;
                
                // Applying the picker returns to the panel it was opened from: the glow slider,
                // the border size slider, or the color preview bar.
                if (stickerPanel.isColorPickerVisible()) {
                    stickerPanel.applyColorPicker();
                    stickerPanel.closeColorPicker();
                    
                    if (category == CategoryType.GLOW) {
                        int glow = Math.round(currentSticker.getGlowAlpha() / 2.55f);
                        saveGlowProgress();
                        addSliderBar(25, R.id.glow_tab, glow, true);
                        return;
                    }
                    
                    if (category == CategoryType.BORDER) {
                        // The border slider reopens at the sticker's stroke times borderScale, and
                        // both the current and saved sizes take that value, so a later Back sees
                        // no change to revert.
                        int size = progressOffset;
                        
                        SingleStickerView current = currentSticker;
                        if (current != null) {
                            size = borderScale * current.getBorderSize();
                            borderSize = size;
                            savedBorderSize = size;
                        }
                        addSliderBar(25, R.id.scroll_bar_border_size, size, true);
                        return;
                    }
                    
                    showPicker(colorValue);
                    return;
                }
                
	            // In glow mode, Apply returns to the opacity/glow panel through showMainPanel.
	            // Otherwise the border and fill values are persisted and the main menu comes back.
	            if (stickerPanel.isPanelVisible()) {
	                if (category == CategoryType.GLOW) {
	                	showMainPanel();
	                	return;
	                }
	                if (scrollBar != null) {
	                    // The border size is stored without the offset, i.e. as the raw slider
	                    // progress (for example, 60 is stored as 10).
	                    PSApplication.getInstance().getPreferences().putString("STICKER_BORDER_SIZE", String.valueOf(borderSize - progressOffset));
	                }
	                PSApplication.getInstance().getPreferences().putString("STICKER_BORDER_COLOR", String.valueOf(borderColor));
	                PSApplication.getInstance().getPreferences().putString("STICKER_COLOR", String.valueOf(colorValue));
	                
                    finishBorderEdit();
	                
	                host.showMenu();
	                
                    return;
	            }
	            
	            // Applying the opacity/glow panel makes the current opacity the new snapshot, then
	            // closes the panel.
	            if (sliderPanel.getVisibility() == View.VISIBLE) {
	                saveOpacityProgress();
	            	resetCategory();
	            	
	    	        host.showMenu();
	                
	    	        return;
	            }
	            
                // Apply in edit mode keeps the edits. Cancel below calls cancelChanges instead,
                // and both then leave edit mode.
                if (layerActions.isEditPanelVisible()) {
                    currentSticker.applyChanges();
                    finishEditing(false);
                    return;
                }

                // When no panel is open, Apply ends selection mode.
                stickerViews.clear();
                // user finished selecting stickers
                setSelectionMode(false);
                return;
            }
            
            // cancel
            case R.id.cancel: {
                
                // Cancel in edit mode discards the changes made since storeOriginalState.
                if (layerActions.isEditPanelVisible()) {
                    currentSticker.cancelChanges();
                    finishEditing(false);
                    
                    return;
                }
                
	            // Cancelling the border panel strips the border. Any other cancel sets opacity and
	            // glow alpha to -1, negative values that menu_opacity later treats as unset.
	            if (category == CategoryType.BORDER) {
	                resetBorder();
	            }
	            else {
	            	// opacity
	            	currentSticker.setOpacity(-1.0f);
	                
	                // glow off
	                currentSticker.setGlowAlpha(-1);
	            	
	                resetCategory();
	            }
	            
    	        host.showMenu();   
    	            
	            return;
            }
            
            // remove sticker
            case R.id.menu_remove: {
                // Unlike menu_delete, this path rebuilds the bottom bar. With no stickers left it
                // shows only the menu, add and apply buttons.
                removeSelectedSticker();

                if (hasStickers()) {
                    updateBottomBar();
                }
                else {
                    bottomBar.removeAllViews();
                    bottomBar.addMenuButton();
                    bottomBar.addAddButton();
                    bottomBar.addApplyButton();
                }
                updateAdapter();
                
                return;
            }
            
            // favorite
            case R.id.menu_favourite: {
                toggleFavorite();
                return;
            }
            
            // glow
	        case R.id.glow_tab: {
                // The glow values are snapshotted before the panel opens, so Back can restore
                // them.
                saveGlowProgress();

                category = CategoryType.GLOW;

                setLayoutSize(true);
                
                glowTab.setSelected(true);
                opacityTab.setSelected(false);
                
                ColorPanel picker = stickerPanel.getColorPanel();
                // The color panel opens collapsed on the last glow color, and glowListener
                // receives its picks.
                picker.setExpanded(false);
                picker.setColor(glowColor);
                
                picker.setOnValueChangedListener(glowListener);
                stickerPanel.setPanelVisible(true);
                stickerPanel.showColorPanel();
                
                setRecyclerVisible(false);
                sliderPanel.setVisibility(View.GONE);
                
                addSliderBar(25, R.id.glow_tab, Math.round(currentSticker.getGlowAlpha() / 2.55f), true);
                
			    return;
	        }
	        
	        // opacity
	        case R.id.opacity_tab: {
                glowTab.setSelected(false);
                opacityTab.setSelected(true);
                
			    // The opacity slider shows opacity as a percent, e.g. 0.75 gives 75.
			    addSliderBar(25, R.id.opacity_tab, Math.round(currentSticker.getOpacity() * 100f));
                
			    return;
	        }
            
            // blur
	        case R.id.blur_tab: {
	        	layerActions.showBlurPanel();
	        	// The blur and shadow sliders share the same 50 offset used in onSliderChanged.
	        	// The blur value is shifted down here and shifted back up when the slider moves.
	        	addSliderBar(0, R.id.blur_tab, BlurConverter.toProgress(currentSticker.getBlurRadius()) - 50.0f);
	        	
		        break;
	        }
	        
	        // shadow
	        case R.id.shadow_tab: {
                layerActions.showShadowPanel();
	        	// Shadow value v is shown as v + 50. onSliderChanged subtracts 50 again.
	        	addSliderBar(0, R.id.shadow_tab, currentSticker.getShadowValue() + 50);
                
			    return;
	        }
            
	        case R.id.menu_zero_rotate: {
                currentSticker.resetRotation();
                
			    return;
	        }
            
            // duplicate
            case R.id.menu_duplicate: {
            	duplicateSelected();
                
                return;
            }
            
            // delete the selected sticker
            case R.id.menu_delete: {
                deleteSelectedSticker();
                return;
            }
            
            // enter selection mode
            case R.id.menu_edit: {
                setSelectionMode(true);
                return;
            }
            
            default:
                break;
        }
    }

    /**
     * Handles taps in the sticker action list and in the palette flip list. It returns false only
     * for FlipAdapter taps and true otherwise.
     */
    @Override
    public boolean onItemClick(RecyclerView.Adapter adapter, View v, int position, long id) {
    	
        if (adapter instanceof StickerAdapter) {
        	
            switch (v.getId()) {
                // edit
                case R.id.menu_pencil:
                    // Edit mode hides the menu and list, shows the edit panel with the shadow
                    // slider, and snapshots the sticker so Cancel can restore it.
                    if (hasStickers()) {
                        host.hideMenu();
                        setRecyclerVisible(false);
                        layerActions.showEditPanel();
                        
                        addSliderBar(0, R.id.shadow_tab, currentSticker.getShadowValue() + 50);

                        // enterEditMode runs before storeOriginalState, so the snapshot is taken
                        // in edit mode.
                        currentSticker.enterEditMode();
                        currentSticker.storeOriginalState();
                    }
                    break;
                    
                case R.id.menu_zero_rotate:
                    currentSticker.setAngle(0.0f);
                    break;
                
                case R.id.menu_top:
                    currentSticker.bringForward();
                    break;
                    
                case R.id.menu_bottom:
                    currentSticker.sendBackward();
                    break;
                    
                // border
                case R.id.menu_border:
                    if (hasStickers()) {
                        host.hideMenu();
                        startBorderEdit();
                    }
                    break;
                    
                // color
                case R.id.menu_color:
                    if (hasStickers()) {
                        host.hideMenu();
                        openColorPicker();
                    }
                    break;
                    
                case R.id.menu_flip_vertical:
                    currentSticker.flipVertical();
                    break;
                
                case R.id.menu_flip_horizontal:
                    currentSticker.flipHorizontal();
                    break;
                    
                // opacity and glow
                case R.id.menu_opacity:
                    // Opens the opacity/glow slider panel. Both values are snapshotted before
                    // unset values are replaced, so Back restores the original values.
                    if (hasStickers()) {
                        
                        host.hideMenu();
                        
                        sliderPanel.setVisibility(View.VISIBLE);
                        setRecyclerVisible(false);
                        
                        saveGlowProgress();
                        saveOpacityProgress();

                        float opacityValue = currentSticker.getOpacity();
                        // Negative values mean unset. Opacity defaults to 0.5 and glow alpha to
                        // 127, and the glow takes the remembered glow color.
                        opacityValue = opacityValue < 0 ? 0.5f : opacityValue;
                        int glowValue = currentSticker.getGlowAlpha();
                        glowValue = glowValue < 0 ? 127 : glowValue;

                        currentSticker.setGlowColor(glowColor);
                        currentSticker.setGlowAlpha(glowValue);
                        currentSticker.setOpacity(opacityValue);

                        // Clicking the opacity tab selects it and loads the opacity slider, so the
                        // panel opens on opacity.
                        opacityTab.performClick();
                    }
                    
                    break;
                    
                case R.id.menu_rotate:
                    currentSticker.setAngle(90.0f);
                    break;
                    
                default:
                    break;
            }

        }
        else if (adapter instanceof FlipAdapter) {
            ((FlipAdapter) adapter).setSelection(position);
            // Palette tabs only change the palette shown. Returning false lets the caller know the
            // tap was not a sticker action.
            stickerPanel.selectPalette(position);
            return false;
        }

        return true;
    }

    /**
     * Closes the glow color panel and goes back to the opacity/glow sliders, with opacity
     * selected.
     */
    public void showMainPanel() {
    	category = CategoryType.NONE;
    	
    	stickerPanel.setPanelVisible(false);
    	sliderPanel.setVisibility(View.VISIBLE);
    	
    	setLayoutSize(false);
    	
    	opacityTab.performClick();
        
    }

    /**
     * Only a border category is cleared here. The layout is reset in every case, which also
     * rebuilds the bottom bar.
     */
    public void finishBorderEdit() {
        if (category == CategoryType.BORDER) {
            category = CategoryType.NONE;
        }

        currentSticker.invalidate();
        resetLayout();
    }
    
    /**
     * Expects a current sticker whose clipart StickerManager knows. It flips the favorite state,
     * tells the user with a toast, and redraws the favorite button.
     */
    public void toggleFavorite() {
        if (StickerManager.getInstance().getClipart(currentSticker.getStickerId()).isFavorite()) {
            StickerManager.getInstance().getClipart(currentSticker.getStickerId()).removeFromFavorite();
            
            Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.fav_pack_delete, Toast.LENGTH_LONG).show();
        }
        else {
            StickerManager.getInstance().getClipart(currentSticker.getStickerId()).addToFavorite();
            Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.fav_pack_add, Toast.LENGTH_LONG).show();
        }
        
        updateFavoriteButton();
    }

    /**
     * Reloads the saved border color from preferences and removes the border from the current
     * sticker.
     */
    public void resetBorder() {
        borderColor = PSApplication.getInstance().getPreferences().getIntWithDefault("STICKER_BORDER_COLOR", 0);
        currentSticker.setBorder(0, 0);
        
        currentSticker.invalidate();
        resetLayout();

        category = CategoryType.NONE;
    }
    
    /**
     * Opens the border color panel and border size slider. If the sticker had no border, the
     * slider starts at size 50, i.e. a stroke of 10, while the saved size 0 lets Back tell that
     * nothing was set before.
     */
    public void startBorderEdit() {
        savedAngle = currentSticker.hasBorder();
        
        // A border color of 0 counts as unset. It is replaced by a fixed default and persisted, so
        // the first border is visible.
        if (borderColor == 0) {
            borderColor = -44204;
            PSApplication.getInstance().getPreferences().putString("STICKER_BORDER_COLOR", String.valueOf(borderColor));
        }
        
        currentSticker.setBorder(borderColor, currentSticker.getBorderSize());
        
        openBorderPicker();
        int size = progressOffset;
        
        SingleStickerView current = currentSticker;
        if (current != null) {
            // For example, an existing stroke of 8 gives 40, which is used as the current size,
            // the saved size and the slider value.
            int currentSize = current.getBorderSize() * borderScale;
            if (currentSize == 0) {
                savedBorderSize = 0;
                borderSize = progressOffset;
            }
            else {
                borderSize = currentSize;
                savedBorderSize = currentSize;
                size = currentSize;
            }
            
        }
        addSliderBar(25, R.id.scroll_bar_border_size, size, true);
    }
    
    public boolean isGlowMode() {
    	return category == CategoryType.GLOW;
    }

    /**
     * Rebuilds the default sticker bar: menu button, sticker actions, a favorite button for an
     * initialized sticker, the alpha slider and apply.
     */
    private void updateBottomBar() {
        bottomBar = (BottomBar) activity.findViewById(R.id.bottom_bar);
        bottomBar.removeAllViews();
        bottomBar.addMenuButton();
        bottomBar.addStickerActions();
        
        if (currentSticker != null && currentSticker.isInitialized()) {

            if (currentSticker.isPng()) {
                recyclerView.setAdapter(pngStickerAdapter);
            }
            
            boolean isFavorite = StickerManager.getInstance()
                    .getClipart(currentSticker.getStickerId()).isFavorite();
            
            bottomBar.addFavoriteButton(isFavorite);
            
        }
        
        // The alpha slider shows 0–100. Alpha 255 (also used when no sticker is initialized) gives
        // 100, and 128 gives 50.
        int alpha = currentSticker != null && currentSticker.isInitialized() ? currentSticker.getStickerAlpha() : 255;
        int progress = (int) (alpha / 2.55f);
        
        scrollBar = bottomBar.addScrollBar(25, R.id.scroll_bar_progress, progress);

        bottomBar.addApplyButton();
    }
    
    private void addSliderBar(int maximum, int mode, float value) {
    	addSliderBar(maximum, mode, value, false);
    }
    
    /**
     * Replaces the bottom bar's contents with a slider and an apply button. resetMode adds the
     * menu and back buttons in front of them. mode doubles as the slider's id, which
     * onSliderChanged switches on.
     */
    private void addSliderBar(int maximum, int mode, float value, boolean resetMode) {
        
        bottomBar = (BottomBar) activity.findViewById(R.id.bottom_bar);
        bottomBar.removeAllViews();

        if (resetMode) {
            bottomBar.addMenuButton();
            bottomBar.addBackButton();
        }

        bottomBar.addEmptyLayout();
        scrollBar = bottomBar.addScrollBar(maximum, mode, value);

        bottomBar.addApplyButton();
    }
    
    /**
     * Expects bottomBar to have been found by an earlier bar rebuild, since this method does not
     * look it up.
     */
    private void showPicker(int index) {
        bottomBar.removeAllViews();
        bottomBar.addMenuButton();
        
        bottomBar.addBackButton();
        bottomBar.addColorPreview(index, this);
        
        bottomBar.addApplyButton();
    }
    
    /**
     * Expands the bottom panel and shows the color panel on the last fill color, wired to
     * colorListener. The category is set last, so color events before this point are not treated
     * as COLOR.
     */
    public void openColorPicker() {
        setLayoutSize(true);
        
        ColorPanel picker = stickerPanel.getColorPanel();
        
        setRecyclerVisible(false);
        
        picker.setExpanded(false);
        picker.setColor(colorValue);
        
        picker.setOnValueChangedListener(colorListener);
        stickerPanel.setPanelVisible(true);
        stickerPanel.showColorPanel();
        
        showPicker(colorValue);
        
        category = CategoryType.COLOR;
    }

    // borders
    private void openBorderPicker() {
        // Same layout as openColorPicker, but wired to borderListener. It does not add a bar of
        // its own, because startBorderEdit adds the size slider afterwards.
        setLayoutSize(true);

        ColorPanel picker = stickerPanel.getColorPanel();
        
        // hide the menu list
        setRecyclerVisible(false);
        
        picker.setExpanded(false);
        picker.setColor(borderColor);

        picker.setOnValueChangedListener(borderListener);
        picker.setSelectedColor(borderColor);
        
        stickerPanel.setPanelVisible(true);
        stickerPanel.showColorPanel();
        
        category = CategoryType.BORDER;
    }

    /**
     * Restores the bottom panel to its default size, as a side column in wide layouts or a strip
     * above the bottom bar otherwise. It also hides the sticker and slider panels, shows the list,
     * and rebuilds the default bar.
     */
    private void resetLayout() {
        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.bottom_panel);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        if (PSApplication.isWideLayout()) {
            params.width = PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bottom_panel_width);
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            if (ResourceUtils.isRtlLayout()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bottom_panel_height);
            params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
        }

        layout.setLayoutParams(params);
        stickerPanel.setPanelVisible(false);
        
        sliderPanel.setVisibility(View.INVISIBLE);
        setRecyclerVisible(true);
        updateBottomBar();
    }
    
    /**
     * Turns each slider's progress into a sticker property. The slider is identified by the id it
     * was created with in addSliderBar or updateBottomBar.
     */
    public void onSliderChanged(CustomScrollBar bar) {
        if (bar.getId() == R.id.scroll_bar_progress) {
            // Progress p gives alpha (int)((p + 50) * 2.55). For example, 0 gives 127.
            int value = bar.getProgress() + progressOffset;

            currentSticker.setStickerAlpha((int)(value * 2.55f));
            return;
        }
        else if (bar.getId() == R.id.scroll_bar_border_size) {
            // Progress 25 gives size 75 and a stroke of 15. The size is kept so that later color
            // picks use the same width.
            borderSize = bar.getProgress() + progressOffset;
            currentSticker.setBorder(borderColor, borderSize / borderScale);
            return;
        }
        
        else if (bar.getId() == R.id.glow_tab) {
        	// Progress p gives alpha round((p + 50) * 2.55), so 0 gives 128 and 25 gives 191.
        	glowProgress = bar.getProgress();
        	int alpha = toAlpha(glowProgress);
        	currentSticker.setGlowAlpha(alpha);
        	return;
        }
        
        else if (bar.getId() == R.id.opacity_tab) {
        	// Progress p gives opacity (p + 50) / 100, so -50 gives 0 and 25 gives 0.75.
        	opacityProgress = bar.getProgress();
        	float opacity = (opacityProgress + 50) / 100.0f;
        	currentSticker.setOpacity(opacity);
        	return;
        }
        else if (bar.getId() == R.id.shadow_tab) {
        	currentSticker.setShadowValue(bar.getProgress() - 50);
        	return;
        }
        else if (bar.getId() == R.id.blur_tab) {
        	// The 50 removed when the blur slider was created is added back before converting to a
        	// radius.
        	currentSticker.setBlurRadius(BlurConverter.toBlurRadius(bar.getProgressFloat() + 50.0f));
        }
	}

    /**
     * If the bar's fifth child is the favorite button, that button and the child after it are
     * removed. Both calls use index 4 because the children shift down. A fresh favorite button is
     * then inserted for an initialized sticker. Otherwise the whole bar is rebuilt, as long as a
     * sticker is current.
     */
    private void updateFavoriteButton() {
        if (bottomBar != null && bottomBar.getChildAt(4) != null && bottomBar.getChildAt(4).getId() == R.id.menu_favourite) {
            bottomBar.removeViewAt(4);
            bottomBar.removeViewAt(4);
            
            if (currentSticker != null && currentSticker.isInitialized()) {
                boolean isFavorite = StickerManager.getInstance()
                        .getClipart(currentSticker.getStickerId()).isFavorite();
                
                bottomBar.insertFavoriteButton(isFavorite);
            }
        }
        else {
            if (currentSticker != null) {
                updateBottomBar();
            }
        }
    }

    /**
     * Switches the bottom panel between its default size and the expanded picker size of menuSpan
     * items. In landscape the width changes; in portrait the height changes.
     */
    private void setLayoutSize(boolean isPickerVisible) {
        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.bottom_panel);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        if (PSApplication.isLandscape()) {
            params.width = isPickerVisible ? PSApplication.getItemSize() * menuSpan : activity.getResources().getDimensionPixelSize(R.dimen.bottom_panel_width);
            params.height = screenSize[1];
            
            if (ResourceUtils.isRtlLayout()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.width = screenSize[0];
            params.height = isPickerVisible ? PSApplication.getItemSize() * menuSpan : activity.getResources().getDimensionPixelSize(R.dimen.bottom_panel_height);
            params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
        }

        layout.setLayoutParams(params);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    // toggle editing mode
    public void setSelectionMode(boolean selectionMode) {
        
        // Entering selection mode shows the list with the adapter that fits the current sticker.
        // Leaving it refreshes the sticker, tells the layer host, and shows every frame.
        this.selectionMode = selectionMode;

        if (selectionMode) {
            stickerViews.clear();
            
            recyclerView.setVisibility(View.VISIBLE);
            
            StickerAdapter adapter;
            // With no current sticker, or a simple initialized one, the plain adapter is used.
            // Uninitialized stickers get the colored adapter.
            if (currentSticker == null || 
                    (currentSticker.isInitialized() && StickerManager.isSimpleSticker(
                            currentSticker.getStickerId()))) {
                adapter = stickerAdapter;
            }
            else {
                adapter = coloredStickerAdapter;
            }
            
            recyclerView.setAdapter(adapter);
        }
        else {
            SingleStickerView current = currentSticker;
            if (current != null) {
                current.refresh();
            }
            
            // onLayersEditFinished runs before the frames are shown again.
            layerHost.onLayersEditFinished();
            setStickersVisible(true);
        }
        // Leaving selection mode hides the host menu only in EditorDecorDesignActivity.
        if (selectionMode) {
            host.showMenu();
        }
        else {
            if (activity instanceof EditorDecorDesignActivity) {
                host.hideMenu();
            }
        }
    }
    
    // returns currently selected sticker
    public SingleStickerView getSelectedSticker() {
        return currentSticker;
    }
    
    /**
     * Fits the image's aspect ratio inside the layer's parent, centered, and hands the result to
     * setBounds. With saved set, the stored custom size is used (3000 x 4000 when unset).
     */
    public void updateBounds(boolean saved) {
        float width = BelnebexSettings.getInstance().getImageWidth();
        float height = BelnebexSettings.getInstance().getImageHeight();
        if (saved) {
            width = PSApplication.getInstance().getPreferences().getIntWithDefault("CUSTOM_IMAGE_WIDTH", 3000);
            height = PSApplication.getInstance().getPreferences().getIntWithDefault("CUSTOM_IMAGE_HEIGHT", 4000);
        }
        RelativeLayout parent = (RelativeLayout) stickerLayer.getParent();
        
        int stickerViewWidth = parent.getWidth();
        int stickerViewHeight = parent.getHeight();
        
        // w is the height the image takes when fitted to the parent's width, and h is its width
        // when fitted to the height. For example, 3000 x 4000 in a 1080 x 1920 parent gives w =
        // 1440 and h = 1440.
        int w = (int) (stickerViewWidth * (height / width));
        int h = (int) (stickerViewHeight * (width / height));
        
        // wide pic
        if (h > stickerViewWidth) {
            // If the fitted width is wider than the parent, the image is fitted to the width and
            // centered vertically. In the example, 1440 > 1080 gives top (1920 - 1440) / 2 = 240
            // and bottom 1680.
            rectLeft = 0;
            rectTop = (stickerViewHeight - w) / 2;
            stickerBounds.top = rectTop;
            stickerBounds.bottom = stickerBounds.top + w;
            stickerBounds.left = rectLeft;
            stickerBounds.right = stickerViewWidth;             
        }
        // tall pic
        else {
            // Otherwise the image is fitted to the height and centered horizontally.
            rectLeft = (stickerViewWidth - h) / 2;
            rectTop = 0;
            stickerBounds.top = rectTop;
            stickerBounds.bottom = stickerViewHeight;
            stickerBounds.left = rectLeft;
            stickerBounds.right = stickerBounds.left + h;
        }  
        
        setBounds(stickerBounds);
    }
    
    /**
     * Stores the work area in the rect fields, which are also read by stickers laid out later, and
     * refits every existing sticker to it.
     */
    public void setBounds(Rect bounds) {
        rectLeft = bounds.left;
        rectTop = bounds.top;
        rectWidth = bounds.width();
        rectHeight = bounds.height();
        
        for (int i = 0;i < stickerLayer.getChildCount(); i++) {
            
            View v = stickerLayer.getChildAt(i);
            
            if (v instanceof SingleStickerView) {
                SingleStickerView zoomSticker = (SingleStickerView)v;
                zoomSticker.setWorkArea(rectLeft, rectTop, rectWidth, rectHeight);
                zoomSticker.fitToWorkArea();
                zoomSticker.invalidate();
            }
        }
    }
    
    /**
     * Bundle keys used by saveState and read back by the constructor's first-layout callback.
     */
    private static final String KEY_STICKERS = "KEY_STICKERS";
    private static final String STICKER_KEY_LAST_SELECTED_ID = "STICKER_KEY_LAST_SELECTED_ID";
    
    public boolean hasStickers() {
        return stickerIds.size() > 0;
    }
    
    /**
     * Counts all children of the layer, not just the ids in stickerIds.
     */
    public int getStickerCount() {
        return stickerLayer.getChildCount();
    }

    /**
     * Saves only valid stickers, in view order (back to front), as SvgCookies. The constructor
     * re-adds them in that order with their ids.
     */
    public void saveState(Bundle outState) {
    	// save stickers
    	
	    ArrayList<SvgCookies> c = new ArrayList<SvgCookies>(stickerIds.size());
		for (int i = 0;i < stickerLayer.getChildCount(); i++) {
            View v = stickerLayer.getChildAt(i);            
            if (v instanceof SingleStickerView) {
            	SingleStickerView sticker = (SingleStickerView) v;
            	if (sticker.isValid()) {
            		c.add((SvgCookies) sticker.getCookies());
            	}
            }
        }
		
		outState.putParcelableArray(KEY_STICKERS, c.toArray(new Parcelable[c.size()]));
        // The last selection is saved so reselectLast can restore it after recreation.
        outState.putInt(STICKER_KEY_LAST_SELECTED_ID, lastSelectedStickerId);
    }
    
    /**
     * Must be called before the sticker layer's first layout; afterwards the queued stickers are
     * not added by this controller.
     */
    public void restoreStickers(Vector<Parcelable> stickers) {
        if (pendingStickers == null) {
            pendingStickers = new Vector<Parcelable>();
        }
        pendingStickers.clear();
        pendingStickers.addAll(stickers);
    }
    
    /**
     * Rebuilds pendingStickers from the valid views in view order and returns that same vector.
     * Callers share it with exportStickers.
     */
    public Vector<Parcelable> collectStickers() {
        pendingStickers.clear();
        for (int i = 0;i < stickerLayer.getChildCount(); i++) {
            View v = stickerLayer.getChildAt(i);            
            if (v instanceof SingleStickerView) {
            	SingleStickerView sticker = (SingleStickerView) v;
            	if (sticker.isValid()) {
            		pendingStickers.add((SvgCookies) sticker.getCookies());
            	}
            }
        }
        
        return pendingStickers;
    }
    
    /**
     * Reads pendingStickers, so collectStickers or restoreStickers must run first. Each sticker is
     * serialized to JSON with its color flags and a readable URI for its clipart.
     */
    public void exportStickers(JSONArray stickers) {
        for (int i = 0; i < pendingStickers.size(); i++) {
            SvgCookies cookies = (SvgCookies) pendingStickers.elementAt(i);
            
            int stickerId = cookies.getId();
            Clipart clipart = StickerManager.getInstance().getClipart(stickerId);

            cookies.isColored = StickerManager.isColored(
                    stickerId);
            
            cookies.isReplaceColor = StickerManager.isReplaceColor(
                    stickerId);

            try {
                Uri uri;
                // Bundled clipart is addressed by an android.resource URI built from the package
                // and resource id. Other clipart gets a content URI for its file from the app's
                // file provider.
                if (StickerManager.isBundledSticker(clipart.getId())) {
                    uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + clipart.getResId());
                }
                else {
                    String path = clipart.getPath();
                    uri = PSFileProvider.getUriForFile(activity, "com.ixlevia.telmelix.provider", new File(path));
                }
                                
                // Read access to the URI is granted to the fixed receiving package named in the
                // call.
                activity.grantUriPermission("com.ixlevia.collageplus", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                cookies.setUri(uri);
                stickers.put(cookies.toJson());
            } catch (Exception e) {
                // A failing sticker is logged and skipped, so the others are still exported.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Activates the view with this id and deactivates every other active one. With no match, such
     * as -1, everything is deactivated while selectedStickerId and currentSticker keep their
     * values.
     */
    public void selectSticker(int id) {
        for (int i = 0;i < stickerLayer.getChildCount(); i++) {
            View v = stickerLayer.getChildAt(i);

            if (v instanceof SingleStickerView) {
                SingleStickerView zoomSticker = (SingleStickerView)v;

                if (zoomSticker.getId() == id) {
                    selectedStickerId = id;
                    currentSticker = zoomSticker;
                    
                    zoomSticker.setActive(true);
                }
                else {
                    if (zoomSticker.isActive()) {
                        zoomSticker.setActive(false);
                    }
                }
            }
        }
    }
    
    /**
     * Remembers the selection for reselectLast. Frames stay visible while all stickers are
     * inactive.
     */
    public void deselectAll() {
        lastSelectedStickerId = selectedStickerId;
        selectedStickerId = -1;        
        for (int i = 0;i < stickerLayer.getChildCount(); i++) {
            View v = stickerLayer.getChildAt(i);

            if (v instanceof SingleStickerView) {
                SingleStickerView zoomSticker = (SingleStickerView)v;
                zoomSticker.setActive(false);
                zoomSticker.setFrameVisible(true);
                zoomSticker.invalidate();
            }
        }
    }
    
    /**
     * Shows or hides the frame on every sticker without changing which one is active.
     */
    public void setStickersVisible(boolean isVisible) {
        for (int i = 0;i < stickerLayer.getChildCount(); i++) {
            View v = stickerLayer.getChildAt(i);

            if (v instanceof SingleStickerView) {
                SingleStickerView zoomSticker = (SingleStickerView)v;
                
                zoomSticker.setFrameVisible(isVisible);
                zoomSticker.invalidate();
            }
        }
    }
    
    public void reselectLast() {
        selectSticker(lastSelectedStickerId);
    }
    
    public int getSelectedId() {
        return selectedStickerId;
    }
    
    public boolean hasSelection() {
        return selectedStickerId != -1;
    }
    
    /**
     * Only PNG stickers count as editable here.
     */
    public boolean isSelectedEditable() {
        return currentSticker != null && currentSticker.isPng();
    }

	public void bringSelectedToFront() {
        stickerLayer.bringChildToFront(currentSticker);
        stickerLayer.invalidate();
        
    }
	
	/**
	 * Re-adding the view at index 0 draws it first, behind the others. Transitions are switched
	 * off during the remove and add and switched back on afterwards.
	 */
	public void sendSelectedToBack() {
        currentSticker.setTransitionEnabled(false);
		stickerLayer.removeView(currentSticker);
		stickerLayer.addView(currentSticker, 0);
        currentSticker.setTransitionEnabled(true);

		stickerLayer.invalidate();
		
	}
	
    /**
     * Enters selection mode and shows the frame only on the selected sticker. It then reads its
     * fill and border colors, so a sticker must already be current.
     */
    public void syncSelection() {
        setSelectionMode(true);

        int id = selectedStickerId;
        for (int i = 0;i < stickerLayer.getChildCount(); i++) {
            View v = stickerLayer.getChildAt(i);

            if (v instanceof SingleStickerView) {
                SingleStickerView zoomSticker = (SingleStickerView)v;

                if (zoomSticker.getId() == id) {
                    selectedStickerId = id;
                    currentSticker = zoomSticker;
                    
                    zoomSticker.setActive(true);
                    zoomSticker.setFrameVisible(true);
                }
                else {
                    zoomSticker.setActive(false);
                    zoomSticker.setFrameVisible(false);
                }
            }
        }
        

        colorValue = currentSticker.getColor();
        borderColor = currentSticker.getBorderColor();

        updateBottomBar();
    }
	
	/**
	 * Not allowed in collage mode, and skipped for an invalid sticker. Otherwise it adds a new
	 * sticker from the same cookies, then copies the original's transform and styling onto it.
	 */
	public void duplicateSelected() {
	    if (PSApplication.isCollageMode()) {
	        Toast.makeText(activity, R.string.sticker_duplication_in_collage, Toast.LENGTH_SHORT).show();
	        return;
	    }

	    if (!currentSticker.isValid()) {
            return;
        }

        final int stickerId = currentSticker.getStickerId();

        final float angle = currentSticker.getAngle();
        
        final float sx = currentSticker.getScaleX();
        final float sy = currentSticker.getScaleY();
        final float ox = currentSticker.getPositionX();
        final float oy = currentSticker.getPositionY();
        final boolean fx = currentSticker.isFlippedHorizontally();
        final boolean fy = currentSticker.isFlippedVertically();
        
        // These locals shadow the fields of the same name, so the controller's borderSize and
        // borderColor are left untouched.
        final int borderSize = currentSticker.getBorderSize();
        final int borderColor = currentSticker.getBorderColor();
        
        final int color = currentSticker.getColor();
        final int opacity = currentSticker.getStickerAlpha();
        
        SvgCookies cookies = (SvgCookies) currentSticker.getCookies();
        final boolean edited = cookies.isEdited();
        
        // addSticker selects the new view, so currentSticker refers to the copy from here on.
        addSticker(cookies, stickerId, true);
        setStickersVisible(true);
        
        // The copy's color, border, alpha, angle, scale, flips and position are applied from the
        // new view's message queue, after it has been added. The layer host hears of the duplicate
        // only after that.
        currentSticker.post(new Runnable() {
            @Override
            public void run() {
                currentSticker.setColor(color);
                currentSticker.setBorder(borderColor, borderSize);
                currentSticker.setStickerAlpha(opacity);
                currentSticker.setAngle(angle);
                currentSticker.setScale(sx, sy);
                currentSticker.setFlippedHorizontally(fx);
                currentSticker.setFlippedVertically(fy);
                currentSticker.setPosition(ox, oy);
                
                if (edited) {
                    currentSticker.setEdited();
                }
                currentSticker.invalidate();
                
                layerHost.onLayerDuplicated();
            }
        });
	}

    /**
     * Goes through borderListener, so the value is applied and stored as borderColor at the
     * current size.
     */
    public void setBorderProgress(int progress) {
        borderListener.onValueChanged(progress);
    }

    /**
     * Persists the size as given and draws the stroke at size / borderScale, e.g. 50 gives 10.
     */
    public void setBorderSize(int size) {
        PSApplication.getInstance().getPreferences().putInt("STICKER_BORDER_SIZE", size);
        
        currentSticker.setBorder(borderColor, size / borderScale);
    }
    
    public void setColorValue(int color) {
        colorListener.onValueChanged(color);
    }

    public void setGlowValue(int glow) {
        glowListener.onValueChanged(glow);
    }

    public void setRotation(float degree) {
        currentSticker.setAngle(degree);
    }
    
    /**
     * Takes a raw alpha value, unlike the opacity slider's percent.
     */
    public void setOpacity(int opacity) {
        currentSticker.setStickerAlpha(opacity);
    }
    
    /**
     * Builds layer entries in add order, skipping ids without a view and invalid stickers. With no
     * ids it returns an empty immutable list.
     */
    public List<LayerInfo> getLayers() {
        if (stickerIds.size() == 0) {
            return Collections.emptyList();
        }
        
        List<LayerInfo> layerInfos = new ArrayList<LayerInfo>();
        for (int i = 0; i < stickerIds.size(); i++) {
            int id = stickerIds.get(i);
            SingleStickerView sticker = (SingleStickerView) findStickerView(id);
            if (sticker != null && sticker.isValid()) {
                LayerInfo info = LayerInfo.create(LayerInfo.LayerType.STICKER, sticker.getId(), sticker.getCookies());
                layerInfos.add(info);
            }
        }
        
        return layerInfos;
    }

    /**
     * Position of the selection in add order, or -1 when nothing is selected.
     */
    public int getSelectedIndex() {
        return stickerIds.indexOf(selectedStickerId);
    }

    public boolean isPanelOpen() {
        return stickerPanel.isPanelVisible();
    }

    /**
     * Hides the panel while another UI is on top. It deactivates the sticker only if it was
     * active, and hides the slider when in glow mode.
     */
    public void pauseSelection() {
        if (currentSticker != null && currentSticker.isActive()) {
            glowPaused = true;
            currentSticker.setActive(false);
        }

        stickerPanel.setPanelVisible(false);
        if (category == CategoryType.GLOW) {
            sliderPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the panel again and rebuilds the bar for the open category: the glow slider, the
     * border size slider, or the color preview.
     */
    public void resumeSelection() {
        if (glowPaused && currentSticker != null) {
            glowPaused = false;
            currentSticker.setActive(true);
        }

        stickerPanel.setPanelVisible(true);
        if (category == CategoryType.GLOW) {
            addSliderBar(25, R.id.glow_tab, Math.round(currentSticker.getGlowAlpha() / 2.55f), true);
        } else if (category == CategoryType.BORDER) {
            addSliderBar(25, R.id.scroll_bar_border_size, currentSticker.getBorderSize() * borderScale, true);
        } else {
            showPicker(colorValue);
        }
    }

    /**
     * Hands a color picked elsewhere to the panel and closes the picker.
     */
    public void applyPickedColor(int color) {
        stickerPanel.setPickedColor(color);
        stickerPanel.closeColorPicker();
    }

    /**
     * The controller becomes the picker's listener only while the picker is open.
     * onColorPickerClosed detaches it again.
     */
    @Override
    public void onColorPickerRequested(int x, int y) {
        stickerPanel.setColorPickerListener(this);
        stickerPanel.showColorPickerAt(x, y);
    }

    /**
     * Previews picker colors on the sticker without touching colorValue, borderColor or glowColor.
     * This lets a cancel restore the stored value.
     */
    @Override
    public void onColorChanged(int type) {
        switch (category) {
            case COLOR:
                currentSticker.setColor(type);
                currentSticker.invalidate();
                break;

            case BORDER:
                currentSticker.setBorder(type, borderSize / borderScale);
                currentSticker.invalidate();
                break;

            case GLOW:
                currentSticker.setGlowColor(type);
                currentSticker.invalidate();
                break;

            default:
                break;
        }
    }

    /**
     * On cancel, the stored color for the open category goes back through its listener, which
     * redraws the sticker with it.
     */
    @Override
    public void onColorPickerClosed(boolean apply) {
        stickerPanel.setColorPickerListener(null);

        if (!apply) {
            switch (category) {
                case COLOR:
                    colorListener.onValueChanged(colorValue);
                    break;

                case BORDER:
                    borderListener.onValueChanged(borderColor);
                    break;

                case GLOW:
                    glowListener.onValueChanged(glowColor);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * NONE means no color, border or glow panel is open.
     */
    private enum CategoryType {
        NONE, COLOR, BORDER, GLOW
    }
    
    /**
     * Maps slider progress from -50..50 to alpha 0..255, e.g. 0 gives round(127.5) = 128.
     */
    private static int toAlpha(int progress) {
    	return Math.round((progress + 50) * 255.0f / 100);
    }

    private void setRecyclerVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The layout is reset before the category is cleared.
     */
    private void resetCategory() {
        resetLayout();
        category = CategoryType.NONE;
    }

    /**
     * Glow alpha a becomes the progress round(a / 2.55) - 50, e.g. 191 gives 25, and toAlpha(25)
     * gives 191 back.
     */
    private void saveGlowProgress() {
        // glow
        glowProgress = Math.round(currentSticker.getGlowAlpha() / 2.55f) - 50;
        savedGlowProgress = glowProgress;
    }

    /**
     * Opacity o becomes the progress round(o * 100) - 50, e.g. 0.75 gives 25.
     */
    private void saveOpacityProgress() {
        // opacity
        opacityProgress = Math.round(currentSticker.getOpacity() * 100.0f) - 50;
        savedOpacityProgress = opacityProgress;
    }

    /**
     * From Back, edits are committed if any are pending and cancelled otherwise. Apply and Cancel
     * have already applied or cancelled them. All paths then leave edit mode and restore the list,
     * the bar and the menu.
     */
    private void finishEditing(boolean isFromPanel) {
        if (isFromPanel) {
            if (!currentSticker.hasPendingChanges()) {
                currentSticker.cancelChanges();
            } else {
                currentSticker.commitChanges();
            }
        }

        currentSticker.exitEditMode();
        setRecyclerVisible(true);
        layerActions.hideEditPanel();
        updateBottomBar();
        currentSticker.invalidate();
        host.showMenu();
    }

    /**
     * Adds a new view on top, registers its id and marks it selected. Clipart and styling wait for
     * the view's first layout. categoryId is the sticker id; cookies, when given, restore an
     * earlier state and supply the id instead.
     */
    private void addSticker(final SvgCookies cookies, final int categoryId, boolean selectLast) {
        // The previous sticker loses its active state and frame, so only the new one is shown as
        // selected.
        if (currentSticker != null) {
            // deselect previous sticker
            currentSticker.setActive(false);
            currentSticker.setFrameVisible(false);
            currentSticker.invalidate();
        }
        
        final SingleStickerView sticker = new SingleStickerView(activity);
        
        // The view id doubles as the sticker's key in stickerIds and in saved state.
        sticker.setId(nextStickerId);
        sticker.setSettings(stickerSettings);
        
        stickerLayer.addView(sticker);
        stickerViews.addElement(sticker);
        
        stickerIds.add(nextStickerId);
        
        selectedStickerId = nextStickerId;
        nextStickerId++;

        // Without selectLast, as during restore, the new id is still recorded as selected but no
        // view is activated.
        if (selectLast)
            selectSticker(selectedStickerId);
        
        // Runs once after the new view is laid out, when the work area and view size are both
        // available.
        sticker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that later layout passes do not re-apply the clipart and
                // colors.
                sticker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                
                // Written here rather than at call time, so it reflects the sticker whose layout
                // ran last.
                StickersController.this.categoryId = categoryId;
                
                sticker.setWorkArea(rectLeft, rectTop, rectWidth, rectHeight);

                // The id taken from cookies wins over the categoryId argument.
                int packId = categoryId;
                if (cookies != null) {
                    packId = cookies.getId();
                }
                
                Clipart clipart = null;
                try {
                    clipart = StickerManager.getInstance().getClipart(packId);
                    
                    sticker.setClipart(clipart, packId, cookies);
                    
                    // A new sticker without cookies gets colored depending on its kind: an
                    // uncolored sticker takes the current fill color, a colored bundled sticker
                    // takes a fixed color, and one pack gets a secondary color from the theme.
                    if (cookies == null)
                    {
                        // A fill color of 0 counts as unset and is replaced by the same fixed
                        // default used in the constructor.
                        if (colorValue == 0) {
                            colorValue = -135969;
                        }
                        //uncolored
                        if (!StickerManager.isColored(packId))
                        {
                            sticker.setColor(colorValue);
                        }
                        else if (StickerManager.isBundledSticker(packId)){
                            sticker.setColor(-135969);
                        }
                        else if (StickerManager.getInstance().getPackId(packId) == 312)
                        {
                            currentSticker.setSecondaryColor(ResourceResolver.getAttrColor(AppSession.getContext(),
                                    R.attr.color_sticker_christmas_gloves));
                        }
                    }
                    else if (!StickerManager.isColored(packId)) {
                        // Restored uncolored stickers get their border, glow and opacity from the
                        // cookies.
                        int border = cookies.getBorderSize();
                        int borderColor = cookies.getBorderColor();
                        int glowColor = cookies.getGlowColor();
                        int alpha = cookies.getGlowAlpha();
                        
                        float opacity = cookies.getOpacity();
                        
                        sticker.setBorder(borderColor, border);
                        sticker.setGlowAlpha(alpha);
                        sticker.setGlowColor(glowColor);
                        sticker.setOpacity(opacity);
                    }
                }
                catch (Exception e) {
                    // Failures are reported with the sticker id and clipart path or resource id. A
                    // missing clipart is reported as its own exception, and the sticker is still
                    // fitted and shown below.
                    ErrorReporter.setCustomKey("sticker_id", packId);
                    if (clipart != null) {
                        ErrorReporter.setCustomKey("sticker_path", clipart.getResId() != 0 ? String.valueOf(clipart.getResId()) : clipart.getPath());
                        ErrorReporter.logException(e);
                    } else {
                        ErrorReporter.logException(new Exception("Adding sticker, clipart is null"));
                    }
                }
                
                // The sticker is fitted to the work area and framed, even when loading the clipart
                // failed.
                sticker.fitToWorkArea();
                sticker.setFrameVisible(true);

                sticker.refresh();
                sticker.invalidate();
                
                // In selection mode, the bar and favorite button are refreshed for the new sticker
                // once its clipart is known.
                if (selectionMode) {
                    updateBottomBar();
                    updateFavoriteButton();
                }
            }
        });
        
        // The list adapter is switched immediately from the id, before the clipart loads.
        if (selectionMode) {
            recyclerView.setAdapter(StickerManager.isSimpleSticker(categoryId) ? stickerAdapter
                    : coloredStickerAdapter);
        }
    }

    /**
     * Linear search over the layer's children by view id. It returns null when no child has that
     * id.
     */
    private View findStickerView(final int stickerId) {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            if (stickerLayer.getChildAt(i).getId() == stickerId) {
                return stickerLayer.getChildAt(i);
            }
        }

        return null;
    }
}
