/*
 * Lets the user place SVG stickers over the current photo, recolor them, give them borders, move,
 * flip and mirror them, and then draw them into the photo bitmap. A sticker id comes in through an
 * intent, either at creation or as the result of the picker started from the clipart option. It is
 * loaded onto stickerView in a posted runnable. Border sizes and border colors are kept per
 * sticker id in two hashtables. The bottom bar is rebuilt from scratch whenever the mode changes,
 * and one color picker panel serves both fill and border color by swapping its listener. Saving
 * checks pack access for each sticker, draws them all onto a mutable bitmap, records a history
 * entry and replaces the photo bitmap.
 */
package com.ixlevia.cliparts.visual;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixlevia.cliparts.data.Clipart;
import com.ixlevia.cliparts.utils.ClipartManager;
import com.ixlevia.telmelix.algorithm.StickerDrawer;
import com.ixlevia.telmelix.collage.components.ColorPickerPanel;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.UsageTracker;
import com.ixlevia.telmelix.utils.history.HistoryManager;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;
import com.ixlevia.telmelix.visual.components.ScrollBarListener;
import com.ixlevia.telmelix.visual.components.ScrollBarReleaseListener;
import com.ixlevia.telmelix.visual.components.StickerSelectionListener;
import com.ixlevia.belnebex.visual.components.ColorListener;
import com.ixlevia.belnebex.visual.components.frames.FrameColorUtils;
import com.ixlevia.svgrender.SvgImageView;
import com.ixlevia.svgrender.SvgSticker;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as the click, scroll bar, scroll release, panel close and sticker selection listener for
 * its own views, so each callback below runs against the same shared fields.
 */
public class ClipartsActivity extends Activity implements View.OnClickListener, ScrollBarListener, ScrollBarReleaseListener, ColorPanelListener, StickerSelectionListener {
	/**
	 * Used both as the request code and as the "command" extra for the picker, and checked again
	 * in onActivityResult.
	 */
	private static final int ADD_STICKER_COMMAND = 41;
	/**
	 * True only while the color panel edits the border color; onBackPressed and the back button
	 * use it to decide how to close the panel.
	 */
	private boolean borderMode;
	SvgImageView stickerView;
	RelativeLayout containerLayout;
	private BottomBar bottomBar;
	ScrollBarContainer scrollBarContainer;
	ColorPickerPanel collageView;
	int stickerColor;
	int borderColor;
	private boolean colorChanged;
	/**
	 * Sticker id to the raw scroll bar progress stored on release; the drawn border width is
	 * (stored + scrollOffset) / scrollDivisor, so a stored 10 gives 60 / 5 = 12.
	 */
	Hashtable borderSizes;
	private int[] screenSize;
	int currentStickerId;
	/**
	 * Sticker id to border color, filled when a sticker is added and whenever a border color is
	 * picked.
	 */
	Hashtable stickerBorderColors;
	/**
	 * Fill color listener: it recolors the selected sticker, keeps the picker in step and persists
	 * the color as a string so the next session starts with it.
	 */
	private ColorListener colorListener = new ColorListener() {
        @Override
        public final void onColorSelected(int color) {
            stickerView.setSelectedColor(color);
            stickerView.invalidate();
            stickerColor = color;
            collageView.getColorPicker().setCurrentColor(stickerColor);
            PSApplication.getInstance().getSettings().setString("STICKER_COLOR", String.valueOf(stickerColor));
        }
    };
    /**
     * Border color listener: the width comes from the current scroll bar, so a color change keeps
     * the width the user has set, e.g. progress 25 gives (25 + 50) / 5 = 15.
     */
    private ColorListener borderColorListener = new ColorListener() {
        @Override
        public final void onColorSelected(int color) {
            stickerView.setBorder(color, (scrollBarContainer.getProgress() + scrollOffset) / scrollDivisor);
            stickerView.invalidate();
            borderColor = color;
            collageView.getColorPicker().setCurrentColor(borderColor);
            stickerBorderColors.put(currentStickerId, borderColor);
            PSApplication.getInstance().getSettings().setString("STICKER_BORDER_COLOR", String.valueOf(borderColor));
        }
    };
	/**
	 * Added to every scroll bar progress before it is used as opacity or border width, and
	 * subtracted back only where stored sizes are shown again.
	 */
	int scrollOffset = 50;
	int scrollDivisor = 5;
	
	
	/**
	 * Does nothing unless the extras hold an "id". It records the default border size and current
	 * border color for that id, remembers it as the last sticker, and queues the actual load on
	 * the view.
	 */
	private void applyIntentSticker(Intent intent) {
	    Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("id")) {
            // A final copy is needed because the anonymous runnable cannot capture the mutable
            // field, and the field may change before the runnable runs.
            final int stickerId; // контейнер для id стикера
            currentStickerId = (Integer)extras.get("id");
            stickerId = currentStickerId;
            borderSizes.put(currentStickerId, PSApplication.getInstance().getSettings().getInt("STICKER_BORDER_SIZE"));
            stickerBorderColors.put(currentStickerId, borderColor);
            // Сохраняем id стикера
            PSApplication.getInstance().getSettings().setInt("LAST_STICKER_ID", currentStickerId);
            // Posting defers the load until the view's message queue runs it, after the photo
            // runnable queued earlier in onCreate.
            stickerView.post(new Runnable() {

                @Override
                public void run() {
                    Clipart clipart = null;
                    try {
                        clipart = ClipartManager.getInstance().getClipart(stickerId);
                        // A resource id of 0 means the clipart has no bundled resource, so it is
                        // read from its file path instead.
                        if (clipart.getResourceId() != 0) {
                            stickerView.addStickerFromResource(stickerId, clipart.getResourceId()); // если есть id ресурса то загрузка по id
                        }
                        else {
                            stickerView.addStickerFromFile(stickerId, clipart.getPath()); // если нет то по пути
                            }
                        stickerView.setSelectedColor(stickerColor);
                    }
                    catch (Exception e) {
                        Crashlytics.setInt("sticker_id", stickerId);
                        if (clipart != null) {
                            if (clipart.getResourceId() != 0) {
                                Crashlytics.setString("sticker_path", String.valueOf(clipart.getResourceId()));
                            }
                            else {
                                Crashlytics.setString("sticker_path", clipart.getPath());
                            }
                            Crashlytics.logException(e);
                        }
                        else {
                            Crashlytics.logException(new Exception("Adding sticker, clipart is null"));
                        }
                    }
                    updateBottomBar(true);
                    updateBottomBarState();
                    // Uses the field rather than the captured copy, so it reads whatever id is
                    // current when the runnable runs.
                    stickerView.setBorder(borderColor, (((Integer)borderSizes.get(currentStickerId)) + scrollOffset) / scrollDivisor);
                }
            });
        }
	}

    /**
     * Rebuilds the bar in a fixed order: sticker buttons, selection buttons if a sticker is
     * selected, the favorite toggle if favorites are on, and then the opacity bar or an empty
     * layout. updateBottomBarState relies on this order when it looks for the favorite button at
     * index 4.
     */
    private void updateBottomBar(boolean visible) {
        bottomBar = ((BottomBar)findViewById(R.id.bottom_bar));
        bottomBar.removeAllViews();
        bottomBar.addStickerButtons();
        if (stickerView.hasSelectedSticker()) {
            bottomBar.addSelectionButtons();
        }
        if (ClipartManager.getInstance().isFavoritesEnabled() && stickerView.hasSelectedSticker()) {
            bottomBar.addFavoriteButton(ClipartManager.getInstance().getClipart(stickerView.getSelectedStickerId()).isFavorite());
        }
        if (visible) {
            // Maps alpha 0..255 to a percentage by dividing by 2.55, so 255 becomes 100 and 128
            // becomes 50.
            int progress = (int)((stickerView.getSelectedAlpha() / 2.55F));
            scrollBarContainer = bottomBar.addScrollBar(25, R.id.scroll_bar_first, progress);
        } 
        else {
            bottomBar.addEmptyLayout();
        }
            bottomBar.commit();
    }
	
    /**
     * Generic bar used for the color panel modes; the rewind button is added only when the scroll
     * bar is visible and rewind is requested.
     */
    private void setupBottomBar(boolean visible, int max, int scrollBarId, int progress, boolean rewind) {
        bottomBar = ((BottomBar)findViewById(R.id.bottom_bar));
        bottomBar.removeAllViews();
        if (visible) {
            if (rewind)
                bottomBar.addRewindButton();
            scrollBarContainer = bottomBar.addScrollBar(max, scrollBarId, progress);
        }
        else {
            bottomBar.addEmptyLayout();
        }
        bottomBar.commit();
    }
	
	/**
	 * Removes the selected sticker's border and forgets its stored size, so a later border mode
	 * starts again from the default. It then collapses the panel and resets both mode flags.
	 */
	private void clearSticker() {
        stickerView.setBorder(0, 0);
        borderSizes.remove(stickerView.getSelectedStickerId());
        stickerView.invalidate();
        refreshLayout();
        borderMode = false;
        colorChanged = false;
    }
	
	/**
	 * Returns false without drawing anything at the first sticker whose pack fails the access
	 * check. Otherwise it draws every sticker onto a mutable bitmap, adds the operation to
	 * history, swaps the photo bitmap and returns true.
	 */
	final boolean saveStickerBitmap() {
        boolean ok = false;
        int count = 0;
        Vector<SvgSticker> stickers = (Vector<SvgSticker>) stickerView.getStickers();
        while (count < stickers.size()) {
            int id = stickers.elementAt(count).getId();
            if (!PSApplication.checkPackAccess(this, ClipartManager.getInstance().getClipart(id).getPackId(), "stickers")) {
                return ok;
            }
            count++;
        }
        // Created before drawing so the history entry holds the sticker list being applied.
        Operation option = new Operation(25, stickers);
        
        EditableImage photoData = PSApplication.getPhoto();
        Bitmap bitmap = photoData.getBitmap();
        boolean needToRecycle = false;
        // Drawing needs a mutable bitmap, so an immutable photo is copied as ARGB_8888 and marked
        // for recycling.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            needToRecycle = true;
        }

        for (count = 0; count < stickers.size(); count++) {
            StickerDrawer.draw(this, bitmap, stickers.elementAt(count));
        }
        // History receives the drawn bitmap before the photo is replaced with it.
        HistoryManager.getInstance().add(option, bitmap);
        photoData.setBitmap(bitmap, null);
        saveLastTab();
        if (needToRecycle)
            bitmap.recycle();
        ok = true;
        
        return ok;
    }

    /**
     * Records "1" under CLIPART_LAST_TAB_ID through UsageTracker; the back handling paths call it
     * before leaving.
     */
    final void saveLastTab() {
        UsageTracker usageTracker = new UsageTracker(this);
        String tabID = "CLIPART_LAST_TAB_ID";
        String value = String.valueOf(1);
        usageTracker.setValue(tabID, value);
    }
	
	/**
	 * Opens the panel to half the screen: in landscape half the width on the right at full height,
	 * in portrait full width at half height above the bottom panel. For example, 1080x1920
	 * portrait gives 1080x960.
	 */
	private void layoutFramePanel() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.frame_layout);
        int width = PSApplication.isLandscape() ? (screenSize[0] / 2) : screenSize[0];
        int height = PSApplication.isLandscape() ? screenSize[1] : (screenSize[1] / 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (PSApplication.isLandscape())
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        else
            params.addRule(RelativeLayout.ABOVE, R.id.bottom_panel);
        container.setLayoutParams(params);
    }
	
	/**
	 * Collapses the panel to the left_panel_size dimension along the same axis, marks it closed,
	 * shows the main panel again and rebuilds the bar, with the opacity bar only when a sticker is
	 * selected.
	 */
	public final void refreshLayout() {
	    RelativeLayout container = (RelativeLayout) findViewById(R.id.frame_layout);
        int width = PSApplication.isLandscape() ? (this.getResources().getDimensionPixelSize(R.dimen.left_panel_size))
                : screenSize[0];
        int height = PSApplication.isLandscape() ? screenSize[1] : (this.getResources().getDimensionPixelSize(R.dimen.left_panel_size));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (PSApplication.isLandscape())
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        else
            params.addRule(RelativeLayout.ABOVE, R.id.bottom_panel);
        container.setLayoutParams(params);
        collageView.setOpened(false);
        ((LinearLayout) findViewById(R.id.main_panel)).setVisibility(View.VISIBLE);
        updateBottomBar(stickerView.hasSelectedSticker());
    }
	
    /**
     * Does nothing when no scroll bar exists. An unknown sticker id shows 0; a known one shows its
     * stored size plus scrollOffset, e.g. 10 shows as 60.
     */
    public final void updateScrollBar(int currentStickerId2) {
        if (scrollBarContainer == null)
            return;
        if (borderSizes.isEmpty() || !borderSizes.containsKey(currentStickerId2)) {
            scrollBarContainer.setValue(0);
            scrollBarContainer.setProgress(0);
        }
        else {
            scrollBarContainer.setValue((Integer)borderSizes.get(currentStickerId2) + scrollOffset);
            scrollBarContainer.setProgress((Integer)borderSizes.get(currentStickerId2) + scrollOffset);
            }
    }
    
	/**
	 * The first bar sets opacity as (progress + 50) * 2.55 truncated, so 0 gives 127 and 25 gives
	 * 191; the second bar sets border width with the current border color.
	 */
	@Override
    public final void onScrollBarChanged(CustomScrollBar scrollBar) {
        int id = scrollBar.getId();
        if (id == R.id.scroll_bar_first) {
            int progress = scrollBar.getProgress() + scrollOffset;
            stickerView.setSelectedAlpha((int)((progress * 2.55F)));
        }
        else if (id == R.id.scroll_bar_second) {
            stickerView.setBorder(borderColor, (scrollBar.getProgress() + scrollOffset) / scrollDivisor);
        }
    }

	/**
	 * Returns at once when favorites are off. If index 4 holds the favorite button, it removes
	 * that view and the one after it and inserts a fresh toggle for the selected sticker's state;
	 * otherwise it rebuilds the whole bar.
	 */
	public final void updateBottomBarState() {
	    if (!ClipartManager.getInstance().isFavoritesEnabled())
            return;
        if (bottomBar != null && bottomBar.getChildAt(4).getId() == R.id.option_favorites) {
            bottomBar.removeViewAt(4);
            bottomBar.removeViewAt(4);
            if (ClipartManager.getInstance().getClipart(stickerView.getSelectedStickerId()).isFavorite()) {
                bottomBar.insertFavoriteButton(true);
            } 
            else if (stickerView.hasSelectedSticker()) {
                bottomBar.insertFavoriteButton(false);
                }
        }
        else {
            updateBottomBar(stickerView.hasSelectedSticker());
        }
    }

	/**
	 * Changes borderColor and the picker only when a color was stored for the id; otherwise the
	 * previous border color stays.
	 */
	public final void selectBorderColor(int stickerId) {
        FrameColorUtils frameColorUtils = collageView.getColorPicker();
        if (stickerBorderColors.containsKey(stickerId)) {
            borderColor = (Integer)stickerBorderColors.get(stickerId);
            frameColorUtils.setSelectedColor(borderColor);
            collageView.refresh();
            frameColorUtils.invalidate();
        }
    }

	/**
	 * Saves the raw progress for the selected sticker and also as the default size that
	 * applyIntentSticker gives the next added sticker.
	 */
	@Override
    public final void onScrollBarReleased(CustomScrollBar scrollBar) {
        borderSizes.put(stickerView.getSelectedStickerId(), scrollBar.getProgress());
        PSApplication.getInstance().getSettings().setString("STICKER_BORDER_SIZE", String.valueOf(scrollBar.getProgress()));
    }

    @Override
    public final void onPanelClosed() {
        refreshLayout();
    }
	
	/**
	 * A picked sticker is applied and the scroll bar is synced to its size; a request code of 0
	 * only rebuilds the bar.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
       if (resultCode == RESULT_OK && requestCode == ADD_STICKER_COMMAND) {
           applyIntentSticker(intent);
           updateScrollBar(currentStickerId);
       }
       else if (requestCode == 0) {
           updateBottomBar(stickerView.hasSelectedSticker());
       }
    }
	
	/**
	 * Back first closes an open color panel. Otherwise it asks whether to apply unsaved sticker
	 * changes, or leaves directly when nothing changed.
	 */
	@Override
    public void onBackPressed() {
        if (collageView.isOpened()) {
            collageView.getColorPicker().reset();
            if (borderMode) {
                borderMode = false;
                // In border mode, with colorChanged false and no size stored for the selected
                // sticker, the preview border is removed so leaving does not keep a border the
                // user never confirmed.
                if (!colorChanged && !borderSizes.containsKey(stickerView.getSelectedStickerId())) {
                    clearSticker();
                }
                colorChanged = false;
            }
            stickerView.invalidate();
            refreshLayout();
        }
        else if (stickerView.isChanged()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.cliparts_exit_alert)
                .setCancelable(true)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (saveStickerBitmap()) {
                            finish();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        saveLastTab();
                        finish();
                    }
                });
                builder.create().show();
            }
            else {
                saveLastTab();
                super.onBackPressed();
            }
    }

	@Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With the panel open it only closes the panel. With stickers present it draws them
            // into the photo and finishes only on success; with none it just finishes.
            case R.id.back_without_save:
                if (collageView.isOpened()) {
                    if (borderMode) {
                        borderMode = false;
                        colorChanged = false;
                    }
                    stickerView.invalidate();
                    refreshLayout();
                } else if (stickerView.getStickerCount() > 0) {
                    if (saveStickerBitmap()) {
                        finish();
                    }
                } else {
                    finish();
                }
                break;

            // Opens the panel for the fill color, hides the main panel, empties the bar and points
            // the picker at colorListener.
            case R.id.option_show:
                setupBottomBar(false, 0, 0, 0, false);
                layoutFramePanel();
                FrameColorUtils frameColorUtils = collageView.getColorPicker();
                ((LinearLayout)findViewById(R.id.main_panel)).setVisibility(View.GONE);
                frameColorUtils.setEditMode(false);
                frameColorUtils.setSelectedColor(stickerColor);
                frameColorUtils.setColorListener(colorListener);
                collageView.setOpened(true);
                collageView.refresh();
                break;

            // Ignored when no sticker is selected. The same panel is opened for the border color,
            // and the bar shows a border slider (max 25, with rewind) starting at 50 when no size
            // is stored, or at stored size + 50.
            case R.id.option_border:
                if (stickerView.hasSelectedSticker()) { // если стикер выбран
                    borderMode = true;
                    layoutFramePanel();
                    FrameColorUtils frameColorUtils1 = collageView.getColorPicker();
                    ((LinearLayout)findViewById(R.id.main_panel)).setVisibility(View.GONE);
                    frameColorUtils1.setEditMode(false);
                    frameColorUtils1.setSelectedColor(borderColor);
                    frameColorUtils1.setColorListener(borderColorListener);
                    collageView.setOpened(true);
                    collageView.refresh();
                    int progress = 50;
                    if (borderSizes.containsKey(stickerView.getSelectedStickerId())) {
                        progress = (Integer)borderSizes.get(stickerView.getSelectedStickerId()) + scrollOffset;
                    }
                    setupBottomBar(true, 25, R.id.scroll_bar_second, progress, true);
                }
                break;

            // The chosen sticker comes back through onActivityResult with the same request code.
            case R.id.option_clipart:
                Intent intent = new Intent(this, ClipartSwipeyTabsActivity.class);
                intent.putExtra("command", ADD_STICKER_COMMAND);
                startActivityForResult(intent, ADD_STICKER_COMMAND);
                break;

            case R.id.option_clear:
                clearSticker();
                break;

            case R.id.option_move_left:
                stickerView.moveLeft();
                break;

            case R.id.option_move_right:
                stickerView.moveRight();
                break;

            case R.id.option_flip:
                stickerView.flip();
                break;

            case R.id.option_mirror:
                stickerView.mirror();
                break;

            // selectNext may leave nothing selected; the scroll bar reference is then dropped so
            // updateScrollBar stays a no-op until a new bar is built.
            case R.id.option_select:
                stickerView.selectNext();
                if (!stickerView.hasSelectedSticker()) {
                    scrollBarContainer = null;
                    updateBottomBar(false);
                }
                updateBottomBarState();
                break;

            // Toggles the selected sticker's favorite state, shows a long toast and refreshes the
            // toggle button.
            case R.id.option_favorites:
                if (ClipartManager.getInstance().getClipart(stickerView.getSelectedStickerId()).isFavorite()) {
                    ClipartManager.getInstance().getClipart(stickerView.getSelectedStickerId()).removeFromFavorite();
                    Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.removed_from_favorites, Toast.LENGTH_LONG)
                            .show();
                } else {
                    ClipartManager.getInstance().getClipart(stickerView.getSelectedStickerId()).addToFavorite();
                    Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.added_to_favorites, Toast.LENGTH_LONG)
                            .show();
                }
                updateBottomBarState();
                break;

            default:
                break;
        }
    }
	
	/**
	 * The order matters: screen size and both hashtables must exist before applyIntentSticker uses
	 * them, and stickerView must be found before either runnable is posted.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliparts_layout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenSize = new int[] {dm.widthPixels, dm.heightPixels};
        borderSizes = new Hashtable();
        stickerBorderColors = new Hashtable();
        // Same half-screen geometry as layoutFramePanel, used for the panel's first placement.
        int width = PSApplication.isLandscape() ? (screenSize[0] / 2) : screenSize[0];
        int height = PSApplication.isLandscape() ? screenSize[1] : (screenSize[1] / 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (PSApplication.isLandscape())
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        else
            params.addRule(RelativeLayout.ABOVE, R.id.bottom_panel);
        collageView = new ColorPickerPanel(this, params);
        // A stored fill color that fails FrameColorUtils.isValidColor is replaced by a fixed
        // default before it is read.
        if (!FrameColorUtils.isValidColor((PSApplication.getInstance().getSettings().getInt("STICKER_COLOR")))) {
            PSApplication.getInstance().getSettings().setString("STICKER_COLOR", "-135969");
        }
        stickerColor = PSApplication.getInstance().getSettings().getInt("STICKER_COLOR"); // получаем последний цвет
        borderColor = PSApplication.getInstance().getSettings().getInt("STICKER_BORDER_COLOR");
        collageView.getColorPicker().setCurrentColor(stickerColor);
        PSApplication.getInstance();
        PSApplication.setupActivity(this);
        stickerView = (SvgImageView) findViewById(R.id.clipart);
        // The scaled photo copy is set in a posted runnable queued ahead of the sticker load from
        // applyIntentSticker, so the photo is in place first.
        stickerView.post(new Runnable() {
            @Override
            public void run() {
                stickerView.setPhoto(BitmapUtils.createScaledCopy(PSApplication.getPhoto().getBitmap()));
            }
        });
        applyIntentSticker(getIntent());
        containerLayout = (RelativeLayout)findViewById(R.id.stickers_layout);
        // After each layout pass this keeps the sticker image clear of the open color panel. In
        // landscape the image's right edge is clamped to the panel's left edge, and in portrait
        // its bottom is clamped to the panel's top; with the panel closed or no stickers the edge
        // is reset.
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                if (PSApplication.isLandscape()) {
                    if (collageView.isOpened() && stickerView.getStickerCount() > 0) {
                        collageView.getColorPicker().getGlobalVisibleRect(r);
                        if (stickerView.getImageRight() > r.left) {
                            stickerView.setImageRight(r.left);
                            stickerView.invalidate();
                        }
                    }
                    else {
                        stickerView.resetImageRight();
                        stickerView.invalidate();
                    }
                }
                else {
                    // The decor view's visible frame top gives the status bar height, and it is
                    // subtracted because the panel rect is in screen coordinates. For example, a
                    // 72 px status bar and a panel top of 1032 clamp the bottom to 960.
                    containerLayout.getWindowVisibleDisplayFrame(r);
                    if (collageView.isOpened() && stickerView.getStickerCount() > 0) {
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int statusBarHeight = r.top;
                        collageView.getColorPicker().getGlobalVisibleRect(r);
                        if (stickerView.getImageBottom() > (r.top - statusBarHeight)) {
                            stickerView.setImageBottom(r.top - statusBarHeight);
                            stickerView.invalidate();
                        }
                    }
                    else {
                        stickerView.resetImageBottom();
                        stickerView.invalidate();
                    }
                }
            }
        });
        // Starts with an empty bar; the posted sticker load replaces it with the sticker bar once
        // a sticker arrives.
        setupBottomBar(false, 0, 0, 0, false);
    }
    
    /**
     * Only calls through to the superclass; no state is refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
