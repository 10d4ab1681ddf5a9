/*
 * Shared base for the editor screens that show a photo above a panel of miniature lists. It keeps
 * the state those screens have in common, such as category and tab, mask invert and fit, flips,
 * base progress and item id. onSaveInstanceState writes that state to the saved-instance bundle
 * and onCreate reads it back under the same keys. The miniature panel switches between a one-row
 * list and a taller grid whose span count and item width computeSizes derives from the screen, and
 * scrollToSelected keeps the selected item in view after each switch. Pack download events update
 * the download tiles and, for packs a subclass accepts, reach onPackDownloaded; several listener
 * callbacks are empty hooks for subclasses.
 */
package com.ixlevia.telmelix.visual;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.ImagePixelTask;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.LayoutUtils;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.ViewLayoutCallbacks;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.components.MiniatureClickListener;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;

import app.decoration.GridSpacingDecoration;
import app.decoration.SpacingItemDecoration;
import app.decoration.StickyHeaderDecoration;
import ui.geometry.DownloadEvent;
import ui.geometry.DownloadFinishedEvent;
import android.os.Handler;
import app.highlight.HighlightManager2;
import listeners.CustomScrollBarListener;
import listeners.CustomScrollBarValueListener;
import listeners.FragmentCallbackC;
import app.adapter.MiniaturesAdapter;
import app.pager.BaseRecyclerAdapter;

public abstract class EditorBaseActivity extends PSBaseActivity implements FragmentCallbackC, PixelTaskListener,
        View.OnClickListener, CustomScrollBarListener, CustomScrollBarValueListener, MiniatureClickListener {
    protected int[] pixels;
    protected EditorBasePhotoView photoView;
    protected BottomBar bottomBar;

    protected Handler historyManager;
	protected boolean photoModified;
	protected boolean orientationChanged;
    protected int currentTabId = 0;
	protected String currentCategoryName;
	protected int currentCategoryId;
    protected String originalCategory;
	protected int itemId = -1;
	protected MiniaturesAdapter primaryAdapter;
    protected MiniaturesAdapter secondaryAdapter;
	/**
	 * Last value of the seek bar with id 100, saved and restored with the instance state.
	 */
	protected int baseProgress;
	protected int pendingProgress;
    protected boolean flipHorizontal;
    protected boolean flipVertical;
    protected boolean maskInverted;
	/**
	 * Starts true on a fresh start; a recreated activity reads the saved value instead.
	 */
	protected boolean maskFitImage = true;
    protected SpacingItemDecoration itemDecoration;
	protected GridSpacingDecoration listDecoration;
    protected ImagePixelTask algorithmTask;
    protected ImageView maskIcon;
	
	/**
	 * Screen size from PSApplication; in portrait, computeSizes divides index 0 by the miniature
	 * height.
	 */
	protected int[] screenSize;
    protected int itemWidth;
	protected int spanCount;
	/**
	 * Largest span count for the grid, 4 on large screens and 3 otherwise; landscape uses it
	 * directly, and full view sizes the panel from it.
	 */
	protected final int maxSpanCount = PSApplication.isLargeScreen() ? 4 : 3;
    /**
     * Orientation seen at the last resume or restore; onResume compares it with the current
     * orientation to detect a rotation.
     */
    protected boolean isLandscape = PSApplication.isLandscape();
    protected boolean unusedFlag;

    /**
     * True only when a StickyHeaderDecoration is among the list's decorations; scrollToSelected
     * then scrolls with an offset instead of plainly.
     */
    private boolean hasItemDecoration() {
		for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
			if (recyclerView.getItemDecorationAt(i) instanceof StickyHeaderDecoration) {
				return true;
			}
		}
		return false;
	}

    @Override
    public void onStartTracking(CustomScrollBar s) {

    }

    @Override
    public void onStopTracking(CustomScrollBar s) {

    }

    /**
     * The move/fit view may be missing from a layout, so it is looked up each time and skipped
     * when absent; the pressed image marks fit-to-image mode.
     */
    protected void updateMoveIcon() {
        ImageView moveView = findViewById(R.id.mask_move_fit);
        if (moveView != null) {
            moveView.setImageResource(maskFitImage ? R.drawable.move2_pressed : R.drawable.move2_normal);
        }
    }

    protected void updateMaskIcon() {
        ImageView maskView = findViewById(R.id.mask_invert);
        if (maskView != null) {
            maskView.setSelected(maskInverted);
        }
    }

    /**
     * Measures the panel along the list's axis, width in landscape and height otherwise, against
     * one miniature height. Larger means the full grid is showing, which toggleZoom uses to pick
     * the other view.
     */
    protected boolean isContentLarger() {
        int mainPartSize = getResources().getDimensionPixelSize(R.dimen.miniatures_max_height);
        boolean landscape = PSApplication.isLandscape();
        return landscape ? panelLayout.getMeasuredWidth() > mainPartSize : panelLayout.getMeasuredHeight() > mainPartSize;
    }

    /**
     * Warns before leaving with changes: cancel finishes the activity, and yes hands over to
     * onDiscardCancelled.
     */
    protected void confirmExit() {
        SimpleDialogFragment.newBuilder()
                .setTitleId(R.string.dialog_face_warning_title)
                .setMessageId(R.string.dialog_face_warning_content)
                .setPositiveTextId(R.string.yes)
                .setNegativeTextId(R.string.cancel)
                .build()
                .setButtonListener(new SimpleDialogFragment.ButtonListener() {
                    @Override
                    public void onNegativeClick() {
                        finish();
                    }

                    @Override
                    public void onPositiveClick() {
                        onDiscardCancelled();
                    }
                })
                .show(this);
    }
	
	/**
	 * Landscape takes the maximum span count and the item size from PSApplication. Portrait fits
	 * miniatures of the max-height dimension across the width: a 1080 px width over a 300 px
	 * dimension gives a ratio of 3.6 and a span count of 3. itemWidth comes out at about 300,
	 * since dividing the width by the ratio gives back the dimension.
	 */
	private void computeSizes() {
		screenSize = PSApplication.getScreenSize(this);
		if (PSApplication.isLandscape()) {
			spanCount = maxSpanCount;
            itemWidth = PSApplication.getItemSize();
		} else {
			float ratio = (float) screenSize[0] / getResources().getDimensionPixelSize(R.dimen.miniatures_max_height);
			spanCount = (int) (ratio);
            itemWidth = (int) Math.floor(screenSize[0] / ratio);
		}
	}
	
	/**
	 * Grows the panel to maxSpanCount miniature heights and switches the list to a grid of
	 * spanCount columns. It then offers the adapter to onSecondaryAdapterAttached and scrolls the
	 * selection back into view.
	 */
	protected void showFullView() {
		setPanelSize(getResources().getDimensionPixelSize(R.dimen.miniatures_max_height) * maxSpanCount);
		updateToggleIconDown();
		isPortrait = true;
		LayoutUtils.setGridLayout(recyclerView, spanCount);
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter instanceof MiniaturesAdapter) {
			onSecondaryAdapterAttached((MiniaturesAdapter) adapter);
		}
		scrollToSelected();
	}
    
	
	/**
	 * Shrinks the panel to one miniature height with a linear list and offers the adapter to
	 * onPrimaryAdapterAttached.
	 */
	protected void showCompactView() {
		setPanelSize(getResources().getDimensionPixelSize(R.dimen.miniatures_max_height));
		updateToggleIconUp();
		isPortrait = false;
		LayoutUtils.setLinearLayout(recyclerView);

		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter instanceof MiniaturesAdapter) {
			onPrimaryAdapterAttached((MiniaturesAdapter) adapter);
		}
		scrollToSelected();
	}
	
	/**
	 * Only BaseRecyclerAdapter lists are scrolled, and only when the selected position maps to a
	 * valid adapter position. A list with no width yet retries once it is laid out. With a
	 * sticky-header decoration the item is placed itemWidth pixels from the start, and the same
	 * scroll is repeated in a posted runnable.
	 */
	protected void scrollToSelected() {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter instanceof BaseRecyclerAdapter) {
			BaseRecyclerAdapter modifiers = (BaseRecyclerAdapter) adapter;

			int position = modifiers.getSelectedPosition();
			final int pos = modifiers.toAdapterPosition(position);
			if (pos > -1) {
				if (recyclerView.getWidth() == 0) {
					ViewLayoutCallbacks.runWhenLaidOut(recyclerView, this::scrollToSelected);
				} else if (hasItemDecoration()) {
					final LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
					lm.scrollToPositionWithOffset(pos, itemWidth);
					recyclerView.post(() -> scrollToPositionWithOffset(lm, pos));
				} else {
					recyclerView.scrollToPosition(pos);
				}
			}
		}
	}
	
	protected void onPrimaryAdapterAttached(MiniaturesAdapter primaryAdapter) {

    }

    /**
     * The download tile starts a download of the selected tab's pack unless one is already
     * running, and progress shows only when the dialog manager accepts the request. The tile click
     * is consumed; any other id returns false.
     */
    @Override
    public boolean onMiniatureClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        if (id == R.id.pack_settings_download) {
            if (!PacksSystemDownloader.getInstance().isDownloading(selectedTab) && packDialogManager.startDownload(new PackDownloadRequest(selectedTab))) {
                showProgress();
            }
            return true;
        }

        return false;
    }
	
	protected void onSecondaryAdapterAttached(MiniaturesAdapter secondaryAdapter) {
		
	}

    private void scrollToPositionWithOffset(final LinearLayoutManager lm, final int pos) {
        lm.scrollToPositionWithOffset(pos, itemWidth);
    }

    /**
     * Drops the pixel buffer, detaches both adapters, and cancels then releases any algorithm
     * task; clearing algorithmTask makes a second call skip it.
     */
    @Override
    protected void onDestroy() {
        pixels = null;
        super.onDestroy();

        if (secondaryAdapter != null) {
            secondaryAdapter.onDetach();
        }

        if (primaryAdapter != null) {
            primaryAdapter.onDetach();
        }

        if (algorithmTask != null) {
            algorithmTask.cancel();
            algorithmTask.release();
            algorithmTask = null;
        }
    }
    
	/**
	 * Left empty without calling super: all saved values are read in onCreate, and the framework's
	 * default restore of view state does not run.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		historyManager = new Handler();
        ResourceUtils.applyScreenOrientation(this);
		computeSizes();
        itemDecoration = new SpacingItemDecoration(PSApplication.getItemSpacing(), PSApplication.isLandscape() ? 1 : 0);
        listDecoration = new GridSpacingDecoration(PSApplication.getItemSpacing());
		// Reads back every key written by onSaveInstanceState, while a fresh start only records
		// the current orientation. IS_PHOTO_MODIFIED is absent when no photo view existed at save
		// time, and it then reads as false.
		if (savedInstanceState != null) {
            currentCategoryId = savedInstanceState.getInt("CURRENT_CATEGORY_ID");
            currentTabId = savedInstanceState.getInt("CURRENT_TAB_ID");
            isLandscape = savedInstanceState.getBoolean("IS_LANDSCAPE", PSApplication.isLandscape());
            photoModified = savedInstanceState.getBoolean("IS_PHOTO_MODIFIED");
            originalCategory = savedInstanceState.getString("CURRENT_ORIGINAL_CATEGORY");
            currentCategoryName = savedInstanceState.getString("CURRENT_CATEGORY_NAME");
            maskInverted = savedInstanceState.getBoolean("IS_MASK_INVERTED");
            maskFitImage = savedInstanceState.getBoolean("IS_MASK_FIT_THE_IMAGE");
            baseProgress = savedInstanceState.getInt("BASE_PROGRESS");
            itemId = savedInstanceState.getInt("ITEM_ID");
            flipHorizontal = savedInstanceState.getBoolean("IS_FLIP_H");
            flipVertical = savedInstanceState.getBoolean("IS_FLIP_V");
        } else {
            isLandscape = PSApplication.isLandscape();
        }

        HighlightManager2.getInstance().registerActivity(this);
	}

    @Override
    public void onDownloadEventFinished(DownloadFinishedEvent event) {
        dismissProgressDialog();
        // Only packs that this screen shows are handed on, so it can open them.
        if (isSupportedPack(event.getPackId())) {
            onPackDownloaded(event.getPackId());
        }
    }

    /** The pack's download tile in the list shows the download as started. */
    protected void handleDownloadStarted(DownloadEvent event, RecyclerView.Adapter<?> adapter) {
        updatePackTile(adapter, event.getPackId(), 0, true);
    }

    /**
     * The tile stays in the downloading state while showing the event's progress.
     */
    protected void handleDownloadProgress(DownloadEvent event, RecyclerView.Adapter<?> adapter) {
        updatePackTile(adapter, event.getPackId(), event.getProgress(), true);
    }

    /** The tile leaves the downloading state; the pack itself comes with onPackDownloaded. */
    protected void handleDownloadFinished(DownloadEvent event, RecyclerView.Adapter<?> adapter) {
        updatePackTile(adapter, event.getPackId(), 100, false);
    }

    /**
     * Whether the screen shows packs of this id; their finished downloads reach onPackDownloaded.
     */
    public boolean isSupportedPack(int packId) {
        // The base answer is false, so no finished download reaches onPackDownloaded unless a
        // subclass overrides this.
        return false;
    }

    public void onPackDownloaded(int packId) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Compares the orientation stored at the last resume or read from the bundle with the
        // current one. On a change the image is recentred in a posted runnable, and the current
        // orientation is kept for the next resume.
        orientationChanged = isLandscape != PSApplication.isLandscape();
        if (photoView != null && orientationChanged) {
            photoView.post(new Runnable() {
                @Override
                public void run() {
                    photoView.centerImage(true);
                    photoView.invalidate();
                }
            });
        }
        isLandscape = PSApplication.isLandscape();
    }

    /**
     * Writes the shared state under the keys onCreate reads; the modified flag comes from the
     * photo view and is written only when a photo view exists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_LANDSCAPE", isLandscape);
        outState.putInt("CURRENT_CATEGORY_ID", currentCategoryId);
        outState.putString("CURRENT_CATEGORY_NAME", currentCategoryName);
        outState.putString("CURRENT_ORIGINAL_CATEGORY", originalCategory);
        outState.putInt("CURRENT_TAB_ID", currentTabId);
        outState.putBoolean("IS_MASK_INVERTED", maskInverted);
        outState.putBoolean("IS_MASK_FIT_THE_IMAGE", maskFitImage);
        outState.putInt("BASE_PROGRESS", baseProgress);
        outState.putInt("ITEM_ID", itemId);
        outState.putBoolean("IS_FLIP_H", flipHorizontal);
        outState.putBoolean("IS_FLIP_V", flipVertical);
        if (photoView != null) {
            outState.putBoolean("IS_PHOTO_MODIFIED", photoView.isModified());
        }
    }

    @Override
    public void onValueChanged(CustomScrollBar customScrollBar) {

    }

    @Override
    public void onPixelsReady(int[] bytes, int width, int height) {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onMessage(String s) {

    }

    /**
     * Only the bar with id 100 is handled here: its value goes to baseProgress, and the int hook
     * onProgressChanged is then called with pendingProgress.
     */
    @Override
    public void onProgressChanged(CustomScrollBar customScrollBar) {
        if (customScrollBar.getId() == 100) {
            baseProgress = customScrollBar.getProgress();
            this.onProgressChanged(pendingProgress);
        }
    }

    /**
     * A modified photo asks for confirmation through confirmExit; otherwise back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (photoView != null && photoView.isModified()) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    protected void onDiscardCancelled() {

    }

    /**
     * Called once the tool's operation is in the history: the progress shown while it was being
     * made closes.
     */
    protected void onOperationSaved() {
        dismissProgressDialog();
    }

    protected void onProgressChanged(int progress) {

    }

    /**
     * Returns the view to its original image and clears the modified flag, so a later back press
     * leaves without the dialog.
     */
    protected void resetPhoto() {
        photoView.resetToOriginal();
        photoView.setModified(false);
        photoView.invalidate();
    }

    /**
     * The flip buttons only toggle the stored flags here; nothing is redrawn.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_button:
                toggleZoom();
                break;
            case R.id.mask_move_fit:
                toggleMaskFit();
                break;
            case R.id.mask_invert:
                toggleMaskInvert();
                break;
            case R.id.scroll_bar_horizontal_flip_button:
                flipHorizontal = !flipHorizontal;
                break;
            case R.id.scroll_bar_vertical_flip_button:
                flipVertical = !flipVertical;
                break;
        }
    }

    protected void toggleZoom() {
        if (isContentLarger()) {
            showCompactView();
        } else {
            showFullView();
        }
    }

    protected void toggleMaskFit() {
        maskFitImage = !maskFitImage;
        updateMoveIcon();
    }

    protected void toggleMaskInvert() {
        maskInverted = !maskInverted;
        updateMaskIcon();
    }

    /**
     * Detaches the background drawable's callback from each view in the tree, depth first, then
     * empties each group. removeAllViews is wrapped because AdapterView subclasses throw
     * UnsupportedOperationException from it; the exception is ignored and the walk goes on.
     */
    protected void recycleViewTree(View v) {
        if (v != null && v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                recycleViewTree(((ViewGroup) v).getChildAt(i));
            }
            try {
                ((ViewGroup) v).removeAllViews();
            } catch (Exception ignore) {
            }
        }
    }

}
