/*
 * Lets the user pick and preview either a photo filter (mode 0) or an effect (mode 1) over the
 * session image, then saves the result as one step in the operation history; mask brush editing
 * comes from EditorBaseMaskActivity. onCreate reads the mode, restores a step being edited or the
 * saved state, and shows a category list, a pack's contents or the most popular list. A pick goes
 * through onItemClick to onAdapterItemSelected and applyFilterPreview, and slider callbacks feed
 * currentValue or settingValues back through getEffectAttrs into the component. Apply runs
 * applyOperation on a worker thread, which adds or replaces the step and finishes; fields such as
 * mode, selectedId, settingValues and the flip flags are shared by all these paths and kept across
 * recreation by getStateToSave.
 */
package com.ixlevia.telmelix.visual;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.base.BillingManager;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.lib.data.Filter;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.stats.StatsReporter;
import com.ixlevia.telmelix.utils.UpdateUtils;
import app.effects.EffectStore;
import filters.FilterCategories;
import ui.CategoryIds;
import com.ixlevia.telmelix.utils.IntArrayPool;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.ProgressAnimator;
import com.ixlevia.telmelix.utils.ScrollBarCallback;
import com.ixlevia.telmelix.utils.MaskRepository;
import com.ixlevia.telmelix.utils.RecyclerViewUtils;
import app.adapter.MiniaturesAdapter;
import com.ixlevia.telmelix.visual.adapter.CategoryAdapter;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.components.ActionCallback;
import com.ixlevia.telmelix.visual.components.AlertDialogHandle;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;
import com.ixlevia.telmelix.visual.components.EditorFilterEffectsComponent;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.prefs2.PreferenceStore;

import dialogs.DialogManager;

import app.billing.BillingManagerFactory;

import models.ContentPackAlert;
import com.ixlevia.telmelix.data.Miniature;
import app.entries.CategoryInfo;

import listeners.SliderListener;

import intro.IntroListener;

/**
 * A filter and effect editor screen that also listens to its bottom-bar scroll bars, the range
 * slider and the fade-in progress of the photo component, so that previews follow every control.
 */
public class EditorFiltersEffectsActivity extends EditorBaseMaskActivity implements
    ScrollBarCallback.Listener, SliderListener, ProgressAnimator.Listener {
  /**
   * The photo view itself, cast in onCreate; every render, buffer reset, cookie read and undo
   * history call goes through it, so it must be set before any preview runs.
   */
  private EditorFilterEffectsComponent effectsComponent;
  /**
   * Toggled by the rotate button; it is only written into the attributes, as bit 4, for non-simple
   * filters that FilterCategories reports as rotatable.
   */
  private boolean rotated;
  /**
   * Written as bit 2 of the flip mask for filters (only those that support flipping) and as bit 1
   * for effects.
   */
  private boolean flipHorizontal;
  /**
   * Only effects use it, as bit 2 of their flip mask; it is saved and restored with the instance
   * state.
   */
  private boolean flipVertical;
  /**
   * True while the filter settings panel is open; back and apply then close the panel instead of
   * leaving the screen.
   */
  private boolean settingsOpen;
  /**
   * True while the most popular intro is on screen; hideMaskHelp reads it to know which of the two
   * intros was closed.
   */
  private boolean mostPopularHelpShown;
  /**
   * Read once in onCreate from the TYPE extra or the saved state, and written back by
   * getStateToSave.
   */
  private int mode = 0; // 0 - filter 1 - effects
  /** The mode icons of the row above the list; a click switches to that mode (see onClick). */
  private final int[] footerMode = {R.id.mode_most_popular, R.id.mode_base, R.id.mode_blend, R.id.mode_mask};
  /**
   * The filter category on screen; -1 means none was chosen, and CategoryIds.FILTER_CID_FAVORITE
   * is the favorites list.
   */
  private int categoryId = -1;
  /**
   * Scroll position of the top-level list, saved before a category or pack is opened and applied
   * once when showFilterList returns to it, then dropped.
   */
  private Parcelable recyclerState;

  /**
   * The item last asked to render; null means nothing can be saved, so onSaveRequested just
   * finishes.
   */
  private Miniature currentFilter;

  private CategoryAdapter categoryAdapter;

  // Filter settings
  private View settingsPanel;
  /**
   * Which entry of settingValues the settings slider edits: 0 level, 1 opacity, 2 contrast, 3
   * brightness, as the select methods set it.
   */
  private int settingsIndex = 0;
  /**
   * Settings of a non-simple filter; getEffectAttrs puts them in attribute slots 0, 2, 3 and 4,
   * and resetFilterSettings restores these defaults.
   */
  private final int[] settingValues = new int[]{0, 50, 0, 0};
  private View lvlButton;
  private View opacityButton;
  private View brightnessButton;
  private View contrastButton;

  /**
   * Set by onSeekStarted and cleared by onSliderStopped; onScrollBarChanged ignores all changes
   * while it is set.
   */
  private boolean sliderDragging = false;
  /**
   * Cookie of a restored step or of the saved state; onReturnFromEditor applies its mask transform
   * once and then clears it.
   */
  private MaskAlgorithmCookie maskCookie;
  /**
   * Id of the picked filter or effect; -1 means no pick, which hides the slider and favorites
   * button.
   */
  private int selectedId = -1;
  /**
   * Strength for simple filters and for effects; a fresh screen starts effects at 50 and filters
   * at 0.
   */
  private int currentValue;
  /**
   * Mirrors settingValues[1], the opacity, whenever the settings slider is pointed at it or moved.
   */
  private int savedLvl;
  /**
   * Brush chosen while editing the mask; ids above 1 draw and 0 or 1 erase, as
   * onAdapterItemSelected sets the brush mode.
   */
  private int brushIndex;
  private int brushSize;
  private boolean brushSoft;
  /**
   * Both flags are set by showCategoryFilters; this one is cleared by back navigation and by an
   * emptied favorites list, the next one by showFilterList and loadFilterList.
   */
  private boolean isPackContentShown;
  private boolean isDisplayingPack;
  /**
   * While set, back only dismisses the intro view; hideMaskHelp clears it.
   */
  private boolean isIntroShowing;
  private final boolean isTablet = PSApplication.isTablet();
  /**
   * Adapter for a category's or pack's items, created once and then only fed new items;
   * baseAdapter holds the top-level effects or most popular list.
   */
  private MiniaturesAdapter packAdapter;
  /**
   * The slider last created by the bottom bar; it becomes null when the bar is built without one,
   * and every user checks for that.
   */
  private ScrollBarContainer scrollBar;
  /** Set while a download started from the effects advice alert keeps the screen open. */
  private boolean alertPending;
  /**
   * Handle of the advice alert from its download callback, cleared again when the alert is
   * dismissed.
   */
  private AlertDialogHandle alertHandle;
  /**
   * Shows the once-a-day pack advice alert that showEffectsAdviceIfNeeded may raise on back.
   */
  private final DialogManager alertManager = new DialogManager(this);

  /**
   * Fills the list with the most popular filters; when FilterCategories returns no id list nothing
   * changes, not even the adapter.
   */
  private void loadFilterList() {
    List<Integer> filtersIds = FilterCategories.getInstance().getPopularFilterIds();
    if (filtersIds != null) {
      isDisplayingPack = false;
      Vector<Miniature> items = new Vector<>();
      // Each popular id becomes a Filter built from the id alone with its other fields left empty,
      // enough for the adapter to show and select it.
      for (int id : filtersIds) {
        items.add(new Filter(id, "", 0));
      }

      // The adapter is created once with the settings item enabled; later calls only swap its
      // items so that flag and its layout stay.
      if (baseAdapter == null) {
        baseAdapter = new MiniaturesAdapter(this, items, 8, minSize, 3);
        baseAdapter.setShowSettingsItem(true);
      } else {
        baseAdapter.setItems(items);
      }
      baseAdapter.setSelectedPosition(selectedId);
      recyclerView.setAdapter(baseAdapter);
      updateEmptyState();
      updateBottomBar(selectedId != -1);
    }
  }

  /**
   * Builds the float array the component renders with, in the layout restoreOperation decodes. A
   * simple filter gives {strength, strength/2 + 25}, so 40 gives {40, 45}. Other filters give
   * {level, flip mask, opacity, contrast, brightness}; with a rotatable, flippable filter,
   * flipHorizontal and rotated both set, the mask is 2|4 = 6. Effects give {strength, flip mask},
   * so both flips at strength 50 give {50, 3}.
   */
  private float[] getEffectAttrs(int effectId) {
    float[] attrs;
    if (mode == 0) {
      if (FilterCategories.isSimpleFilter(effectId)) {
        attrs = new float[2];
        attrs[0] = currentValue;
        // The second value runs from 25 at strength 0 to 75 at strength 100.
        attrs[1] = currentValue / 2f + 25.0f;
      } else {
        int flipMode = 0;
        if (flipHorizontal && FilterCategories.isFlipSupported(effectId)) {
          flipMode |= 2;
        }
        if (rotated && FilterCategories.isRotateSupported(effectId)) {
          flipMode |= 4;
        }
        attrs = new float[5];
        attrs[0] = settingValues[0];
        attrs[1] = flipMode;
        attrs[2] = settingValues[1];
        attrs[3] = settingValues[2];
        attrs[4] = settingValues[3];
      }
    } else {
      int flipMode = 0;
      if (flipVertical) {
        flipMode |= 2;
      }
      if (flipHorizontal) {
        flipMode |= 1;
      }
      attrs = new float[]{currentValue, flipMode};
    }

    return attrs;
  }

  /**
   * Filters only: hides the last two mode views and halves the weight sum to 2 so the two left
   * fill the row; showModeButtons undoes both.
   */
  private void hideModeButtons() {
    if (mode != 0) {
      return;
    }
    // modesLayout is only used here as a LinearLayout; its last two children are the ones shown or
    // hidden.
    final LinearLayout layout = (LinearLayout) modesLayout;
    layout.setWeightSum(2f);
    final View view = layout.getChildAt(layout.getChildCount() - 1);
    final View view1 = layout.getChildAt(layout.getChildCount() - 2);
    view.setVisibility(View.GONE);
    view1.setVisibility(View.GONE);
  }

  /**
   * The change button switches between the compact list and the grid (EditorBaseMaskActivity
   * handles its click); the list starts as a compact row.
   */
  private void initViews() {
    toggleButton.setOnClickListener(this);
    recyclerView = findViewById(R.id.recycler_view);
    RecyclerViewUtils.setLinearLayout(recyclerView);
  }

  /**
   * Only the modes row is switched, through the base class; the bottom bar itself stays on screen.
   */
  private void setBottomBarVisible(boolean visible) {
    setModesVisible(visible);
  }

  /**
   * scrollBar is null while the bottom bar shows no slider; then there is nothing to switch.
   */
  private void setSeekBarEnabled(boolean enabled) {
    if (scrollBar != null) {
      scrollBar.setEnabled(enabled);
    }
  }

  /**
   * The list area shows its note while the list on screen holds no item, as an emptied favorites
   * list.
   */
  private void updateEmptyState() {
    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
    findViewById(R.id.empty_view).setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
  }

  /**
   * An effect's strength is written over the photo; filters show theirs on the slider alone.
   */
  private void updateValueDisplay(int value) {
    TextView valueView = findViewById(R.id.value_view);
    valueView.setText(String.valueOf(value));
    valueView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
  }

  /**
   * A fade still running from the previous pick is stopped before the next one renders.
   */
  private void clearBrushPreview() {
    effectsComponent.clearPreview();
  }

  /**
   * Undoes openSettingsPanel: the list height goes back to full columns on tablets or mini columns
   * in landscape, the modes row and base slider come back, and the bottom bar is rebuilt with its
   * slider in place of the reset bar.
   */
  private void closeSettingsPanel() {
    if (isTablet) {
      setRecyclerViewSize(fullColumns * minSize);
    }
    else if (PSApplication.isLandscape()) {
      setRecyclerViewSize(miniColumns * minSize);
    }
    settingsOpen = false;
    setBottomBarVisible(true);
    settingsPanel.setVisibility(View.GONE);
    setSeekBarEnabled(true);

    updateBottomBar(true);
  }

  /**
   * Type 8 builds filter thumbnails with a settings item and type 9 effect thumbnails without one;
   * the adapter is then reused. A locked pack disables the slider, closes the settings panel and
   * marks the pack in the adapter.
   */
  private void updateFilterAdapter(Vector<Miniature> filters) {
    if (packAdapter == null) {
      int type = (mode == 0 ? 8 : 9);
      packAdapter = new MiniaturesAdapter(this, filters, type, minSize, 1);
      packAdapter.setShowSettingsItem(mode == 0);
    } else {
      packAdapter.setItems(filters);
    }
    PackItem<?> pack = AppCore.getPackManager().getPack(currentPackId);
    if (pack != null && pack.isLocked()) {
      setSeekBarEnabled(false);
      hideSettingsBar();
      packAdapter.setLockedPackId(currentPackId);
    }
  }

  /**
   * Runs as the completion callback of startProcessing, and only when a different item replaced
   * the previous one and a slider exists. Effects go back to 50 and show it, simple filters to 0,
   * and other filters point the slider at opacity with its current value.
   */
  private void restoreSliderValue(boolean isDifferentFilterSelected) {
    if (scrollBar != null && isDifferentFilterSelected) {
      if (mode == 1) {
        currentValue = 50;
        updateValueDisplay(currentValue);
      } else if (FilterCategories.isSimpleFilter(selectedId)) {
        currentValue = 0;
      } else {
        settingsIndex = 1;
        savedLvl = settingValues[1];
        currentValue = savedLvl;
      }
      scrollBar.setValueByIndex(currentValue);
    }
  }

  /**
   * Runs on the worker thread started by applyAndFinish; it pushes the final attributes, wraps the
   * component cookie in a step of type 0 (filter) or 13 (effect), stores it and closes the screen.
   */
  private void applyOperation() {
    // Apply filter
    effectsComponent.setAttrs(getEffectAttrs(selectedId));

    // Save session
    final EditableImage session = PSApplication.getSession();
    MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) effectsComponent.getCookie();
    Operation op = new Operation((mode == 0 ? 0 : 13), cookie);
    Bitmap operationImage = effectsComponent.getResultBitmap();
    // The colour statistics are taken from the session bitmap before setBitmap2 replaces it, so
    // they describe the image as it was before this step.
    cookie.setColorsStat(session.getBitmap());
    session.setBitmap2(operationImage, null);

    // -1 means the screen opened a new step; otherwise the restored step at that position is
    // replaced in place.
    if (operationPosition == -1) {
      AppCore.getOperationsManager().addOperation(op, operationImage);
    } else {
      AppCore.getOperationsManager().replaceOperation(operationPosition, op, operationImage);
    }

    setResult(Activity.RESULT_OK);
    logSaveEvent(op.name());
    progressDialog.dismiss();
    finish();
  }

  /**
   * A null item means clear all favorites, as the popup menu asks; otherwise only that item is
   * unmarked. When the favorites list is on screen it is reloaded, or left for the top-level list
   * once nothing is left in it.
   */
  private void refreshAfterFavoriteChange(Miniature removedItem) {
    if (removedItem != null) {
      removedItem.removeFromFavorite();
    }

    if (mode == 0) {
      if (removedItem == null) {
        FilterCategories.getInstance().removeAllFavorites();
      }

      categoryAdapter.onFavoritesRemoved();
      if (baseAdapter != null) {
        baseAdapter.onFavoritesRemoved();
      }

      boolean isFavoritesEmpty = FilterCategories.getInstance().getFavoriteFilters().isEmpty();

      // Only the favorites category, while its contents are on screen, needs rebuilding; other
      // lists keep their items.
      if (categoryId == CategoryIds.FILTER_CID_FAVORITE && isDisplayingPack) {
        if (isFavoritesEmpty) {
          isDisplayingPack = false;
          showFilterList();
          updateBottomBar(true);
        } else {
          showCategoryFilters(new Vector<Miniature>(FilterCategories.getInstance().getFilters(CategoryIds.FILTER_CID_FAVORITE)));
          updateBottomBarWithPackState(selectedId != -1, true);
        }
      }
    } else {
      if (removedItem == null) {
        EffectStore.getInstance().clearFavorites();
      }

      // For effects the top-level adapter shows favorites too, so its empty note is refreshed
      // unless a pack list covers it.
      if (EffectStore.getInstance().getFavoriteItems().isEmpty()) {
        if (baseAdapter != null) {
          baseAdapter.onFavoritesRemoved();
          if (!isPackContentShown) {
            updateEmptyState();
          }
        }
        if (isPackContentShown && currentPackId == R.id.category_favorite) {
          isPackContentShown = false;
          showFilterList();
        } else {
          updateBottomBar(true);
        }
      } else {
        if (isPackContentShown && currentPackId == R.id.category_favorite) {
          showCategoryFilters(new Vector<Miniature>(EffectStore.getInstance().getFavoriteItems()));
          updateBottomBarWithPackState(true, true);
        }
      }
    }
  }

  /**
   * In brush mode (editMode 2) the id is a brush: ids above 1 draw, 0 and 1 erase, and the mask is
   * redrawn. Otherwise a new pick resets the buffer and filter settings, takes the filter's
   * default opacity, renders with the base saved, and updates the bar, history icons and favorites
   * button.
   */
  private void onAdapterItemSelected(MiniaturesAdapter adapter, int id) {
    if (editMode == 2) {
      brushIndex = id;
      brushSoft = false;
      adapter.setSelectedPosition(id);
      effectsComponent.setBrushMode(id > 1 ? MCBrush.Mode.DRAW : MCBrush.Mode.ERASE);
      effectsComponent.setBrush(brushIndex, brushSize, brushSoft);
      effectsComponent.updateMask();
      effectsComponent.invalidate();

      // Mask opacity is offered only for a custom mask in text mask mode, and only once at least
      // one custom text mask is counted in the preferences.
      setMaskOpacityEnabled(textMaskMode && MaskRepository.isCustomMaskId(id) && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
      return;
    }

    // Tapping the item already picked does nothing, so its settings and slider are kept.
    if (selectedId == id) {
      return;
    }

    clearBrushPreview();
    selectedId = id;
    effectsComponent.setModified(true);

    if (isPackContentShown) {
      // The favorites menu is wanted for filters in the favorites category outside the most
      // popular mode (editMode 3), and for effects in the favorites pack.
      updateBottomBarWithPackState(true, mode == 0 ? categoryId == CategoryIds.FILTER_CID_FAVORITE && editMode != 3 : currentPackId == R.id.category_favorite);
    } else {
      updateBottomBar(true);
    }

    effectsComponent.resetBuffer();
    resetFilterSettings();
    // The filter's default opacity is written before the render below, so its first preview and
    // fade already use it.
    if (mode == 0) {
      Filter picked = FilterCategories.getInstance().getFilter(selectedId);
      if (picked != null) {
        settingValues[1] = picked.getDefaultValue();
      }
    }
    adapter.setSelectedPosition(selectedId);

    if (mode == 0) {
      // Simple filters start from strength 0 on every pick; effects keep the last strength.
      currentValue = 0;
    }

    applyFilterPreview(selectedId, true, false);
    setBottomBarVisible(true);
    refreshEffectHistory();
    showModeButtons();

    boolean isFavorite = false;
    if (mode == 0) {
      Filter filter = FilterCategories.getInstance().getFilter(selectedId);
      if (filter != null) {
        isFavorite = filter.isFavorite();
        settingValues[1] = filter.getDefaultValue();
      }
    } else if (mode == 1) {
      if (EffectStore.getInstance().containsItem(selectedId)) {
        isFavorite = EffectStore.getInstance().getItem(selectedId).isFavorite();
      }
    }
    setFavoriteButtonSelected(isFavorite);

    if (mode == 1) {
      updateValueDisplay(currentValue);
    }
  }

  /**
   * Points the settings slider at brightness, entry 3, and highlights only its button; the other
   * three select methods do the same for their entry.
   */
  private void selectBrightness() {
    settingsIndex = 3;
    scrollBar.setValueByIndex(settingValues[3]);
    lvlButton.setSelected(false);
    opacityButton.setSelected(false);
    brightnessButton.setSelected(true);
    contrastButton.setSelected(false);
  }

  private void selectContrast() {
    settingsIndex = 2;
    scrollBar.setValueByIndex(settingValues[2]);
    lvlButton.setSelected(false);
    opacityButton.setSelected(false);
    brightnessButton.setSelected(false);
    contrastButton.setSelected(true);
  }

  private void selectLvl() {
    settingsIndex = 0;
    scrollBar.setValueByIndex(settingValues[0]);
    lvlButton.setSelected(true);
    opacityButton.setSelected(false);
    brightnessButton.setSelected(false);
    contrastButton.setSelected(false);
  }

  private void selectOpacity() {
    settingsIndex = 1;
    scrollBar.setValueByIndex(settingValues[1]);
    lvlButton.setSelected(false);
    opacityButton.setSelected(true);
    brightnessButton.setSelected(false);
    contrastButton.setSelected(false);
  }

  /**
   * Opens the add-on store on the content type and tabs given; its result comes back to
   * onActivityResult under request code 400.
   */
  private void openContentStore() {
    Intent intent = new Intent(this, AddOnsSwipeyTabsActivity.class);
    intent.putExtra("ARG_CONTENT_TYPE", 1);
    intent.putExtra("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", isDismissOnDownloadEnabled());
    intent.putExtra("tab", 1700);
    intent.putExtra("tab_alternative", 700);
    startActivityForResult(intent, 400);
  }

  /**
   * Loads a stored step back into the screen: ids, brush and undo history, then the attributes in
   * the layout getEffectAttrs writes. A filter array of length 2 holds only the strength; length 5
   * holds all settings and a flip mask, where 6 means flipped and rotated. For effects a mask of 3
   * sets both flips. The redo history is not restored here.
   */
  private void restoreOperation(Operation operation) {
    effectsComponent.setModified(true);
    maskCookie = (MaskAlgorithmCookie) operation.cookie();
    selectedId = maskCookie.getAlgorithmId();
    brushIndex = maskCookie.getMaskId();
    brushSize = maskCookie.getBrushSize();
    brushSoft = maskCookie.isBrushSoft();
    if (operation.type() == 0) {
      float[] attrs = (float[]) maskCookie.getAttrs();
      if (attrs.length == 2) {
        currentValue = (int) attrs[0];
      } else {
        settingValues[0] = (int) attrs[0];
        settingValues[1] = (int) attrs[2];
        settingValues[2] = (int) attrs[3];
        settingValues[3] = (int) attrs[4];
        int mask = (int) attrs[1];
        flipHorizontal = (mask & 2) == 2;
        rotated = (mask & 4) == 4;
      }
    } else {
      float[] attrs = (float[]) maskCookie.getAttrs();
      currentValue = (int) attrs[0];

      int mask = (int) attrs[1];
      flipHorizontal = (mask & 1) == 1;
      flipVertical = (mask & 2) == 2;

      updateValueDisplay(currentValue);
    }
    effectsComponent.setBrush(brushIndex, brushSize, brushSoft);
    effectsComponent.setUndoHistory(maskCookie.getUndoHistory());
    effectsComponent.updateUndoRedoState();
  }

  /**
   * Unmarks the shown item, refreshes the lists and bar, and clears the favorites button state by
   * hand.
   */
  private void removeFromFavorites(Miniature currentEffect) {
    refreshAfterFavoriteChange(currentEffect);
    findViewById(R.id.bottom_bar_favorite_button).setSelected(false);

    Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.item_removed_favorites, Toast.LENGTH_SHORT).show();
  }

  /**
   * Called from onResume; if the stores no longer return the selected id, the selection is dropped
   * everywhere and the bar shows no slider, while filters keep the modes row and effects hide it.
   */
  private void validateCurrentFilter() {
    if (selectedId == -1) {
      return;
    }
    if (mode == 0) {
      currentFilter = FilterCategories.getInstance().getFilter(selectedId);
    } else {
      currentFilter = EffectStore.getInstance().getItem(selectedId);
    }
    if (currentFilter == null) {
      selectedId = -1;
      setBottomBarVisible(mode == 0);
      clearCurrentSelection();
      updateBottomBar(false);
    }
  }

  /**
   * The item that was selected is gone: no list shows it selected any more.
   */
  private void clearCurrentSelection() {
    if (baseAdapter != null) {
      baseAdapter.setSelectedPosition(-1);
    }
    if (packAdapter != null) {
      packAdapter.setSelectedPosition(-1);
    }
  }

  /**
   * A locked pack offers no settings: the settings panel is closed without the slider being
   * switched back on.
   */
  private void hideSettingsBar() {
    // Unlike closeSettingsPanel, the list size, modes row and slider are left as they are.
    settingsOpen = false;
    settingsPanel.setVisibility(View.GONE);
  }

  /**
   * The undo and redo buttons follow the mask history of the filter now shown.
   */
  private void refreshEffectHistory() {
    updateUndoIcon();
    updateRedoIcon();
  }

  /**
   * The bar before any item is chosen: the apply button alone.
   */
  private void setupBottomBar() {
    // Empty layout in place of a slider: nothing is picked yet, so nothing can be tuned.
    bottomBar.removeAllViews();
    bottomBar.addEmptyLayout();
    bottomBar.addApplyButton();
  }

  private void resetFilterSettings() {
    settingValues[0] = 0;
    settingValues[1] = 50;
    settingValues[2] = 0;
    settingValues[3] = 0;
  }

  /**
   * Applied only once a layout manager exists, then dropped so a later return does not jump back
   * again.
   */
  private void restoreRecyclerState() {
    if (recyclerState != null && recyclerView != null) {
      if (recyclerView.getLayoutManager() != null) {
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
        recyclerState = null;
      }
    }
  }

  private void saveRecyclerState() {
    if (recyclerView != null) {
      if (recyclerView.getLayoutManager() != null) {
        recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
      }
    }
  }

  /**
   * The button only exists while the bar holds one, so a missing view is skipped.
   */
  private void setFavoriteButtonSelected(boolean isSelected) {
    ImageView button = findViewById(R.id.bottom_bar_favorite_button);
    if (button != null) {
      button.setSelected(isSelected);
    }
  }

  /**
   * Effects only: on back, offers a suggested pack when the preference is on,
   * UpdateUtils.isDayElapsed accepts the last shown time and the pack manager has one to suggest.
   * The time is stored before the alert shows. Returning true tells onBackPressed the back press
   * is handled.
   */
  private boolean showEffectsAdviceIfNeeded() {
    if (mode == 1) {
      PreferenceStore preferences = PSApplication.getInstance().getPreferences();
      if (preferences.getBoolean("SHOW_EFFECTS_ADVICE_ALERT") && UpdateUtils.isDayElapsed(preferences.getLong("SHOW_EFFECTS_ADVICE_ALERT_TIME"))) {
        final int packId = AppCore.getPackManager().getPackToSuggest(1);
        if (packId != -1) {
          preferences.putLong("SHOW_EFFECTS_ADVICE_ALERT_TIME", System.currentTimeMillis());
          final PackItem<?> pack = AppCore.getPackManager().getPack(packId);
          alertManager.showPackDialog(new ContentPackAlert(pack), R.string.additional_content, true, false, new DialogManager.AlertListener() {
            @Override
            public void onDontShowChanged(boolean isChecked) {
              // The checkbox state is written to the preference as given.
              PSApplication.getInstance().getPreferences().putBoolean("SHOW_EFFECTS_ADVICE_ALERT", isChecked);
            }

            @Override
            public void onDismiss(AlertDialogHandle handle) {
              // The flag is read before it is reset; dismissing without a started download closes
              // the screen, as the back press intended.
              final boolean AlertPending = alertPending;
              alertPending = false;
              alertHandle = null;

              if (!AlertPending) {
                finish();
              }
            }

            @Override
            public void onDownload(AlertDialogHandle handle) {
              // A started download keeps the screen open when the alert later closes.
              alertPending = true;
              alertHandle = handle;
            }
          });
          return true;
        }
      }
    }
    return false;
  }

  private void showModeButtons() {
    if (mode != 0) {
      return;
    }
    final LinearLayout layout = (LinearLayout) modesLayout;
    // Four weights again for the four mode views, matching the footerMode ids.
    layout.setWeightSum(4.0f);
    final View view = layout.getChildAt(layout.getChildCount() - 1);
    final View view1 = layout.getChildAt(layout.getChildCount() - 2);
    view.setVisibility(View.VISIBLE);
    view1.setVisibility(View.VISIBLE);
  }

  /**
   * Shrinks the list to one row, hides the modes row and swaps in the reset bar with the settings
   * slider. selectOpacity must come after showResetBottomBar, since it writes to the new scroll
   * bar that call creates.
   */
  private void openSettingsPanel() {
    setRecyclerViewSize(minSize);
    settingsOpen = true;
    setBottomBarVisible(false);
    settingsPanel.setVisibility(View.VISIBLE);
    setSeekBarEnabled(false);

    showResetBottomBar();
    selectOpacity();
  }

  /**
   * Picking any entry of the menu clears all favorites of the current mode.
   */
  private void showFavoritePopup(View v) {
    final PopupMenu popupMenu = new PopupMenu(this, v);
    final MenuInflater inflater = popupMenu.getMenuInflater();
    inflater.inflate(R.menu.remove_favorites, popupMenu.getMenu());
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        refreshAfterFavoriteChange(null);
        return false;
      }
    });
    popupMenu.show();
  }

  /**
   * Marks the selected item as favorite in its store and refreshes counts. When the favorites list
   * is on screen it is reloaded, and the bar is rebuilt only if it has no menu button yet, as when
   * this is the first favorite.
   */
  private void addToFavorites() {
    boolean needUpdate = false;
    if (mode == 0) {
      FilterCategories.getInstance().addFavorite(selectedId);
      categoryAdapter.onFavoriteAdded();
      needUpdate = categoryId == CategoryIds.FILTER_CID_FAVORITE && isDisplayingPack;
      if (needUpdate) {
        showCategoryFilters(new Vector<Miniature>(FilterCategories.getInstance().getFilters(CategoryIds.FILTER_CID_FAVORITE)));
      }
    } else if (mode == 1) {
      needUpdate = (currentPackId == R.id.category_favorite && isPackContentShown);
      // Effects fetch the item by id with no null check, so this relies on a valid selection.
      EffectStore.getInstance().getItem(selectedId).addToFavorite();
      if (baseAdapter != null) {
        baseAdapter.onFavoriteAdded();
        if (!isPackContentShown) {
          updateEmptyState();
        }
      }
      if (needUpdate) {
        showCategoryFilters(new Vector<Miniature>(EffectStore.getInstance().getFavoriteItems()));
      }
    }
    // An existing menu button means the bar already has the right shape.
    if (needUpdate && findViewById(R.id.bottom_bar_menu) == null) {
      updateBottomBarWithPackState(selectedId != -1, true);
    }
    ((ImageView) findViewById(R.id.bottom_bar_favorite_button)).setSelected(true);
    Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.item_added_favorites, Toast.LENGTH_SHORT).show();
  }

  /**
   * Renders the given id in the current mode. fastPreview processes the filter at once, as slider
   * moves need; otherwise processing starts with the fade, keeps the base when saveBase is set,
   * and resets the slider afterwards if the item changed.
   */
  private void applyFilterPreview(int effectId, boolean saveBase, boolean fastPreview) {
    Miniature effect;
    if (mode == 0) {
      effect = FilterCategories.getInstance().getFilter(effectId);
    } else {
      effect = EffectStore.getInstance().getItem(effectId);
    }

    // Indicates that another item is selected
    final boolean isDifferentChildItemSelected = (currentFilter != null && currentFilter != effect);
    currentFilter = effect;
    // With an unknown id, currentFilter stays null and nothing is rendered. onSaveRequested then
    // finishes without saving.
    if (effect == null) {
      return;
    }
    float[] attrs = getEffectAttrs(effectId);
    if (fastPreview) {
      effectsComponent.processFilter(effectId, attrs);
    } else {
      effectsComponent.startProcessing(effectId, attrs, mode, saveBase, () -> restoreSliderValue(isDifferentChildItemSelected));
    }
  }

  /**
   * Filters only: shows the most popular intro on its mode icon while the preference asks for it;
   * both close paths go through hideMaskHelp.
   */
  private void showMostPopularHelp() {
    if (mode != 0) {
      return;
    }
    mostPopularHelpShown = AppCore.getPreferences().getBoolean("SHOW_MOST_POPULAR_FILTERS_HELP");
    if (mostPopularHelpShown) {
      updateModeIcon(R.id.mode_most_popular);
      introView = MaterialIntroView.show(this,
          findViewById(R.id.mode_most_popular),
          R.string.most_popular_filters,
          new IntroListener() {
        @Override
        public void onTargetClick() {
          hideMaskHelp();
        }

        @Override
        public void onClose() {
          hideMaskHelp();
        }
      });
    }
  }

  /**
   * The progress dialog shows on this thread while applyOperation runs on a single-use worker;
   * shutdown still lets that one task finish.
   */
  private void applyAndFinish() {
    progressDialog.show();
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(this::applyOperation);
    executor.shutdown();
  }

  private void updateBottomBar(boolean isEnabled) {
    updateBottomBarWithPackState(isEnabled, false);
  }

  /**
   * Rebuilds the bar from nothing: a favorites menu when a favorites list is open and not empty, a
   * favorites button when something is picked, rotate or flip buttons the filter supports, a
   * slider when enabled or an empty layout, and the apply button. Effects and simple filters get
   * the base slider with currentValue; other filters get the settings slider on opacity.
   */
  private void updateBottomBarWithPackState(boolean isEnabled, boolean packSelected) {
    bottomBar.removeAllViews();
    boolean isFavorite = false;
    final int operationType;
    boolean hasItemsForDelete = false;
    boolean flip = false;
    boolean rotate = false;
    int settingsBar = 0;
    int distance = 0;
    if (mode == 1) {
      distance = currentValue;
      settingsBar = R.id.scroll_bar_base_operation;
      operationType = 13;
      hasItemsForDelete = !EffectStore.getInstance().getFavoriteItems().isEmpty();
    }
    else {
      hasItemsForDelete = !FilterCategories.getInstance().getFavoriteFilters().isEmpty();
      rotate = FilterCategories.isRotateSupported(selectedId);
      flip = FilterCategories.isFlipSupported(selectedId);
      if (FilterCategories.isSimpleFilter(selectedId)) {
        distance = currentValue;
        operationType = 0;
        settingsBar = R.id.scroll_bar_base_operation;
      }
      else {
        // Besides building the bar this moves the settings slider back to opacity, so a later
        // settings panel opens there.
        settingsIndex = 1;
        savedLvl = settingValues[1];
        distance = savedLvl;
        operationType = 0;
        settingsBar = R.id.filter_settings;
      }
    }

    if (packSelected && hasItemsForDelete) {
      bottomBar.addMenuButton();
    }

    // Add to Favorite button
    if (effectsComponent != null) {
      if (selectedId != -1) {
        Miniature filter = null;
        if (mode == 0) {
          filter = FilterCategories.getInstance().getFilter(selectedId);
        } else if (mode == 1) {
          filter = EffectStore.getInstance().getItem(selectedId);
        }

        if (filter != null) {
          isFavorite = filter.isFavorite();
        } else {
          // An id the stores no longer know is dropped here, so the favorites button shows
          // unselected.
          selectedId = -1;
        }
        bottomBar.addFavoritesButton(selectedId != -1 && isFavorite);
      }
    }
    if (rotate) {
      bottomBar.addIconButton(R.id.menu_rotate_right, R.drawable.ic_rotate_right, R.string.rotate);
    }

    // The flip buttons carry the menu ids that onClick reads.
    if (flip) {
      bottomBar.addIconButton(R.id.menu_flip_horizontal, R.drawable.ic_flip_horizontal, R.string.flip_horizontal);
    }

    if (isEnabled) {
      // Effects in base mode get both flip buttons, next to the slider.
      if (mode == 1 && currentCategoryId == R.id.mode_base) {
        bottomBar.addIconButton(R.id.menu_flip_horizontal, R.drawable.ic_flip_horizontal, R.string.flip_horizontal);
        bottomBar.addIconButton(R.id.menu_flip_vertical, R.drawable.ic_flip_vertical, R.string.flip_vertical);
      }

      scrollBar = bottomBar.addScrollBar(operationType, settingsBar, distance);
    } else {
      scrollBar = null;
      bottomBar.addEmptyLayout();
    }

    bottomBar.addApplyButton();
  }

  /**
   * Settings bar: reset, the settings slider at the value of the selected entry, apply.
   */
  private void showResetBottomBar() {
    bottomBar.removeAllViews();
    bottomBar.addButton(R.id.reset);

    // Settings slider
    scrollBar = bottomBar.addScrollBar(0, R.id.filter_settings, settingValues[settingsIndex]);
    bottomBar.addApplyButton();
  }

  /**
   * Back to the top level: effects show all effects, plus an add-on item for non-premium phones,
   * and filters show the categories; both restore the saved scroll position and rebuild the bar.
   */
  private void showFilterList() {
    setSeekBarEnabled(true);
    if (mode == 1) {
      isDisplayingPack = false;

      if (baseAdapter == null) {
        baseAdapter = new MiniaturesAdapter(this, new Vector<Miniature>(EffectStore.getInstance().getItemList()), 9, minSize);
      }
      baseAdapter.setShowAddOnItem(!AppCore.isPremium() && !isTablet);
      recyclerView.setAdapter(baseAdapter);
      baseAdapter.setSelectedPosition(selectedId);
      restoreRecyclerState();
      updateBottomBarWithPackState(selectedId != -1, false);
      updateEmptyState();
    } else {
      isDisplayingPack = false;
      categoryAdapter.setSelection(categoryId);
      recyclerView.setAdapter(categoryAdapter);
      restoreRecyclerState();
      updateBottomBarWithPackState(selectedId != -1, false);
    }
  }

  /**
   * The base class gets the click first. Category clicks are checked before ids, and the generic
   * thumbnail case comes last; a thumbnail tagged TRUE under custom_tag is the settings item and
   * opens the panel only in editMode 0 or 3. Every click ends as handled.
   */
  @Override
  public boolean onItemClick(RecyclerView.Adapter adapter, View view, int position, long id) {
    if (super.onItemClick(adapter, view, position, id)) {
      return true;
    }

    int resId = (int) id;
    if (adapter instanceof CategoryAdapter) {
      categoryId = view.getId();
      CategoryInfo cat = FilterCategories.getInstance().getCategory(categoryId);
      // A category tied to a pack (pack id not 0) that is not installed starts its download
      // instead of opening.
      if (cat.getPackId() != 0 && !AppCore.getPackManager().getPack(cat.getPackId()).isInstalled()) {
        packDialogManager.startDownload(new PackDownloadRequest(cat.getPackId()));
      }
      else {
        categoryAdapter.setSelection(categoryId);
        saveRecyclerState();
        showCategoryFilters(new Vector<Miniature>(FilterCategories.getInstance().getFilters(categoryId)));
        if (categoryId == CategoryIds.FILTER_CID_FAVORITE) {
          updateBottomBarWithPackState(selectedId != -1, true);
        }
      }
    } else if (resId == R.id.add_on_get_more || resId == R.id.load_image) {
      openContentStore();
    } else if (resId == R.id.addon_install) {
      packDialogManager.startDownload((CustomAddOnElementView) view);
    } else if (resId == R.id.addon_installed) {
      CustomAddOnElementView addOnElement = (CustomAddOnElementView) view;
      // The pack is marked selected and the scroll position kept before its items replace the
      // list.
      AppCore.getPackManager().markSelected(addOnElement.getPack().getPackId());
      saveRecyclerState();
      onAddOnInstalled(addOnElement);
    } else if (resId == R.id.back_button) {
      isPackContentShown = false;
      showFilterList();
    } else if (resId == R.id.more_favorite) {
      if (mode == 1) {
        saveRecyclerState();
        currentPackId = R.id.category_favorite;
        showCategoryFilters(new Vector<Miniature>(EffectStore.getInstance().getFavoriteItems()));
        updateBottomBarWithPackState(selectedId != -1, true);
      } else {
        categoryId = CategoryIds.FILTER_CID_FAVORITE;
        showCategoryFilters(new Vector<Miniature>(FilterCategories.getInstance().getFilters(categoryId)));
        updateBottomBarWithPackState(selectedId != -1, true);
      }
    } else if (adapter instanceof MiniaturesAdapter) {
      if (view.getTag(R.id.custom_tag) == Boolean.TRUE) {
        if (editMode == 0 || editMode == 3) {
          openSettingsPanel();
        }
      } else {
        onAdapterItemSelected((MiniaturesAdapter) adapter, view.getId());
      }
    }
    return true;
  }

  /**
   * Both intros close through here; the flag tells whether the most popular intro or the mask
   * intro ended, and only that one's preference is cleared. Closing the mask intro also returns to
   * base mode.
   */
  @Override
  protected void hideMaskHelp() {
    super.hideMaskHelp();
    if (mostPopularHelpShown) {
      mostPopularHelpShown = false;
      AppCore.getPreferences().putString("SHOW_MOST_POPULAR_FILTERS_HELP", "0");
    } else {
      isIntroShowing = false;
      AppCore.getPreferences().putString("SHOW_MASK_HELP", "0");
      switchMode(0, selectedId);
    }
    updateModeIcon(R.id.mode_base);
  }

  /**
   * Only filter (type 0) and effect (type 13) steps are taken; anything else leaves the screen
   * working as a new step.
   */
  protected boolean restoreOperationByPosition(int position) {
    Operation op = AppCore.getOperationsManager().getOperation(position);
    if (op != null && (op.type() == 0 || op.type() == 13)) {
      operationPosition = position;
      restoreOperation(op);
      return true;
    }
    return false;
  }

  @Override
  public void onRangeChanged(float minValue, float maxValue) {
    // The lower value is shifted down by 50 before it reaches the scroll bar, so 80 sets index 30.
    scrollBar.setValueByIndex((int) minValue - 50);
  }

  @Override
  protected void prepareAdapterForMode(MiniaturesAdapter adapter) {
    // Add-on items are refreshed only for effects and non-premium users.
    if (mode == 1 && !AppCore.isPremium()) {
      adapter.refreshAddOnItems();
    }
  }

  /**
   * Nothing rendered means nothing to save. Items of a premium pack are logged and then checked by
   * the visual view, which runs the apply callback; free items apply at once.
   */
  @Override
  protected void onSaveRequested() {
    if (currentFilter == null) {
      finish();
      return;
    }

    if (AppCore.getPackManager().isPremiumPack(currentFilter.getPackId())) {
      // Analytics
      StatsReporter.logApplyPaidItem(mode == 0 ? 0 : 13, selectedId);

      ActionCallback.Callback callback = () -> applyAndFinish();
      AppCore.getOrCreateVisualView().check(this, currentFilter.getPackId(), currentFilter.getId(), callback);
    } else {
      applyAndFinish();
    }
  }

  @Override
  protected void startBillingManager() {
    billingManager = BillingManagerFactory.createBillingManager(this);
    billingManager.addBillingListener(new BillingManager.BillingListener() {
      @Override
      public void onPurchased(List<String> purchases, boolean restore) {
        // A purchase may arrive after the screen is gone; then nothing is touched.
        if (AppCore.isActivityGone(EditorFiltersEffectsActivity.this)) {
          return;
        }

        if (baseAdapter != null) {
          // Every item of both lists is rebound so lock marks follow the purchase.
          baseAdapter.notifyItemRangeChanged(0, baseAdapter.getItemCount());
        }

        if (packAdapter != null) {
          packAdapter.notifyItemRangeChanged(0, packAdapter.getItemCount());
        }
      }

      @Override
      public void onConnected() {}

      @Override
      public void onPurchaseFailed() {}

      @Override
      public void onPremiumChanged() {}

      @Override
      public void onNetworkError() {}
    });
  }

  @Override
  public void onSliderStopped(float value) {
    // The final value takes the same 50 shift as onRangeChanged before the drag flag is cleared.
    scrollBar.setValueByIndex((int) value - 50);
    sliderDragging = false;
  }

  @Override
  public void onReturnFromEditor() {
    super.onReturnFromEditor();
    // Only a restored step or a current pick needs the preview rebuilt; the base is not saved
    // again.
    if (operationPosition != -1 || selectedId != -1) {
      applyFilterPreview(selectedId, false, false);
      if (brushIndex > 0) {
        brushAdapter.setSelected(brushIndex);
      }

      if (maskCookie != null) {
        // The mask transform of a restored step is applied once and the cookie is dropped so later
        // returns keep the user's changes.
        effectsComponent.restoreMaskTransform(maskCookie.getScale(), maskCookie.getOffsetX(), maskCookie.getOffsetY(), maskCookie.isFlipH(), maskCookie.isFlipV());
        maskCookie = null;
      }
      refreshEffectHistory();
    }
  }

  @Override
  protected void prepareAdapterForEditing(MiniaturesAdapter adapter) {
    if (mode == 1 && !AppCore.isPremium() && !isTablet) {
      adapter.setShowAddOnItem(true);
    }
  }

  /**
   * The mode parameter is the edit mode, not the filter or effect field, which is read as
   * this.mode. Edit mode 3 is handled here: the mask mode ends and the most popular list loads.
   * Back in base mode the list that was open is rebuilt, and brush mode updates the mask opacity
   * switch.
   */
  @Override
  protected void switchMode(int mode, int brushIndex) {
    if (mode == 3) {
      this.editMode = mode;

      exitMode();
      loadFilterList();
      photoView.setMode(getMaskMode());

      updateModeIcon(R.id.mode_most_popular);
      return;
    }

    super.switchMode(mode, brushIndex);
    if (mode == 0) {
      if (this.mode == 0 && categoryId != -1) {
        showCategoryFilters(new Vector<Miniature>(FilterCategories.getInstance().getFilters(categoryId)));
        updateBottomBarWithPackState(selectedId != -1, categoryId == CategoryIds.FILTER_CID_FAVORITE);
      } else if (this.mode == 1 && isDisplayingPack) {
        // An emptied favorites pack cannot be shown, so the top-level list takes its place.
        if (currentPackId == R.id.category_favorite && EffectStore.getInstance().getFavoriteItems().isEmpty()) {
          showFilterList();
        } else {
          if (currentPackId == R.id.category_favorite) {
            showCategoryFilters(new Vector<Miniature>(EffectStore.getInstance().getFavoriteItems()));
          } else {
            showCategoryFilters(new Vector<Miniature>(EffectStore.getInstance().getItemsForPack(currentPackId)));
          }
        }
        updateBottomBarWithPackState(selectedId != -1, (currentPackId == R.id.category_favorite && isPackContentShown));
      } else {
        showFilterList();
      }
    } else if (mode == 2) {
      setMaskOpacityEnabled(textMaskMode && MaskRepository.isCustomMaskId(brushIndex) && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
    }
  }

  @Override
  public void onScrollBarMoved(CustomScrollBar scrollBar) {
    // Effects re-render while the slider moves; filters wait for onScrollBarChanged.
    if (mode != 0) {
      currentValue = scrollBar.getProgress();
      updateValueDisplay(currentValue);
      effectsComponent.setAttrs(getEffectAttrs(selectedId));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK && requestCode == 400) {
      if (data != null && data.getExtras() != null && !data.getExtras().isEmpty()) {
        // A missing pack id reads as 0; the pack is only shown when it is an effect pack that is
        // purchased.
        int packId = data.getExtras().getInt("LAST_DOWNLOADED_PACK_ID", 0);
        if (PackagesStore.isEffectPack(packId) && AppCore.getPackManager().isPurchasedPack(packId)) {
          onPackInstalled(packId);
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    // The order matters: intro first, then the base handling, the settings panel, an open pack
    // list, unsaved changes (dialog 1), the advice alert, and only then the default close.
    if (isIntroShowing) {
      if (introView != null && introView.getVisibility() == View.VISIBLE) {
        introView.dismiss();
      }
    } else if (!handleBack()) {
      if (settingsOpen) {
        closeSettingsPanel();
      } else {
        if (isPackContentShown) {
          // Both mode values return to the top-level list here instead of closing the screen.
          if (mode == 1 || mode == 0) {
            isPackContentShown = false;
            showFilterList();
            return;
          }
        }

        if (effectsComponent.isEdited()) {
          showDialog(1);
        } else if (!showEffectsAdviceIfNeeded()) {
          super.onBackPressed();
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    // In base mode flips only change the preview here; in other edit modes the base class handles
    // them as well.
    boolean flip = v.getId() == R.id.menu_flip_vertical || v.getId() == R.id.menu_flip_horizontal;
    if (flip) {
      if (editMode != 0) {
        super.onClick(v);
      }
    } else {
      super.onClick(v);
    }
    switch (v.getId()) {
      case R.id.menu_rotate_right:
        rotated = !rotated;
        applyFilterPreview(selectedId, false, false);
        break;

      case R.id.menu_flip_horizontal:
        // Flips affect the preview only in base or most popular mode; elsewhere the base class
        // acts alone.
        if (editMode == 3 || editMode == 0) {
          flipHorizontal = !flipHorizontal;
          applyFilterPreview(selectedId, false, false);
        }
        break;

      case R.id.menu_flip_vertical:
        if (editMode == 3 || editMode == 0) {
          flipVertical = !flipVertical;
          applyFilterPreview(selectedId, false, false);
        }
        break;

      case R.id.mode_most_popular:
        switchMode(3, selectedId);
        break;

      case R.id.reset:
        // Defaults are restored and the slider shows the selected entry again before the
        // re-render.
        resetFilterSettings();
        scrollBar.setValueByIndex(settingValues[settingsIndex]);
        applyFilterPreview(selectedId, false, false);
        break;

      case R.id.bottom_bar_apply_button:
        // Apply first leaves brush mode (unless editMode is 4), then closes settings, and only
        // then saves or closes without saving.
        if (brushModeActive && editMode != 4) {
          exitMode();
        } else if (settingsOpen) {
          closeSettingsPanel();
        } else {
          if (effectsComponent.isEdited()) {
            onSaveRequested();
          } else {
            finish();
          }
        }
        break;

      case R.id.filter_lvl:
        selectLvl();
        break;

      case R.id.filter_opacity:
        selectOpacity();
        break;

      case R.id.filter_brightness:
        selectBrightness();
        break;

      case R.id.filter_contrast:
        selectContrast();
        break;

      case R.id.bottom_bar_favorite_button:
        // The favorite state is read from the store, not from the button, and a missing id counts
        // as not favorite.
        boolean isFavorite = false;
        if (mode == 0) {
          isFavorite = FilterCategories.getInstance().hasFilter(selectedId) && FilterCategories.getInstance().getFilter(selectedId).isFavorite();
        } else if (mode == 1) {
          isFavorite = EffectStore.getInstance().containsItem(selectedId) && EffectStore.getInstance().getItem(selectedId).isFavorite();
        }

        if (currentFilter != null) {
          if (isFavorite) {
            removeFromFavorites(currentFilter);
          } else {
            addToFavorites();
          }
        }
        break;

      case R.id.bottom_bar_menu:
        // The popup only opens in base mode outside brush editing.
        if (editMode == 0 && !brushModeActive) {
          showFavoritePopup(v);
        }
        break;

      default:
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.editor_filters_activity);

    // Mask component
    photoView = findViewById(R.id.mainImage);
    photoView.addHistoryListener(this);
    photoView.setOnLoadListener(this);
    effectsComponent = (EditorFilterEffectsComponent) photoView;
    effectsComponent.setAnimationListener(this);
    // toggleButton is looked up before initViews, which sets its click listener.
    toggleButton = findViewById(R.id.change_button);

    initViews();

    // Other views
    panelLayout = findViewById(R.id.page_relative);
    modesLayout = findViewById(R.id.modes_layout);
    bottomBar = findViewById(R.id.configuration_component_layout);
    settingsPanel = findViewById(R.id.filter_settings_panel);
    lvlButton = findViewById(R.id.filter_lvl);
    opacityButton = findViewById(R.id.filter_opacity);
    brightnessButton = findViewById(R.id.filter_brightness);
    contrastButton = findViewById(R.id.filter_contrast);
    View mostPopular = findViewById(R.id.mode_most_popular);

    // Setup widgets
    setupModes(footerMode);
    setupBottomBar();

    // Data intent to show
    boolean selectType = false;
    // A saved state takes priority over the TYPE extra, so a recreated screen keeps its mode.
    if (savedInstanceState == null) {
      mode = getIntent().getIntExtra("TYPE", 0);
    } else {
      mode = savedInstanceState.getInt("TYPE");
    }

    setOperationTitle((mode == 0 ? R.string.filters : R.string.effects));
    if (mode == 0) {
      mostPopular.setVisibility(View.VISIBLE);
      categoryAdapter = new CategoryAdapter(this, minSize);

      setBaseModeIcons(R.drawable.ic_filters_white, R.drawable.ic_filters_pressed);
      updateModeIcon(R.id.mode_base);
      selectType = true;
    } else if (mode == 1) {
      setBaseModeIcons(R.drawable.i_eff_white, R.drawable.i_eff_pressed);
    }

    updateModeIcon(currentCategoryId);

    // An empty saved bundle is handled like a fresh start, but the preset branch below still needs
    // a null bundle.
    if (savedInstanceState == null || savedInstanceState.isEmpty()) {
      setSeekBarEnabled(true);
      // Add operation
      Intent intent = getIntent();
      currentValue = (mode == 1 ? 50 : 0);
      if (mode == 0) {
        brushIndex = 1;
      }
      if (mode == 1) {
        if (!getIntent().hasExtra("OPERATION_POSITION")) {
          StatsReporter.logOpenEditTool(13);
        }
        logOpenEvent(Operation.name(13));
        // SELECTED_PACK_ID names a pack for effects and a category for filters; -1 means none.
        currentPackId = intent.getIntExtra("SELECTED_PACK_ID", -1);
      } else {
        if (!getIntent().hasExtra("OPERATION_POSITION")) {
          StatsReporter.logOpenEditTool(0);
        }
        logOpenEvent(Operation.name(0));
        categoryId = intent.getIntExtra("SELECTED_PACK_ID", -1);
      }

      // A preset edit takes the preset's last step and clears the preset, so it is not applied
      // again; applying adds the step to the history.
      if (savedInstanceState == null && intent.getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
        if (!AppCore.getOperationsManager().isEmpty()) {
          List<Operation> operations = new ArrayList<>(AppCore.getOperationsManager().getOperations());
          restoreOperation(operations.get(operations.size() - 1));
          // Getting the step at operations.size() - 1 relies on the non-empty check above.
          AppCore.getOperationsManager().clear();
        }
      } else {
        restoreOperationByPosition(intent.getIntExtra("OPERATION_POSITION", -1));
      }
      if (selectedId != -1) {
        if (mode == 1) {
          currentPackId = EffectStore.getInstance().getPackIdForItem(selectedId);
          // A restored effect stays picked only if it is free (pack id 0) or its pack is
          // purchased; otherwise the screen starts with no pick.
          boolean packAvailable = (EffectStore.getInstance().containsItem(selectedId) && EffectStore.getInstance().getItem(selectedId).getPackId() == 0) || AppCore.getPackManager().isPurchasedPack(currentPackId);
          selectedId = (packAvailable ? selectedId : -1);

          if (selectedId != -1) {
            effectsComponent.setModified(true);
          }

          if (currentPackId != 0 && AppCore.getPackManager().isPurchasedPack(currentPackId)) {
            onPackInstalled(currentPackId);
            updateBottomBar(true);
          } else {
            showFilterList();
          }
        } else {
          // A filter reopens in its category; one with no category (-1) falls back to the
          // top-level list.
          categoryId = FilterCategories.getInstance().getCategoryIdForFilter(selectedId);
          currentPackId = FilterCategories.getInstance().findPackIdForValue(selectedId);
          if (categoryId == -1) {
            showFilterList();
          } else {
            categoryAdapter.setSelection(categoryId);
            showCategoryFilters(new Vector<Miniature>(FilterCategories.getInstance().getFilters(categoryId)));
            updateBottomBar(true);
          }
        }
      } else {
        // A chosen pack (effects) or category (filters) opens its list.
        if ((mode == 1 ? currentPackId : categoryId) != -1) {
          if (mode == 1) {
            onPackInstalled(currentPackId);
            updateBottomBar(selectedId != -1);
          } else {
            categoryAdapter.setSelection(categoryId);
            showCategoryFilters(new Vector<Miniature>(FilterCategories.getInstance().getFilters(categoryId)));
            updateBottomBar(selectedId != -1);
          }
        } else {
          setBottomBarVisible(selectType);
          showFilterList();
        }
      }

    } else {
      // The saved settings array is copied into the fixed array so settingValues keeps its length
      // of 4.
      final int[] values = savedInstanceState.getIntArray("FILTER_SETTING_VALUES");
      if (values != null) {
        System.arraycopy(values, 0, settingValues, 0, settingValues.length);
      }

      effectsComponent.setModified(photoModified);

      flipVertical = savedInstanceState.getBoolean("IS_FLIP_VERTICAL", false);
      flipHorizontal = savedInstanceState.getBoolean("IS_FLIP_HORIZONTAL", false);
      isDisplayingPack = savedInstanceState.getBoolean("IS_DISPLAYING_PACK");
      isPackContentShown = savedInstanceState.getBoolean("IS_PACK_CONTENT_SHOWING");
      selectedId = savedInstanceState.getInt("ITEM_ID");
      currentPackId = savedInstanceState.getInt("PACK_ID");
      categoryId = savedInstanceState.getInt("FILTER_CATEGORY_ID");
      currentCategoryId = savedInstanceState.getInt("CURRENT_CATEGORY_ID");

      if (mode == 0) {
        currentFilter = FilterCategories.getInstance().getFilter(selectedId);
      } else {
        currentFilter = EffectStore.getInstance().getItem(selectedId);
      }

      // An id that is no longer known is dropped, as validateCurrentFilter does on resume.
      if (currentFilter == null) {
        selectedId = -1;
        setBottomBarVisible(mode == 0);
      }

      // Brush mode passes the brush index and the other edit modes the selection; an edit mode
      // other than 0, 2 or 3 switches nothing.
      if (editMode != 0) {
        if (editMode == 2) {
          switchMode(editMode, brushIndex);
        } else if (editMode == 3) {
          switchMode(editMode, selectedId);
        }
      } else {
        switchMode(editMode, selectedId);
      }

      // getStateToSave stored the redo history in the cookie, so both stacks come back here.
      maskCookie = (MaskAlgorithmCookie) savedInstanceState.getSerializable("MASK_COOKIE");
      if (maskCookie != null) {
        effectsComponent.setUndoHistory(maskCookie.getUndoHistory());
        effectsComponent.setRedoHistory(maskCookie.getRedoHistory());
        effectsComponent.updateUndoRedoState();
      }
    }

    // With no pick the mode row shrinks and the most popular help may show; otherwise the modes
    // row stays visible.
    if (selectedId == -1) {
      hideModeButtons();
      showMostPopularHelp();
    } else {
      setBottomBarVisible(true);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The shared int array pool is cleared with the screen, and the component frees its buffers.
    IntArrayPool.clearPool();
    if (effectsComponent != null) {
      effectsComponent.release();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Selections are checked again on resume, and the top-level list refreshes for tablet or phone
    // layout.
    validateCurrentFilter();
    if (baseAdapter != null) {
      baseAdapter.refresh(isTablet);
    }
  }

  @Override
  public void onScrollBarChanged(CustomScrollBar scrollBar) {
    // Changes during a drag are ignored; the final value arrives through onSliderStopped.
    if (sliderDragging) {
      return;
    }
    if (mode == 0) {
      // Filters tell their sliders apart by id: the base slider sets the strength, the settings
      // slider its selected entry, and the blend slider the opacity; each renders a fast preview.
      if (scrollBar.getId() == R.id.scroll_bar_base_operation) {
        currentValue = scrollBar.getProgress();
        applyFilterPreview(selectedId, false, true);
      } else if (scrollBar.getId() == R.id.filter_settings) {
        if (settingsIndex == 1) {
          savedLvl = scrollBar.getProgress();
        }
        settingValues[settingsIndex] = scrollBar.getProgress();
        applyFilterPreview(selectedId, false, true);
      } else if (scrollBar.getId() == R.id.scroll_bar_blend_operation) {
        // The blend slider writes the opacity and its mirror in one step.
        savedLvl = settingValues[1] = scrollBar.getProgress();
        applyFilterPreview(selectedId, false, true);
      }
    } else if (mode == 1) {
      currentValue = scrollBar.getProgress();
      updateValueDisplay(currentValue);
      effectsComponent.setAttrs(getEffectAttrs(selectedId));
    }
  }

  /**
   * A newly picked filter fades in over the previous picture while its opacity runs up from none
   * to its default; the slider takes no input until the end, and an opacity slider follows it.
   */
  @Override
  public void onProgressStart() {
    setSeekBarEnabled(false);
  }

  @Override
  public void onProgressChanged(float cur, float max) {
    // Simple filters keep their strength slider still during the fade.
    if (scrollBar != null && !FilterCategories.isSimpleFilter(selectedId)) {
      // The same 50 offset as onRangeChanged.
      scrollBar.setValueByIndex((int) cur - 50);
    }
  }

  /**
   * A locked pack's slider stays off, as updateFilterAdapter left it.
   */
  @Override
  public void onProgressEnd(float max) {
    PackItem<?> pack = AppCore.getPackManager().getPack(currentPackId);
    // A missing pack leaves the slider on.
    setSeekBarEnabled(pack == null || !pack.isLocked());
  }

  @Override
  public void onSeekStarted() {
    sliderDragging = true;
  }

  public void onEditorReady() {}

  @Override
  public boolean isPackAvailable(int packId) {
    // Only effect packs count as available on this screen.
    return PackagesStore.isEffectPack(packId);
  }

  @Override
  public void onPackInstalled(int packId) {
    super.onPackInstalled(packId);

    // An effect pack shows its effects; a pack of type 0 shows its filters.
    if (PackagesStore.isEffectPack(packId)) {
      showCategoryFilters(new Vector<Miniature>(EffectStore.getInstance().getItemsForPack(packId)));
    } else if (AppCore.getPackManager().findTypeById(packId) == 0) {
      showCategoryFilters(new Vector<Miniature>(FilterCategories.getInstance().getCategoryFilters(packId)));
    }
  }

  @Override
  public void onAddOnInstalled(CustomAddOnElementView view) {
    // currentPackId is set before the base handling, so a list built from it, whose lock check in
    // updateFilterAdapter reads currentPackId, sees the new pack.
    currentPackId = view.getPack().getPackId();
    super.onAddOnInstalled(view);
  }

  /**
   * Opens a category or pack list: both flags are set, the item adapter gets the items and the
   * selection, and the empty note follows the new adapter.
   */
  public void showCategoryFilters(Vector<Miniature> vector) {
    isPackContentShown = true;
    isDisplayingPack = true;
    updateFilterAdapter(vector);
    packAdapter.setSelectedPosition(selectedId);
    recyclerView.setAdapter(packAdapter);
    updateEmptyState();
  }

  @Override
  protected Bundle getStateToSave() {
    final Bundle outState = new Bundle();
    outState.putInt("TYPE", mode);
    outState.putInt("FILTER_CATEGORY_ID", categoryId);
    outState.putInt("PACK_ID", currentPackId);
    outState.putBoolean("IS_DISPLAYING_PACK", isDisplayingPack);
    outState.putBoolean("IS_PACK_CONTENT_SHOWING", isPackContentShown);
    outState.putIntArray("FILTER_SETTING_VALUES", settingValues);
    outState.putBoolean("IS_FLIP_VERTICAL", flipVertical);
    outState.putBoolean("IS_FLIP_HORIZONTAL", flipHorizontal);

    // The redo history is put into the cookie so that onCreate can restore both history stacks
    // from it.
    MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) effectsComponent.getCookie();
    cookie.setRedoHistory(effectsComponent.getRedoHistory());
    outState.putSerializable("MASK_COOKIE", cookie);

    return outState;
  }

  @Override
  public void onPackDownloaded(int packId) {
    // The top-level list is refreshed for every download, but a pack only opens when it is an
    // effect or filter (type 0) pack that is purchased.
    if (baseAdapter != null) {
      baseAdapter.refresh(isTablet);
    }

    if ((PackagesStore.isEffectPack(packId) || AppCore.getPackManager().findTypeById(packId) == 0) && AppCore.getPackManager().isPurchasedPack(packId)) {
      onPackInstalled(packId);
    }
  }
}
