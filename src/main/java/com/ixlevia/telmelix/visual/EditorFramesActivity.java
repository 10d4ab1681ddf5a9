/*
 * Runs a photo-frame editor: the user picks a frame from a list, previews it over a copy of the
 * current photo, and applying it saves a frame step into the operations history before the screen
 * closes with RESULT_OK. Each pick goes through loadFrame, which chooses one of three render
 * paths: an SVG-style frame drawn through the view's paint, a narrow frame built synchronously, or
 * a PipFrameRenderer that reports back through onPixelsReady. Three flags decide how clicks, the
 * apply button, back and the sliders behave. borderEditMode is set for id 899, whose inner and
 * outer borders take colours, gradients or textures from a TextureSelectorController.
 * colorEditMode lets a re-tapped range-2601 frame have its colour and opacity edited, and
 * favoritesMode is set while a favourites or pack list is shown. onCreate restores state from the
 * saved bundle or from an operation position, then sets the photo bitmap and reselects the frame
 * in a runnable posted to the frame view.
 */
package com.ixlevia.telmelix.visual;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.cloningstamp.visual.components.TextureSelectorController;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.base.BillingManager;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.Frame;
import com.ixlevia.telmelix.data.FrameCookies;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.SvgFrameBuilder;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.DeviceUtils;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.stats.StatsReporter;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.FrameBuilder2;
import app.effects.FrameIdTable;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.LayoutUtils;
import com.ixlevia.telmelix.utils.PipFrameRenderer;
import com.ixlevia.telmelix.utils.FileUtils;
import com.ixlevia.telmelix.utils.UpdateUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.NarrowFrameBuilder;
import com.ixlevia.telmelix.visual.adapter.FrameAdapter;
import app.adapter.MiniaturesAdapter;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.components.EditorFramesView;
import com.ixlevia.telmelix.visual.components.ColorPanel;
import com.ixlevia.telmelix.visual.components.ColorChangeHost;
import com.ixlevia.telmelix.visual.components.TextureSettingsView;
import com.ixlevia.telmelix.visual.components.AlertDialogHandle;
import com.ixlevia.telmelix.visual.components.BorderSettingsView;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.components.ActionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import colors.ColorChangeListener;
import colors.ColorPickListener;
import colors.ColorSelectionListener;
import dialogs.DialogManager;
import ui.geometry.DownloadEvent;
import models.ContentPackAlert;
import com.ixlevia.telmelix.data.Miniature;
import app.prefs2.PreferenceStore;
import app.billing.BillingManagerFactory;

public class EditorFramesActivity extends EditorBaseActivity implements ColorPickListener, TextureSelectorController.Callback, BorderSettingsView.Listener, ColorSelectionListener, TextureSettingsView.Listener,
    ColorPanel.PanelListener, ColorPanel.CustomColorListener, ColorChangeHost.ColorChangeListener {
  /**
   * Preference keys under which the texture selector keeps the inner and outer border texture ids;
   * restoreFrameOperation also writes them so the selector starts on a restored step's textures.
   */
  private static final String FRAME_INNER_TEXTURE_ID = "FRAME_INNER_TEXTURE_ID";
  private static final String FRAME_OUTER_TEXTURE_ID = "FRAME_OUTER_TEXTURE_ID";
  /**
   * Preference keys for the border colours of id 899, written when a step for that frame (or for
   * no frame) is restored.
   */
  private static final String FRAME_OUTER_COLOR = "FRAME_OUTER_COLOR";
  private static final String FRAME_INNER_COLOR = "FRAME_INNER_COLOR";

  /**
   * Instance-state keys recording which border tab was selected, so onCreate's posted runnable can
   * reopen that tab's slider after a restart.
   */
  private static final String OUTER_BG_SELECTED = "OUTER_BG_SELECTED";
  private static final String INNER_BG_SELECTED = "INNER_BG_SELECTED";

  /**
   * FRAME_COOKIE holds the frame view's user-created cookie when the current id is 899; PIP_COOKIE
   * holds the view's PIP cookies for any other id.
   */
  private static final String FRAME_COOKIE = "FRAME_COOKIE";
  private static final String PIP_COOKIE = "PIP_COOKIE";

  private static final String FRAME_PROGRESS = "FRAME_PROGRESS";
  private static final String CURRENT_FRAME_ID = "CURRENT_FRAME_ID";

  private View opacityButton;
  private View colorButton;
  private View framesSettingsPanel;
  /**
   * Only index 0 is ever assigned, so only the first entry of each array is read or written.
   * Values are centred slider progress: the default 50 stands for opacity 100, because
   * onProgressChanged adds 50 back.
   */
  private int sliderIndex = 0;
  private final int[] defaultSliderValues = { 50, -50 };
  private final int[] sliderValues = { 50, -50 };
  /**
   * Set by enterColorEditMode when the current range-2601 frame is tapped again; while set, slider
   * moves change opacity instead of frame progress.
   */
  private boolean colorEditMode;

  private static final String SIMPLE_FRAME_COLOR = "SIMPLE_FRAME_COLOR";
  private static final String SVG_FRAME_COLOR = "SVG_FRAME_COLOR";

  /**
   * Set while id 899 is edited; colour, texture and download callbacks then go to the section
   * controller and the border tabs instead of the frame list.
   */
  private boolean borderEditMode;
  private View outerBorderButton;
  private View innerBorderButton;
  private View cornerRadiusButton;
  private View opacityTabButton;
  private View borderLayout;

  /**
   * Progress for frames that are not SVG-style; it is stored in FrameCookies, in the instance
   * state and in the frame itself through setFrameProgress.
   */
  private int frameProgress;
  /**
   * Both colours are read from preferences in onCreate and drive the swatch highlight in
   * refreshFrameAdapter. The SVG colour also goes into saved steps.
   */
  private int simpleFrameColor;
  private int svgFrameColor;

  /**
   * Also set when a pack's frames are listed, because openPack shows them through
   * showFavoriteList; back then returns to the full frame list.
   */
  private boolean favoritesMode;

  private FrameAdapter frameAdapter;
  private ColorPanel colorPanel;
  private EditorFramesView frameView;
  private NarrowFrameBuilder frameRenderer;
  private SvgFrameBuilder svgFrameBuilder;
  private Frame currentFrame;
  /**
   * Opacity of range-2601 frames in the 0..100 scale; EditorFramesView.toAlpha turns it into a
   * paint alpha, and it is saved with the SVG colour.
   */
  private int svgOpacity = 100;
  /**
   * Set once by saveFrameAsync so a second apply cannot start another save while the first is
   * running.
   */
  private boolean saveInProgress;
  private TextureSelectorController sectionController;
  /**
   * One-shot flag: the next renderSvgFrame builds the frame bitmap on a background thread and
   * clears the flag; without it, renderSvgFrame only redraws.
   */
  private boolean pendingSvgRender;
  /**
   * Set when a different frame is chosen or a restored frame is shown; the first render that fills
   * the frame bitmap clears it and calls notifyFrameReady once.
   */
  private boolean awaitingFirstDraw;
  /**
   * -1 means no frame is selected.
   */
  private int currentId = -1;
  private MiniaturesAdapter mainAdapter;
  private MiniaturesAdapter favoriteAdapter;
  private PipFrameRenderer frameTask;
  private ScrollBarContainer scrollBar;
  /** Set while a download started from the frames advice alert keeps the screen open. */
  private boolean packDialogActive;
  private AlertDialogHandle packDialog;
  private final DialogManager dialogHelper = new DialogManager(this);
  private final boolean compactMode = PSApplication.isCompactMode();

  /**
   * Runs on the thread that renderSvgFrame starts, so it redraws with postInvalidate rather than
   * invalidate.
   */
  private void renderFrameBitmap(int frameId, int frameColor) {
    // The builder takes a paint alpha: the frame is built opaque, and the view's SVG paint gives it its opacity.
    svgFrameBuilder.renderFrame(frameId, frameView.getFrameBitmapEmpty(), null, null, frameColor, EditorFramesView.toAlpha(100));
    // Only the first render after a new frame was chosen tells the view that the frame is ready;
    // later colour changes skip this.
    if (awaitingFirstDraw) {
      awaitingFirstDraw = false;
      frameView.notifyFrameReady();
    }
    frameView.postInvalidate();
  }

  /**
   * Runs on the single-thread executor started by saveFrameAsync. The step must be saved before
   * finish(), because the overridden finish releases the frame view's resources.
   */
  private void finishEditing() {
    saveFrameOperation();
    saveLastUsedTime();
    currentFrame.markUsed();

    // For these frames the first frame colour becomes the remembered swatch colour, both in the
    // adapter and in preferences.
    if (FrameIdTable.isRFrameId(currentFrame.getId())) {
      frameAdapter.setCurrentColor(currentFrame.getColors()[0]);
      AppCore.getPreferences().putInt(SIMPLE_FRAME_COLOR, currentFrame.getColors()[0]);
    }

    progressDialog.dismiss();
    setResult(RESULT_OK);
    finish();
  }

  /**
   * The apply button closes the innermost open state first. In border mode it handles, in order,
   * the photo colour picker, the gradient editor, an open palette or texture list (committing or
   * resetting the border), and finally border mode itself. Otherwise it handles the colour panel,
   * the photo picker, colour edit mode, and then saves if the frame view is modified or simply
   * closes.
   */
  private void onApplyClicked() {
    if (borderEditMode) {
      // Keeping a picked colour adds it to the recent colours before the picker closes;
      // setEditMode(true) tells the frame view to keep it.
      if (frameView.isColorPickerActive()) {
        sectionController.addRecentColor(frameView.getColor());
        sectionController.closeColorPicker();
        setEditMode(true);
      } else {
        // borderLayout is GONE only while a border's slider and palette replace the tabs; with a
        // tab selected, apply finishes that border's edit rather than border mode.
        if (borderLayout.getVisibility() == View.GONE && (outerBorderButton.isSelected() || innerBorderButton.isSelected())) {
          if (sectionController.isGradientEditorShown()) {
            frameView.applyGradient();
            sectionController.applyGradient();
            sectionController.closeColorPicker();
            if (outerBorderButton.isSelected()) {
              setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50, false, false, true);
            } else {
              setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50, true, false, true);
            }
          } else {
            sectionController.hideColorPalette();
            sectionController.hidePanel();
            showCompactView();
            recyclerView.setAdapter(mainAdapter);
            borderLayout.setVisibility(View.VISIBLE);
            if (innerBorderButton.isSelected()) {
              // A border that was never changed is reset instead of applied, so opening and
              // closing the palette leaves no change behind.
              if (frameView.isInnerBorderChanged()) {
                frameView.applyInnerBorder();
              } else {
                frameView.resetInnerBorder();
              }
            }
            if (outerBorderButton.isSelected()) {
              if (frameView.isOuterBorderChanged()) {
                frameView.applyOuterBorder();
              } else {
                frameView.resetOuterBorder();
              }
            }
            if (outerBorderButton.isSelected()) {
              setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50, false, false, false);
            } else {
              setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50, true, false, false);
            }
          }
        } else {
          // Leaving border mode brings back the frame list and the change button;
          // setEditPanelVisible(false) also clears the tab selection.
          showCompactView();
          recyclerView.setAdapter(mainAdapter);
          borderEditMode = false;
          setEditPanelVisible(false);
          setChangeButtonVisible(true);
        }
      }

      // Every border-mode branch marks the view modified, so back later asks before discarding and
      // apply saves.
      frameView.setModified(true);
    } else {
      if (colorPanel.isPanelVisible()) {
        // Outside colour edit mode the panel only picks the swatch colour, so closing it refreshes
        // the swatches and stores simpleFrameColor.
        if (!colorEditMode) {
          hideColorPanel();
          refreshFrameAdapter();
          PSApplication.getInstance().getPreferences().putString(SIMPLE_FRAME_COLOR, String.valueOf(simpleFrameColor));
        } else if (FrameIdTable.isRange2601(currentId)) {
          // For SVG frames an open custom picker is applied and closed first, returning to the
          // palette; a second apply goes back to the opacity slider.
          if (colorPanel.isCustomPickerShown()) {
            colorPanel.applyCustomColor();
            colorPanel.closeCustomPicker();
            showColorPanel();
          } else {
            framesSettingsPanel.setVisibility(View.VISIBLE);
            hideColorPanel();
            showOpacityPanel();
          }
          PSApplication.getInstance().getPreferences().putString(SVG_FRAME_COLOR, String.valueOf(svgFrameColor));
        }
      } else if (frameView.isColorPickerActive()) {
        colorPanel.addRecentColor(frameView.getColor());
        colorPanel.closeCustomPicker();
        setEditMode(true);
      } else if (colorEditMode) {
        exitColorEditMode();
      } else if (frameView.isModified()) {
        applyChanges();
      } else {
        finish();
      }
    }
  }

  /**
   * Keeps the favourites tile and list in step with the favourites set. When it becomes empty, the
   * tile is hidden and an open favourites list falls back to the full list. Otherwise an open
   * favourites list is refilled, with its menu button.
   */
  private void refreshFavorites() {
    if (FrameIdTable.getInstance().getFavoriteFrames().isEmpty()) {
      if (mainAdapter != null) {
        mainAdapter.hideFavoritesItem();
        // The main adapter is refreshed only when it is the one shown; in favourites mode the
        // other adapter is on screen.
        if (!favoritesMode) {
          mainAdapter.notifyDataSetChanged();
        }
      }

      if (favoritesMode && currentPackId == R.id.category_favorite) {
        favoritesMode = false;
        showFrameList();
      } else {
        refreshBottomBar(false);
      }
    } else {
      if (favoritesMode && currentPackId == R.id.category_favorite) {
        showFavoriteList(FrameIdTable.getInstance().getFavoriteFrames());
        buildBottomBar(false, true);
      }
    }
  }

  /**
   * Sliders are centred, so a view progress of 70 is shown as 20.
   */
  private void applyCornerRadius() {
    applySliderValue(R.id.sfe_corner_radius, frameView.getInnerCornerRadiusProgress() - 50);
  }

  /**
   * Switches from the tabs to the inner border's editor: the selector is pointed at the inner
   * texture key and id, and the category matching that id is opened. Id -1 means a plain colour,
   * so the palette opens on the current inner colour, and that colour is set again as a non-touch
   * change.
   */
  private void applyInnerBorder() {
    borderLayout.setVisibility(View.GONE);
    boolean showTextureCategory = false;
    int innerTextureId = frameView.getInnerTextureId();
    sectionController.setPreferenceKey(FRAME_INNER_TEXTURE_ID);
    sectionController.setTextureId(innerTextureId);
    sectionController.refresh();
    if (innerTextureId == -1) {
      sectionController.setRowCount(maxSpanCount);
      sectionController.setColor(frameView.getInnerColor());
      sectionController.showColorPalette();
      sectionController.selectColorCategory();
      frameView.setInnerColor(frameView.getInnerColor(), false);
    } else if (TextureRepository.isUserRange(innerTextureId) || TextureRepository.isRemoteId(innerTextureId) || TextureRepository.isCustomId(innerTextureId)) {
      sectionController.selectUserCategory();
      showTextureCategory = true;
    } else {
      if (GradientManager.isGradientId(innerTextureId)) {
        sectionController.selectGradientCategory();
      } else {
        sectionController.selectTextureCategory();
      }
    }

    // true marks the inner border, which adds the cross button; the colour buttons are shown only
    // when the border is a plain colour.
    setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50,
            true, showTextureCategory, innerTextureId == -1);
  }

  private void applyOpacity() {
    applySliderValue(R.id.sfe_opacity, frameView.getOpacityProgress() - 50);
  }

  /**
   * Mirror of applyInnerBorder for the outer border, except that its slider bar has no cross
   * button.
   */
  private void applyOuterBorder() {
    borderLayout.setVisibility(View.GONE);
    boolean showTextureCategory = false;
    int outerTextureId = frameView.getOuterTextureId();
    sectionController.setPreferenceKey(FRAME_OUTER_TEXTURE_ID);
    sectionController.setTextureId(outerTextureId);
    sectionController.refresh();
    if (outerTextureId == -1) {
      sectionController.setRowCount(maxSpanCount);
      sectionController.setColor(frameView.getOuterColor());
      sectionController.showColorPalette();
      sectionController.selectColorCategory();
      frameView.setOuterColor(frameView.getOuterColor(), false);
    } else if (TextureRepository.isUserRange(outerTextureId) || TextureRepository.isRemoteId(outerTextureId) || TextureRepository.isCustomId(outerTextureId)) {
      sectionController.selectUserCategory();
      showTextureCategory = true;
    } else {
      if (GradientManager.isGradientId(outerTextureId)) {
        sectionController.selectGradientCategory();
      } else {
        sectionController.selectTextureCategory();
      }
    }

    setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50,
            false, showTextureCategory, outerTextureId == -1);
  }

  /**
   * Exactly one tab is selected, or none for -1; many handlers decide inner or outer from these
   * selection states.
   */
  private void selectBorderTab(int tabId) {
    outerBorderButton.setSelected(tabId == R.id.sfe_border_outer);
    innerBorderButton.setSelected(tabId == R.id.sfe_border_inner);
    cornerRadiusButton.setSelected(tabId == R.id.sfe_corner_radius);
    opacityTabButton.setSelected(tabId == R.id.sfe_opacity);
  }

  /**
   * Makes id the current frame. Id 899 enters border mode with the border tabs. Ids 900 and range
   * 903 get the stored progress, 900 also the first swatch colour, and they show a slider-only
   * bar. Any other frame gets a bar with the favourites button set to its state.
   */
  private void selectFrame(MiniaturesAdapter adapter, int id) {
    boolean isSameFrame = currentId == id;
    currentId = id;

    if (id == 899) {
      // The photo is copied again only when switching to this frame from another; reselecting it
      // keeps the view's current bitmap.
      if (!isSameFrame)
        frameView.setBitmap(BitmapUtils2.copyBitmap(PSApplication.getCurrentPhoto().getBitmap()));
      prepareSvgMode();
      currentFrame = FrameIdTable.getInstance().getItem(currentId);
      borderEditMode = true;
      setPanelSize(itemWidth);
      setEditPanelVisible(true);
      setChangeButtonVisible(false);
      frameView.applyDrawUserCustomFrame(true, isSameFrame);
      frameView.setModified(true);
      frameView.initCustomFrame();
      refreshBottomBar(false);
    } else {
      frameView.setDrawUserCustomFrame(false);
      boolean isCustomNoFrame = id == 900;
      boolean isCustomNoBorder = FrameIdTable.isRange903(id);

      if (isCustomNoFrame || isCustomNoBorder) {
        Frame frame = FrameIdTable.getInstance().getItem(currentId);
        if (isCustomNoFrame) {
          frameAdapter.setSelectedPosition(0);
          frame.setColors(new int[]{frameAdapter.getColorAt(0)});
        }
        setFrameProgress(frameProgress, frame);
      }

      loadFrame(currentId);

      if (isCustomNoFrame || isCustomNoBorder) {
        refreshBottomBar(true);
      } else {
        // buildBottomBar adds the favourites button only for a modified view, so the view is
        // marked modified before building; the next line needs that button to exist.
        if (findViewById(R.id.bottom_bar_favorite_button) == null) {
          frameView.setModified(true);
          buildBottomBar(false, currentPackId == R.id.category_favorite);
        }
        boolean isFavorite = currentFrame != null && currentFrame.isFavorite();
        findViewById(R.id.bottom_bar_favorite_button).setSelected(isFavorite);
      }
    }
    // adapter is null when onCreate reselects a restored frame; then no list selection is changed.
    if (adapter != null) {
      adapter.setSelectedPosition(id);
    }
  }

  /**
   * Replaces the list with the colour panel: the bar gets picker, colour and apply buttons, the
   * picker starts on the SVG or simple colour depending on the frame, and the panel grows to
   * maxSpanCount item heights.
   */
  private void showColorPanel() {
    bottomBar.removeAllViews();
    bottomBar.addColorPickerButton();
    bottomBar.addColorButton();
    bottomBar.addApplyButton();
    bottomBar.applyLayout();
    opacityButton.setSelected(false);
    colorButton.setSelected(true);
    recyclerView.setVisibility(View.GONE);
    setSelectedColorPicker(FrameIdTable.isRange2601(currentId) ? svgFrameColor : simpleFrameColor);
    framesSettingsPanel.setVisibility(View.GONE);
    setPanelSize(itemWidth * maxSpanCount);
  }

  /**
   * Sets the opacity slider to its stored centred value, e.g. 30 for opacity 80, and marks the
   * opacity tab selected.
   */
  private void showOpacityPanel() {
    sliderIndex = 0;
    showOpacityBar();
    scrollBar.setValueByIndex(sliderValues[sliderIndex]);
    opacityButton.setSelected(true);
    colorButton.setSelected(false);
  }

  /**
   * Request code 200 comes back to onActivityResult, which checks the current frame still exists
   * and may open a downloaded pack.
   */
  private void openContentStore() {
    Intent intent = new Intent(this, AddOnsSwipeyTabsActivity.class);
    intent.putExtra("ARG_CONTENT_TYPE", 3);
    intent.putExtra("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", isDismissOnDownloadEnabled());
    intent.putExtra("tab", 1700);
    intent.putExtra("tab_alternative", 700);
    startActivityForResult(intent, 200);
  }

  /**
   * Type 1 steps carry FrameCookies and type 14 steps carry PIPEffectCookies, the same types
   * saveFrameOperation creates; other types are ignored.
   */
  private void restoreOperation(Operation operation) {
    if (operation.type() == 1) {
      restoreFrameOperation(operation);
    } else if (operation.type() == 14) {
      restorePipOperation(operation);
    }
  }

  private void restoreOperationAt(int position) {
    Operation operation = AppCore.getOperationsManager().getOperation(position);

    // When no operation is found, operationPosition keeps its value and nothing is restored, so a
    // save appends a new step.
    if (operation == null) {
      return;
    }

    operationPosition = position;
    restoreOperation(operation);
  }

  private void restoreFrameOperation(Operation operation) {
    FrameCookies frameCookies = (FrameCookies) operation.cookie();

    currentId = frameCookies.getId();
    // For no frame or id 899 the border settings are restored. Textures no longer available fall
    // back to -1, a plain colour. Ids and colours are written to preferences for the texture
    // selector, and the cookies go to the frame view.
    if ((currentId == -1) || FrameIdTable.isFrame899(currentId)) {
      int outerTextureId = frameCookies.getOuterTextureId();
      outerTextureId = !TextureRepository.isAvailable(outerTextureId) ? -1 : outerTextureId;
      int innerTextureId = frameCookies.getInnerTextureId();
      innerTextureId = !TextureRepository.isAvailable(innerTextureId) ? -1 : innerTextureId;
      PSApplication.getInstance().getPreferences().putInt(FRAME_OUTER_TEXTURE_ID, outerTextureId);
      PSApplication.getInstance().getPreferences().putInt(FRAME_INNER_TEXTURE_ID, innerTextureId);
      PSApplication.getInstance().getPreferences().putInt(FRAME_OUTER_COLOR, frameCookies.getOuterColor());
      PSApplication.getInstance().getPreferences().putInt(FRAME_INNER_COLOR, frameCookies.getInnerColor());
      frameView.setCookies(frameCookies);
    } else {
      frameProgress = frameCookies.getProgress();
      if (!FrameIdTable.getInstance().isStandardFrame(currentId)) {
        currentPackId = FrameIdTable.getInstance().getPackIdForItem(currentId);

        // A restored frame from a non-system pack that is not purchased is dropped, leaving no
        // frame selected.
        if (PackagesStore.isNonSystemPack(currentPackId) && !AppCore.getPackManager().isPurchasedPack(currentPackId)) {
          currentId = -1;
        }
      }
    }

    currentFrame = FrameIdTable.getInstance().getItem(currentId);
  }

  private void restorePipOperation(Operation operation) {
    PIPEffectCookies pipCookies = (PIPEffectCookies) operation.cookie();

    currentId = pipCookies.getId();
    if (currentId != -1) {
      currentPackId = FrameIdTable.getInstance().getPackIdForItem(currentId);

      // Unlike frame steps, any unpurchased pack drops a PIP frame here, without the system-pack
      // check.
      if (!AppCore.getPackManager().isPurchasedPack(currentPackId)) {
        currentId = -1;
      }
    }

    currentFrame = FrameIdTable.getInstance().getItem(currentId);
  }

  private void removeFromFavorites(Miniature favoriteItem) {
    favoriteItem.removeFromFavorite();
    refreshFavorites();
    findViewById(R.id.bottom_bar_favorite_button).setSelected(false);
    Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.item_removed_favorites, Toast.LENGTH_SHORT).show();
  }

  /**
   * After the content store returns, the frame table may no longer hold the current frame; the
   * selection, the drawn frame and the modified flag are then cleared.
   */
  private void checkFrameAfterResult() {
    if (currentId != -1 && frameView.isModified() && FrameIdTable.getInstance().getItem(currentId) == null) {
      if (FrameIdTable.getInstance().getFavoriteFrames().isEmpty()) {
        mainAdapter.hideFavoritesItem();
      }
      currentId = -1;
      frameView.clearFrame();
      frameView.releaseResources();
      frameView.setModified(false);
      refreshBottomBar(false);
    }
  }

  private void resetTextureSelection() {
    sectionController.reloadPacks();
  }

  /**
   * The key joins a prefix and the frame id, e.g. frame 42 is stored under "LAST_USED:42".
   */
  private void saveLastUsedTime() {
    long usedTime = currentFrame.getLastUsedTime();
    PSApplication.getInstance().getPreferences().putString("LAST_USED:" + currentFrame.getId(), String.valueOf(usedTime));
  }

  /**
   * Keeps the field, which is saved with steps and instance state, in step with the frame that
   * renders with it.
   */
  private void setFrameProgress(int frameProgress, Frame frame) {
    this.frameProgress = frameProgress;
    frame.setProgress(frameProgress);
  }

  /**
   * The frame list and the border tabs are shown one at a time; hiding the tabs also clears the
   * tab selection and rebuilds the bar.
   */
  private void setEditPanelVisible(boolean visible) {
    recyclerView.setVisibility(visible ? View.GONE : View.VISIBLE);
    borderLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (!visible) {
      selectBorderTab(-1);
      refreshBottomBar(false);
    }
  }

  /**
   * Highlights the swatch of the colour that matches the current frame's kind.
   */
  public void refreshFrameAdapter() {
    frameAdapter.setCurrentColor(FrameIdTable.isRange2601(currentId) ? svgFrameColor : simpleFrameColor);
    frameAdapter.notifyDataSetChanged();
  }


  @Override
  public void onTextureSelectionCancelled() {
    if (outerBorderButton.isSelected()) {
      setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50, false, false, false);
    } else {
      setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50, true, false, false);
    }
  }

  @Override
  public void onPanelOpened() {

  }

  @Override
  public void onTextureReset(int i) {
    if (outerBorderButton.isSelected()) {
      frameView.resetOuterBorder();
    } else if (innerBorderButton.isSelected()) {
      frameView.resetInnerBorder();
    }
  }

  @Override
  public void onBackgroundChanged(boolean isWhite) {
  }

  @Override
  public void onTexturesUpdated() {
    // Rebuilding the bar lets the menu button appear or disappear with the texture list.
    if (borderEditMode) {
      applyCurrentBorderSize();
    }
  }

  @Override
  public void onListHidden() {
    recyclerView.setVisibility(View.GONE);

  }

  @Override
  public void onBorderColorChanged(int i, boolean fromTouch) {
    if (outerBorderButton.isSelected()) {
      frameView.setOuterColor(i, fromTouch);
    } else if (innerBorderButton.isSelected()) {
      frameView.setInnerColor(i, fromTouch);
    }
  }

  @Override
  public void onBrowseGallery() {
    // Request code 103 returns to onActivityResult, which turns the picked image into a user
    // texture.
    FileUtils.openPicker(this, 103, false);
  }

  @Override
  public void onColorChanged(int i) {
    if (!borderEditMode && FrameIdTable.isRange2601(currentId)) {
      FrameIdTable.getInstance().getItem(currentId).setColors(new int[]{i});
      loadFrame(currentId);
      if (frameView.hasCache()) {
        frameView.clearCache();
      }
      frameView.setDrawSvgFrame(true);
      renderSvgFrame(currentId, i);
    }
  }

  @Override
  public void onContentRefreshed() {

  }

  @Override
  public void onTextureSelected(int textureId) {
    if (outerBorderButton.isSelected()) {
      frameView.setOuterBorderTexture(textureId);
    } else if (innerBorderButton.isSelected()) {
      frameView.setInnerBorderTexture(textureId);
    }
  }

  @Override
  public void onCustomColorRequested(int color, int opacity) {
    // The activity listens for custom colours only until onCustomColorClosed clears the listener.
    colorPanel.setCustomColorListener(this);
    colorPanel.openCustomPickerAt(color, opacity);
  }

  @Override
  public void onResult(String resultString) {
  }

  @Override
  public void onPaletteShown() {
    // Only when a border's slider view is showing does the bar get the colour picker and colour
    // buttons.
    if (borderLayout.getVisibility() == View.GONE && (outerBorderButton.isSelected() || innerBorderButton.isSelected())) {
      if (outerBorderButton.isSelected()) {
        setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50, false, false, true);
      } else {
        setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50, true, false, true);
      }
    }
  }

  @Override
  public void onCustomColorClosed(boolean applyButtonVisibility) {
    colorPanel.setCustomColorListener(null);
  }

  @Override
  public void onColorSelected(int i) {
    if (!borderEditMode) {
      if (FrameIdTable.isRange2601(currentId)) {
        svgFrameColor = i;
        FrameIdTable.getInstance().getItem(currentId).setColors(new int[]{i});
        loadFrame(currentId);
        if (frameView.hasCache()) {
          frameView.clearCache();
        }
        frameView.setDrawSvgFrame(true);
        renderSvgFrame(currentId, i);
      }
    } else {
      sectionController.onColorSelected(i);
    }
  }

  /**
   * Sizes are committed only when scrolling ends, and only for frames for which isCustomFrame is
   * true; onProgressChanged previews the changes.
   */
  @Override
  public void onStopTracking(CustomScrollBar scrollBar) {
    if (FrameIdTable.isFrame899(currentId)) {
      if (scrollBar.getId() == R.id.sfe_border_outer) {
        frameView.commitOuterSize(scrollBar.getProgress() + 50);
      } else if (scrollBar.getId() == R.id.sfe_border_inner) {
        frameView.commitInnerSize(scrollBar.getProgress() + 50);
      } else if (scrollBar.getId() == R.id.sfe_corner_radius) {
        frameView.commitCornerRadius();
      } else if (scrollBar.getId() == R.id.sfe_opacity) {
        frameView.commitOpacity();
      }
    }
  }

  @Override
  public void finish() {
    frameView.releaseResources();
    super.finish();
  }

  @Override
  public void onColorPickerClosed(boolean applyColor) {
    frameView.setColorPickerListener(null);
  }

  /**
   * The photo's colour picker reports as the colour panel does: each sampled colour (a swatch's, which
   * the frame's step keeps; a border takes it in the frame view), then its closing with whether the
   * colour is taken.
   */
  @Override
  public void onColorPicked(int color) {
    // In border mode the frame view itself applies picked colours to the selected border.
    if (!borderEditMode) {
      onColorSelected(color);
    }
  }

  @Override
  public void onPickerClosed(boolean applyColor) {
    onColorPickerClosed(applyColor);
  }

  /**
   * Receives pixels either synchronously from renderNonSvgFrame or later from a PipFrameRenderer.
   * The isFinishing check drops results that arrive after the activity has begun closing. The
   * width and height arguments are not used; the copy uses the frame bitmap's own size, so data
   * must hold at least its width * height ints.
   */
  @Override
  public void onPixelsReady(int[] data, int width, int height) {
    if (!isFinishing()) {
      if (data != null) {
        Bitmap frameBitmap = frameView.getFrameBitmap();
        frameBitmap.setPixels(data, 0, frameBitmap.getWidth(), 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
        if (awaitingFirstDraw) {
          awaitingFirstDraw = false;
          frameView.notifyFrameReady();
        }
      }
      // The view is redrawn and marked modified even when no pixels arrived.
      frameView.postInvalidate();
      frameView.setModified(true);
    }
  }

  @Override
  public void onColorPickerStarted() {
    frameView.prepareBorderColorPicking();
    if (outerBorderButton.isSelected()) {
      frameView.pickOuterColor();
    } else if (innerBorderButton.isSelected()) {
      frameView.pickInnerColor();
    }
  }

  @Override
  public void onPanelClosed() {
  }

  @Override
  public void onColorsClosed() {
    if (outerBorderButton.isSelected()) {
      setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50, false, false, false);
    } else {
      setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50, true, false, false);
    }
  }

  @Override
  public void onColorCategorySelected() {
    if (outerBorderButton.isSelected()) {
      setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50, false, false, true);
    } else {
      setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50, true, false, true);
    }
   }

  @Override
  public void onTextureApplied() {
    if (outerBorderButton.isSelected()) {
      frameView.applyOuterBorder();
    } else if (innerBorderButton.isSelected()) {
      frameView.applyInnerBorder();
    }
    sectionController.hideColorPalette();
    sectionController.hidePanel();
    borderLayout.setVisibility(View.VISIBLE);
    if (outerBorderButton.isSelected()) {
      setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50, false, false, false);
    } else {
      setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50, true, false, false);
    }
  }

  @Override
  public void onActionStarted() {
  }

  @Override
  public void onColorPanelClosed() {
    if (colorEditMode && colorPanel.isPanelVisible()) {
      if (FrameIdTable.isRange2601(currentId)) {
        framesSettingsPanel.setVisibility(View.VISIBLE);
        hideColorPanel();
        showOpacityPanel();
        PSApplication.getInstance().getPreferences().putString(SVG_FRAME_COLOR, String.valueOf(svgFrameColor));
      } else {
        hideColorPanel();
      }
    } else {
      showCompactView();
      if (!colorEditMode) {
        refreshFrameAdapter();
      }
    }
  }

  @Override
  public void onActionFinished() {
  }

  @Override
  public void openPack(int packId) {
    if (borderEditMode) {
      sectionController.openPack(packId);
    } else {
      showFavoriteList(FrameIdTable.getInstance().getItemsForPack(packId));
    }
  }

  @Override
  public void onUserTexturesShown() {
    if (outerBorderButton.isSelected()) {
      setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50, false, true, false);
    } else {
      setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50, true, true, false);
    }
  }

  @Override
  public void onAddOnInstalled(CustomAddOnElementView view) {
    currentPackId = view.getPack().getPackId();

    if (AppCore.getPackManager().isPurchasedPack(currentPackId)) {
      if (borderEditMode) {
        sectionController.openPack(currentPackId);
        applyCurrentBorderSize();
      } else {
        openPack(currentPackId);
      }
    } else {
      view.setDownloadingState(true);
      packDialogManager.startDownload(view);
    }
  }

  @Override
  public void onPackDownloaded(int id) {
    // Only frame and texture packs that end up purchased are opened; anything else just refreshes
    // the add-on tile.
    if ((PackagesStore.isFramePack(id) || PackagesStore.isTexturePack(id)) && AppCore.getPackManager().isPurchasedPack(id)) {
      openPack(id);
    } else {
      updateAddButtonState();
    }
  }

  @Override
  protected void onDownloadStarted(DownloadEvent event) {
    // Download events go to whichever adapter is on screen: the texture selector's in border mode,
    // otherwise the main frame list.
    if (borderEditMode) {
      handleDownloadStarted(event, sectionController.getAdapter());
    } else {
      handleDownloadStarted(event, mainAdapter);
    }
  }

  @Override
  protected void startBillingManager() {
    // After a purchase the visible adapters redraw all their items, so they show the new purchase
    // state; nothing is done once the activity is gone.
    billingManager = BillingManagerFactory.createBillingManager(this);
    billingManager.addConnectionListener(new BillingManager.SetupListener() {
      @Override
      public void onSetupSuccess() {
        billingManager.addBillingListener(new BillingManager.BillingListener() {
          @Override
          public void onPurchased(List<String> list, boolean restore) {
            if (!list.isEmpty() && !AppCore.isActivityGone(EditorFramesActivity.this)) {
              // With a texture pack open only the selector's adapter is on screen; otherwise both
              // frame adapters are refreshed if they exist.
              if (sectionController.isPackOpened()) {
                RecyclerView.Adapter adapter = sectionController.getAdapter();
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
              } else {
                if (mainAdapter != null) {
                  mainAdapter.notifyItemRangeChanged(0, mainAdapter.getItemCount());
                }
                if (favoriteAdapter != null) {
                  favoriteAdapter.notifyItemRangeChanged(0, favoriteAdapter.getItemCount());
                }
              }
            }
          }

          @Override
          public void onPurchaseFailed() {
          }

          @Override
          public void onConnected() {
          }

          @Override
          public void onPremiumChanged() {
          }

          @Override
          public void onNetworkError() {
          }
        });
      }

      @Override
      public void onSetupFailed() {
      }
    });
  }

  @Override
  public boolean onMiniatureClick(RecyclerView.Adapter adapter, View v, int position, long id) {
    if (super.onMiniatureClick(adapter, v, position, id)) {
      return true;
    }

    if (sectionController.onItemClick(adapter, v, position, id)) {
      return true;
    }

    final int viewId = v.getId();
    if (viewId == R.id.separator_layout) {
      return false;
    } else if (adapter instanceof FrameAdapter) {
      currentId = 900;
      frameAdapter.setSelectedPosition(position);
      FrameIdTable.getInstance().getItem(currentId).setColors(new int[]{frameAdapter.getColorAt(position)});
      loadFrame(currentId);
    } else if (viewId == R.id.add_on_get_more || viewId == R.id.load_image) {
      openContentStore();
    } else if (viewId == R.id.more_favorite) {
      currentPackId = R.id.category_favorite;
      showFavoriteList(FrameIdTable.getInstance().getFavoriteFrames());
      buildBottomBar(false, true);
    } else if (viewId == R.id.addon_install) {
      packDialogManager.startDownload((CustomAddOnElementView) v);
    } else if (viewId == R.id.addon_installed) {
      CustomAddOnElementView addOnElementView = (CustomAddOnElementView) v;
      AppCore.getPackManager().markSelected(addOnElementView.getPack().getPackId());
      onAddOnInstalled(addOnElementView);
    } else if (viewId == R.id.back_button) {
      onBackPressed();
    } else if (FrameIdTable.isPack901Or902(viewId)) {
      openPack(FrameIdTable.getAliasPackId(viewId));
    } else {
      // A frame tile: a new frame, or id 899 even when reselected, is selected and rendered, and
      // only a new SVG-style frame gets the background build. Tapping the current frame again
      // opens colour editing for range-2601 frames and saves any other frame.
      awaitingFirstDraw = viewId != currentId;
      if (awaitingFirstDraw || FrameIdTable.isFrame899(viewId)) {
        pendingSvgRender = FrameIdTable.isRange2601(viewId) && awaitingFirstDraw;
        selectFrame((MiniaturesAdapter) adapter, viewId);
      } else {
        if (FrameIdTable.isRange2601(currentId)) {
          enterColorEditMode();
        } else {
          applyChanges();
        }
      }
    }
    return true;
  }

  @Override
  public void onClick(View v) {
    // The base class sees every click first, e.g. the change button that switches the list layout.
    super.onClick(v);
    switch (v.getId()) {
    case R.id.bottom_bar_add_button:
    case R.id.color_button:
      // In border mode the add and colour buttons belong to the texture selector; otherwise they
      // open the custom colour picker, but only while the colour panel is visible.
      if (borderEditMode) {
        sectionController.onAddClicked();
      } else {
        if (colorPanel.isPanelVisible()) {
          attachColorPanel();
        }
      }
      break;
    case R.id.bottom_bar_apply_button:
      onApplyClicked();
      break;
    case R.id.bottom_bar_favorite_button:
      // Toggles the current frame's favourite state and the button with it.
      boolean isFavorite = FrameIdTable.getInstance().getItem(currentId).isFavorite();
      if (currentFrame != null) {
        if (isFavorite) {
          removeFromFavorites(currentFrame);
        } else {
          addToFavorites();
        }
      }
      break;
    case R.id.bottom_bar_menu:
      // In border mode the menu deletes the selected texture after confirmation. If that texture
      // is gone, the selector falls back to the first source texture and applies it to the
      // selected border.
      if (borderEditMode) {
        TextureRepository.confirmDeleteTexture(this, sectionController.getTextureId(), new TextureRepository.DeleteCallback() {
          @Override
            public void onDone() {
              if (!TextureRepository.isAvailable(sectionController.getTextureId())) {
                sectionController.setTextureId(TextureRepository.getSourceIds()[0]);
                onTextureSelected(sectionController.getTextureId());
              }
              sectionController.selectUserCategory();
              applyCurrentBorderSize();
            }
          });
      } else {
        showFavoritesMenu(v);
      }
      break;
    case R.id.bottom_bar_color_picker:
      openColorPicker();
      break;
    case R.id.category_button:
      openCategoryPanel();
      break;
    case R.id.frame_opacity:
      showOpacityPanel();
      break;
    case R.id.frame_color:
      showColorPanel();
      break;
    case R.id.reset:
      // Reset acts only on the opacity tab: the slider returns to its default 50 and the frame's
      // opacity to 100, the same value.
      if (opacityButton.isSelected()) {
        sliderValues[sliderIndex] = defaultSliderValues[sliderIndex];
        scrollBar.setValueByIndex(sliderValues[sliderIndex]);
        FrameIdTable.getInstance().getItem(currentId).setOpacity(100);
        svgOpacity = 100;
        loadFrame(currentId);
      }
      break;
    case R.id.bottom_bar_cross_button:
      // The cross cancels the photo colour picker and restores the border; for id 899 it instead
      // drops pending border changes and shows the tabs again.
      if (frameView.isColorPickerActive()) {
        setEditMode(false);
        frameView.restoreBorder();
      } else
        if (FrameIdTable.isFrame899(currentId)) {
          frameView.cancelBorderChanges();
          sectionController.hideColorPalette();
          sectionController.hidePanel();
          borderLayout.setVisibility(View.VISIBLE);
          refreshBottomBar(false);
        }
      break;
    case R.id.sfe_border_outer:
      selectBorderTab(R.id.sfe_border_outer);
      applyOuterBorder();
      break;
    case R.id.sfe_border_inner:
      selectBorderTab(R.id.sfe_border_inner);
      applyInnerBorder();
      break;
    case R.id.sfe_corner_radius:
      selectBorderTab(R.id.sfe_corner_radius);
      applyCornerRadius();
      break;
    case R.id.sfe_opacity:
      selectBorderTab(R.id.sfe_opacity);
      applyOpacity();
      break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == RESULT_OK) {
      // The picked image becomes a user texture. The selector is first set to the last stored
      // texture id, so an early return leaves that selection. findOrAddPath gives the image's
      // texture id, read permission is granted on its URI, and the texture is applied to the
      // selected border.
      if (requestCode == 103) {
        try {
          int lastTextureId = PSApplication.getInstance().getPreferences().getInt("COLLAGE_BELNEBEX_TEXTURE_ID2");
          sectionController.setTextureId(lastTextureId);
          List<PhotoPath> paths = ThemeUtils.getPhotoPaths(this, data);
          if (paths.isEmpty()) {
            PSApplication.getInstance().logEvent("Can't open file", new String[]{"reason", "data is null", "where", "frames"});
            Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_SHORT).show();
            return;
          }

          sectionController.refresh();
          PhotoPath path = paths.get(0);
          final int textureId = TextureRepository.getInstance().findOrAddPath(path);
          TextureRepository.getInstance().getTexture(textureId).updateLastUsed();
          TextureRepository.touchLastUsed(textureId);

          if (!TextUtils.isEmpty(path.getUri())) {
            grantUriPermission(getPackageName(), Uri.parse(path.getUri()), Intent.FLAG_GRANT_READ_URI_PERMISSION);
          }

          sectionController.setTextureId(textureId);
          sectionController.selectUserCategory();
          onTextureSelected(textureId);
          onUserTexturesShown();
        } catch (Exception e) {
          PSApplication.getInstance().logEvent("Can't open file", new String[]{"reason", e.toString(), "where", "frames"});
          Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_SHORT).show();
        }

      } else if (requestCode == 200) {
        checkFrameAfterResult();
      }

      // Results from these requests may name a downloaded pack. A frame or texture pack that is
      // purchased is opened, but a texture pack is skipped with an early return when the frame
      // view cannot take a texture, which also skips reloading the selector's packs.
      if (((requestCode == 200)
          || (requestCode == 300)
          || (requestCode == 1200)) && data != null && data.getExtras() != null && !data.getExtras().isEmpty()) {

        int packId = data.getExtras().getInt("LAST_DOWNLOADED_PACK_ID", 0);
        if ((PackagesStore.isFramePack(packId) || PackagesStore.isTexturePack(packId)) && AppCore.getPackManager().isPurchasedPack(packId)) {
          if (PackagesStore.isTexturePack(packId) && !frameView.canApplyTexture()) {
            return;
          }
          openPack(packId);
        }

        resetTextureSelection();
      }
    }
  }

  @Override
  public void onBackPressed() {
    if (borderEditMode) {
      if (borderLayout.getVisibility() == View.GONE && (outerBorderButton.isSelected() || innerBorderButton.isSelected())) {
        if (frameView.isColorPickerActive()) {
          setEditMode(false);
          frameView.restoreBorder();
        } else {
          boolean isTexture = false;
          if (sectionController.isGradientEditorShown()) {
            sectionController.cancelGradient();
            // After cancelling a gradient, the menu button returns only when the browse category
            // is open.
            if (sectionController.getCategoryId() == R.id.menu_category_browse) {
              isTexture = true;
            }
            if (outerBorderButton.isSelected()) {
              setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50, false, isTexture, true);
            } else {
              setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50, true, isTexture, true);
            }
            frameView.restoreBorder();
          } else {
            if (sectionController.isPackOpened()) {
              sectionController.closePack();
            } else {
              sectionController.hideColorPalette();
              sectionController.hidePanel();
              showCompactView();
              recyclerView.setAdapter(mainAdapter);
              borderLayout.setVisibility(View.VISIBLE);
              if (outerBorderButton.isSelected()) {
                setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50, false, false, false);
                frameView.restoreOuterBorder();
              } else {
                setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50, true, false, false);
                frameView.restoreInnerBorder();
              }
            }
          }
        }
      } else {
        borderEditMode = false;
        setEditPanelVisible(false);
        setChangeButtonVisible(true);
        frameView.restoreBorders();
        showCompactView();
        recyclerView.setAdapter(mainAdapter);
      }
    } else if (favoritesMode) {
      if (frameView.isColorPickerActive()) {
        setEditMode(false);
      } else if (colorPanel.isCustomPickerShown()) {
        if (FrameIdTable.isRange2601(currentId)) {
          // Previews from the custom picker do not change svgFrameColor, so applying the stored
          // colour again undoes them.
          colorPickerListener.onColorPicked(svgFrameColor);
        }
        colorPanel.setPanelVisible(true);
        colorPanel.cancelCustomColor();
        showColorPanel();
      } else if (colorPanel.isPanelVisible()) {
        framesSettingsPanel.setVisibility(View.VISIBLE);
        hideColorPanel();
        if (FrameIdTable.isRange2601(currentId) && colorEditMode) {
          showOpacityPanel();
        }
      } else if (colorEditMode) {
        exitColorEditMode();
      } else {
        currentPackId = FrameIdTable.getInstance().getPackIdForItem(currentId);
        showFrameList();
      }
    } else {
      if (colorPanel.isCustomPickerShown()) {
        if (FrameIdTable.isRange2601(currentId)) {
          colorPickerListener.onColorPicked(svgFrameColor);
        }
        colorPanel.setPanelVisible(true);
        colorPanel.cancelCustomColor();
      } else if (colorPanel.isPanelVisible()) {
        hideColorPanel();
      } else if (frameView.isModified()) {
        showDialog(1);
      } else if (!showAdviceAlert()) {
        finish();
      }
    }
  }

  /**
   * Opens the custom colour picker with this activity listening until onCustomColorClosed.
   */
  public void attachColorPanel() {
    colorPanel.setCustomColorListener(this);
    colorPanel.openCustomPicker();
  }

  /**
   * Shows a pack suggestion only if the preference flag is set, a day has passed since the last
   * showing, and a pack to suggest exists. The time is stored before showing. Returning true
   * leaves closing to the dialog: dismissing it finishes the screen unless a download was started
   * from it.
   */
  private boolean showAdviceAlert() {
    PreferenceStore pref = PSApplication.getInstance().getPreferences();
    if (pref.getBoolean("SHOW_FRAMES_ADVICE_ALERT") && UpdateUtils.isDayElapsed(pref.getLong("SHOW_FRAMES_ADVICE_ALERT_TIME"))) {
      int i = AppCore.getPackManager().getPackToSuggest(3);
      if (i != -1) {
        pref.putLong("SHOW_FRAMES_ADVICE_ALERT_TIME", System.currentTimeMillis());

        ContentPackAlert alert = new ContentPackAlert(AppCore.getPackManager().getPack(i));
        dialogHelper.showPackDialog(alert, R.string.additional_content, true, false, new DialogManager.AlertListener() {
          @Override
          public void onDontShowChanged(boolean checked) {
            PSApplication.getInstance().getPreferences().putBoolean("SHOW_FRAMES_ADVICE_ALERT", checked);
          }

          @Override
          public void onDismiss(AlertDialogHandle handle) {
            boolean need = packDialogActive;
            packDialogActive = false;
            packDialog = null;
            if (!need) {
              finish();
            }
          }

          @Override
          public void onDownload(AlertDialogHandle handle) {
            packDialogActive = true;
            packDialog = handle;
          }
        });
        return true;
      }
    }

    return false;
  }

  private void openColorPicker() {
    // The frame view reports picked colours to this activity. In border mode they go to the
    // selected border and the selector enters picker mode; otherwise the panels are hidden so the
    // photo can be sampled.
    frameView.setColorPickerListener(this);
    frameView.startColorPicking();
    if (borderEditMode) {
      frameView.prepareBorderColorPicking();
      if (outerBorderButton.isSelected()) {
        frameView.pickOuterColor();
      } else if (innerBorderButton.isSelected()) {
        frameView.pickInnerColor();
      }
      sectionController.setColorPickerMode(true);
    } else {
      panelLayout.setVisibility(View.GONE);
      colorPanel.setPanelVisible(false);
    }
    hidePanelsForPicker();
  }

  /**
   * While a colour is picked on the photo the settings tabs are hidden and the bar holds the
   * cross (cancel) and apply buttons that onClick hands to setEditMode.
   */
  private void hidePanelsForPicker() {
    framesSettingsPanel.setVisibility(View.GONE);
    bottomBar.removeAllViews();
    bottomBar.addCrossButton();
    bottomBar.addEmptyLayout();
    bottomBar.addApplyButton();
  }

  /**
   * The change button switches the list between its compact row and the full grid (see
   * EditorBaseActivity.onClick).
   */
  private void initChangeButton() {
    toggleButton.setOnClickListener(this);
  }

  /**
   * The list starts as a compact row. The frame settings tabs and the border tabs report to
   * onClick.
   */
  private void initBottomViews() {
    recyclerView = findViewById(R.id.recycler_view);
    LayoutUtils.setLinearLayout(recyclerView);
    opacityButton.setOnClickListener(this);
    colorButton.setOnClickListener(this);
    outerBorderButton.setOnClickListener(this);
    innerBorderButton.setOnClickListener(this);
    cornerRadiusButton.setOnClickListener(this);
    opacityTabButton.setOnClickListener(this);
  }

  /**
   * Shows adapter in the list with the item selectedId selected and scrolled into view.
   */
  private void setListAdapter(MiniaturesAdapter adapter, int selectedId) {
    adapter.setSelectedPosition(selectedId);
    recyclerView.setAdapter(adapter);
    scrollToSelected();
  }

  private void openCategoryPanel() {
    // The bottom bar is looked up again before the category names are shown on it.
    bottomBar = (BottomBar) findViewById(R.id.configuration_component_layout);
    bottomBar.showCategories(FrameIdTable.getInstance().getCategoryNames(this));
  }

  private void enterColorEditMode() {
    // On compact or large screens the panel shrinks to one item; exitColorEditMode widens it again
    // only in compact mode.
    if (compactMode || PSApplication.isLargeScreen()) {
      setPanelSize(itemWidth);
    }
    recyclerView.setVisibility(View.GONE);
    colorEditMode = true;
    setNavigationEnabled(false);
    framesSettingsPanel.setVisibility(View.VISIBLE);
    setChangeButtonVisible(false);
    showOpacityBar();
    showOpacityPanel();
  }

  @TargetApi(11)
  private void showFavoritesMenu(View v) {
    PopupMenu popup = new PopupMenu(this, v);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.remove_favorites, popup.getMenu());
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        FrameIdTable.getInstance().clearFavorites();
        refreshFavorites();
        return false;
      }
    });
    popup.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.frames_list_activity);
    setOperationTitle(R.string.frames);

    // The photo view in this layout is the frames view; both fields point to the same object.
    photoView = (EditorBasePhotoView) findViewById(R.id.mainImage);
    frameView = (EditorFramesView) photoView;
    svgFrameBuilder = new SvgFrameBuilder();
    bottomBar = (BottomBar) findViewById(R.id.configuration_component_layout);
    outerBorderButton = findViewById(R.id.sfe_border_outer);
    innerBorderButton = findViewById(R.id.sfe_border_inner);
    cornerRadiusButton = findViewById(R.id.sfe_corner_radius);
    opacityTabButton = findViewById(R.id.sfe_opacity);
    borderLayout = findViewById(R.id.sfe_layout);

    // The texture selector uses 4 columns on extra-large screens and 3 otherwise.
    sectionController = new TextureSelectorController(this,
            PSApplication.isExtraLargeScreen() ? 4 : 3,
            PSApplication.isExtraLargeScreen() ? 4 : 3, true, false);
    sectionController.setTextureId(0);

    // The panel's size comes from createBottomBarParams, which reads maxSpanCount and screenSize.
    colorPanel = new ColorPanel(this, createBottomBarParams());
    colorPanel.setPanelListener(this);

    toggleButton = (ImageView) findViewById(R.id.change_button);
    initChangeButton();

    panelLayout = (RelativeLayout) findViewById(R.id.page_relative);

    framesSettingsPanel = findViewById(R.id.frame_settings_panel);
    opacityButton = findViewById(R.id.frame_opacity);
    colorButton = findViewById(R.id.frame_color);
    initBottomViews();

    // The colours must be loaded before the swatch adapter is created and refreshed below.
    simpleFrameColor = PSApplication.getInstance().getPreferences().getInt(SIMPLE_FRAME_COLOR);
    svgFrameColor = PSApplication.getInstance().getPreferences().getInt(SVG_FRAME_COLOR);

    boolean isOpenAddCustom = false;
    // After a restart the saved id and progress are reused; an id the frame table no longer knows
    // falls back to -1.
    if (savedInstanceState != null) {
      setChangeButtonVisible(true);
      currentId = savedInstanceState.getInt(CURRENT_FRAME_ID, -1);
      frameProgress = savedInstanceState.getInt(FRAME_PROGRESS, 0);
      currentFrame = FrameIdTable.getInstance().getItem(currentId);
      if (currentId != -1 && !FrameIdTable.isRFrameId(currentId)) {
        if (currentFrame != null) {
          if(!FrameIdTable.isFrame899(currentId)) {
            setFrameProgress(frameProgress, currentFrame);
          }
        } else {
          currentId = -1;
        }
      }
    } else {
      Bundle extras = getIntent().getExtras();
      isOpenAddCustom = extras != null && extras.getBoolean("OPEN_CUSTOM_FRAMES_INSTRUMENT");

      if (!getIntent().hasExtra("OPERATION_POSITION")) {
        StatsReporter.logOpenEditTool(1);
      }
      setOperationTitle(R.string.frames);

      // Editing a preset restores the preset's last step and then clears the preset; the save is
      // appended to the history.
      if (getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false)) {

        if (!AppCore.getOperationsManager().isEmpty()) {
          List<Operation> operations = new ArrayList<Operation>(AppCore.getOperationsManager().getOperations());
          restoreOperation(operations.get(operations.size() - 1));
          AppCore.getOperationsManager().clear();
        }
      } else {
        restoreOperationAt(getIntent().getIntExtra("OPERATION_POSITION", -1));
      }
    }

    // The swatch adapter is created after any restore so that its highlight uses the restored
    // colours.
    frameAdapter = new FrameAdapter(this);
    refreshFrameAdapter();

    // A request to open custom frames selects id 899 and shows the full list.
    if (isOpenAddCustom) {
      currentId = 899;
      currentFrame = FrameIdTable.getInstance().getItem(currentId);
      showFrameList();
    }

    // A requested pack wins; otherwise a frame that is not standard reopens its pack, and
    // everything else shows the full list. Each path creates mainAdapter, which onDestroy relies
    // on.
    int packId = getIntent().getIntExtra("SELECTED_PACK_ID", -1);
    if (packId != -1) {
      setupFramesAdapter();
      openPack(packId);
    } else {
      if (currentId != -1 && !FrameIdTable.getInstance().isStandardFrame(currentId)) {
        setupFramesAdapter();
        openPack(FrameIdTable.getInstance().getPackIdForItem(currentId));
      } else {
        showFrameList();
      }
    }

    // Runs later on the UI thread, after onCreate returns. The photo copy is set first, so the
    // reselection and cookie restores below draw on it.
    frameView.post(new Runnable() {
      @Override
      public void run() {
        frameView.setBitmap(BitmapUtils2.copyBitmap(PSApplication.getCurrentPhoto().getBitmap()));

        // A restored frame or an edited step starts as modified, so back asks before discarding,
        // and its first render sends notifyFrameReady.
        if ((currentId != -1) || (operationPosition != -1)) {
          frameView.setModified(true);
          awaitingFirstDraw = true;
          if (currentId != -1) {
            if (FrameIdTable.isFrame899(currentId)) {
              // After a restart id 899 gets its saved cookie and reopens the tab that was
              // selected; from an edited step it gets that step's cookies.
              if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(FRAME_COOKIE)) {
                  FrameCookies frameCookies = (FrameCookies) savedInstanceState
                      .getSerializable(FRAME_COOKIE);
                  frameView.setCookies(frameCookies);
                  frameView.restorePipCookies(frameCookies.getPipEffectCookies());
                }

                prepareSvgMode();
                setChangeButtonVisible(false);
                setEditPanelVisible(true);
                borderEditMode = true;

                if (savedInstanceState.getBoolean(OUTER_BG_SELECTED)) {
                  selectBorderTab(R.id.sfe_border_outer);
                  applyOuterBorder();
                } else if (savedInstanceState.getBoolean(INNER_BG_SELECTED)) {
                  selectBorderTab(R.id.sfe_border_inner);
                  applyInnerBorder();
                }
              } else {
                Operation operation = AppCore.getOperationsManager().getOperation(getIntent().getIntExtra("OPERATION_POSITION", -1));
                if (operation != null) {
                  frameView.setCookies((FrameCookies) operation.cookie());
                  frameView.restorePipCookies(((FrameCookies) operation.cookie()).getPipEffectCookies());
                } else {
                  // Opened on the custom frame (frames_custom): its stored settings, as its tile loads them.
                  frameView.initCustomFrame();
                }
                prepareSvgMode();
                setPanelSize(itemWidth);
                setChangeButtonVisible(false);
                setEditPanelVisible(true);
                borderEditMode = true;
              }

              frameView.applyDrawUserCustomFrame(true, false);
            } else {
              if (FrameIdTable.isRange2601(currentId)) {
                // The first render of a restored SVG frame must build its bitmap. Its opacity
                // comes from the frame, or from the edited step when there is no saved state.
                pendingSvgRender = true;
                svgOpacity = FrameIdTable.getInstance().getItem(currentId).getOpacity();

                if (savedInstanceState == null) {
                  Operation operation = AppCore.getOperationsManager().getOperation(operationPosition);
                  if (operation != null) {
                    svgFrameColor = ((FrameCookies) operation.cookie()).getInnerColor();
                    svgOpacity = ((FrameCookies) operation.cookie()).getOpacity();
                  }
                }
                // The slider shows centred opacity, e.g. opacity 80 becomes 30.
                sliderValues[sliderIndex] = svgOpacity - 50;
              }
              selectFrame(null, currentId);

              // Frame was restored
              if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(PIP_COOKIE)) {
                  frameView.restorePipCookies((PIPEffectCookies) savedInstanceState.getSerializable(PIP_COOKIE));
                }
              } else {
                Operation operation = AppCore.getOperationsManager().getOperation(getIntent().getIntExtra("OPERATION_POSITION", -1));
                if (operation != null) {
                  // Pol frames are saved as bare PIP cookies in type 14 steps, and other frames
                  // wrap them in FrameCookies, so the cast depends on the frame kind.
                  if (FrameIdTable.isPolFrameId(currentId)) {
                    frameView.restorePipCookies((PIPEffectCookies) operation.cookie());
                  } else {
                    frameView.restorePipCookies(((FrameCookies) operation.cookie()).getPipEffectCookies());
                  }
                }
              }
            }
          }
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // mainAdapter is created on every onCreate path, so only the favourites adapter needs a null
    // check.
    mainAdapter.onDetach();

    if (favoriteAdapter != null) {
      favoriteAdapter.onDetach();
    }

    sectionController.release();
    recycleViewTree(findViewById(R.id.root_layout));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back with a modified frame goes through onBackPressed so the discard dialog or an
    // inner-state cancel runs.
    if (keyCode == KeyEvent.KEYCODE_BACK && frameView.isModified()) {
      onBackPressed();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    updateAddButtonState();

    sectionController.resume();
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(FRAME_PROGRESS, frameProgress);
    outState.putInt(CURRENT_FRAME_ID, currentId);
    // Id 899 keeps its whole border setup in the user-created cookie; other frames only need their
    // PIP cookies, since id and progress are stored above.
    if (currentId != -1) {
      if(!FrameIdTable.isFrame899(currentId)) {
        outState.putSerializable(PIP_COOKIE, frameView.getPipCookies());
      }
      else {
        outState.putSerializable(FRAME_COOKIE, (FrameCookies) frameView.getUserCreatedFrameCookie());
      }
    }

    outState.putBoolean(OUTER_BG_SELECTED, outerBorderButton.isSelected());
    outState.putBoolean(INNER_BG_SELECTED, innerBorderButton.isSelected());
  }

  @Override
  public void onProgressChanged(CustomScrollBar scrollBar) {

    // In colour edit mode the slider value is kept so reopening the opacity panel shows it again.
    // In border mode the slider previews sizes, corner radius or opacity by adding back the 50
    // offset, e.g. progress -20 gives 30.
    if(colorEditMode) {
      sliderValues[sliderIndex] = scrollBar.getProgress();
    }
    else if (borderEditMode) {
      if (scrollBar.getId() == R.id.sfe_border_outer) {
        frameView.setOuterBorderSize(scrollBar.getProgress() + 50);
      } else if (scrollBar.getId() == R.id.sfe_border_inner) {
        frameView.setInnerBorderSize(scrollBar.getProgress() + 50);
      } else if (scrollBar.getId() == R.id.sfe_corner_radius) {
        frameView.setCornerRadius(scrollBar.getProgress() + 50);
      } else if (scrollBar.getId() == R.id.sfe_opacity) {
        frameView.setOpacity(EditorFramesView.toAlpha(scrollBar.getProgress() + 50));
      }
    }

    // For frames other than 899 a colour-mode slider sets opacity only while the opacity tab is
    // selected; e.g. progress 30 gives 80. Otherwise the raw progress becomes the frame's
    // progress. Either way the frame is rendered again.
    if(!FrameIdTable.isFrame899(currentId)) {
      Frame frame = FrameIdTable.getInstance().getItem(currentId);
      if(colorEditMode) {
        svgOpacity = scrollBar.getProgress() + 50;
        if(opacityButton.isSelected()) {
          frame.setOpacity(svgOpacity);
        }
      }
      else {
        setFrameProgress(scrollBar.getProgress(), frame);
      }

      loadFrame(currentId);
    }
  }

  /**
   * Builds the usual bar without the favourites menu button; true gives a slider-only bar instead
   * of the apply button.
   */
  public void refreshBottomBar(boolean hasOnlyApplyButton) {
    buildBottomBar(hasOnlyApplyButton, false);
  }

  /**
   * Order: the favourites menu button when reselecting non-empty favourites, then the favourites
   * button for a modified frame other than 899, then either apply or a slider at frameProgress.
   */
  public void buildBottomBar(boolean hasOnlyApplyButton, boolean favoritesReselected) {
    if (bottomBar != null) {
      bottomBar.removeAllViews();
      if (favoritesReselected && !FrameIdTable.getInstance().getFavoriteFrames().isEmpty()) {
        bottomBar.addMenuButton();
      }

      if (!hasOnlyApplyButton && frameView != null && frameView.isModified() && !FrameIdTable.isFrame899(currentId)) {
        if (currentId != -1) {
          boolean isFavorite;
          Frame frame = FrameIdTable.getInstance().getItem(currentId);
          // If the frame table no longer holds the current frame, the selection and drawn frame
          // are cleared and the button shows as not favourite.
          if (frame != null) {
            isFavorite = frame.isFavorite();
          } else {
            currentId = -1;
            frameView.clearFrame();
            isFavorite = false;
          }

          bottomBar.addFavoritesButton(currentId != -1 && isFavorite);
        } else {
          bottomBar.addFavoritesButton(false);
        }
      }
      if (!hasOnlyApplyButton) {
        bottomBar.addApplyButton();
      } else {
        bottomBar.addScrollBar(0, 0, frameProgress);
      }

      bottomBar.applyLayout();
    }
  }

  protected void applyChanges() {
    // Items from premium packs are logged and saved only through the visual view's check callback;
    // free items save at once, and no frame just closes.
    if (currentFrame != null) {
      if (AppCore.getPackManager().isPremiumPack(currentFrame.getPackId())) {
        StatsReporter.logApplyPaidItem(FrameIdTable.isPolFrameId(currentId) ? 14 : 1, currentId);
        ActionCallback.Action applyCallback = () -> saveFrameAsync();
        AppCore.getOrCreateVisualView().check(this, currentFrame.getPackId(), currentFrame.getId(), applyCallback);
      } else {
        saveFrameAsync();
      }
    } else {
      finish();
    }
  }

  @Override
  protected void onSecondaryAdapterAttached(MiniaturesAdapter adapter) {
    // Footer items are added only on screens that are not large.
    if (!PSApplication.isLargeScreen()) {
      adapter.addFooterItems();
    }
  }

  /**
   * Lists the given frames in a reusable adapter, copied into a Vector, and marks favourites mode.
   * For an installed pack the change button is hidden, the list goes compact and the adapter is
   * tagged with the pack id.
   */
  public void showFavoriteList(List<? extends Miniature> frames) {
    Vector<Miniature> list = new Vector<>(frames);
    favoritesMode = true;
    if (favoriteAdapter == null) {
      favoriteAdapter = new MiniaturesAdapter(this, list, 11, itemWidth, 1);
    } else {
      favoriteAdapter.setItems(list);
    }

    setListAdapter(favoriteAdapter, currentId);

    PackItem<?> pack = AppCore.getPackManager().getPack(currentPackId);
    if (pack != null && pack.isInstalled()) {
      setChangeButtonVisible(false);
      showCompactView();
      favoriteAdapter.setPackId(currentPackId);
    }
  }

  @Override
  protected void onDownloadCompleted(DownloadEvent event) {
    if (borderEditMode) {
      handleDownloadFinished(event, sectionController.getAdapter());
    } else {
      handleDownloadFinished(event, mainAdapter);
    }
  }

  @Override
  protected void onDownloadProgress(DownloadEvent event) {
    if (borderEditMode) {
      handleDownloadProgress(event, sectionController.getAdapter());
    } else {
      handleDownloadProgress(event, mainAdapter);
    }
  }

  @Override
  public boolean isSupportedPack(int packId) {
    return PackagesStore.isFramePack(packId) || (borderEditMode && (PackagesStore.isTexturePack(packId) || PackagesStore.isBackgroundPack(packId)));
  }

  @Override
  protected void onPrimaryAdapterAttached(MiniaturesAdapter adapter) {
    if (!PSApplication.isLargeScreen() && !compactMode) {
      adapter.addHeaderItems();
    }
  }

  /**
   * Every load clears the view's cache and picks the path by id: SVG-style frames render with the
   * stored colour, any other frame goes through renderNonSvgFrame.
   */
  private void loadFrame(int id) {
    currentFrame = FrameIdTable.getInstance().getItem(id);
    frameView.clearCache();

    if (FrameIdTable.isRange2601(id)) {
      frameView.setDrawSvgFrame(true);
      renderSvgFrame(id, svgFrameColor);
    } else {
      frameView.setDrawSvgFrame(false);
      renderNonSvgFrame(id);
    }
  }

  /**
   * PIP frames set a template. Border and simple frames are drawn synchronously on this thread and
   * handed straight to onPixelsReady. All others render through a PipFrameRenderer that calls back
   * into onPixelsReady.
   */
  private void renderNonSvgFrame(int id) {
    if (FrameIdTable.isPolFrameId(id)) {
      frameView.setTemplate(id);
      frameView.invalidate();
      frameView.setModified(true);
    } else if (FrameIdTable.isRange903(id) || FrameIdTable.isRFrameId(id)) {
      if (frameRenderer == null) {
        frameRenderer = new NarrowFrameBuilder(true);
      }
      FrameBuilder2.sharedRect.setEmpty();
      Bitmap bitmap = frameView.getFrameBitmapEmpty();
      frameRenderer.renderFrame(id, bitmap, null, null);
      onPixelsReady(BitmapUtils2.getPixels(bitmap), bitmap.getWidth(), bitmap.getHeight());
    } else {
      Bitmap bitmap = frameView.getFrameBitmapEmpty();
      frameTask = new PipFrameRenderer(BitmapUtils2.getPixels(bitmap), bitmap.getWidth(), bitmap.getHeight(), id, null, this);
      frameTask.start();
    }
  }

  /**
   * Id 899 is saved as its rendered user frame and cookie in a type 1 step. Pol frames are saved
   * as PIP cookies in a type 14 step, with their pack id and without area backgrounds. Other
   * frames save FrameCookies wrapping the PIP cookies, holding colour and opacity for SVG-style
   * frames or progress otherwise.
   */
  private void saveFrameOperation() {
    frameView.clearCache();
    Bitmap previewBitmap;
    Operation operation;

    if(FrameIdTable.isFrame899(currentId)) {
      previewBitmap = frameView.renderUserFrame();
      FrameCookies frameCookies = (FrameCookies) frameView.getUserCreatedFrameCookie();
      operation = new Operation(1, frameCookies);
    }
    else {
      PIPEffectCookies pipCookies = frameView.getPipCookies();
      previewBitmap = frameView.getResultBitmap();

      if (FrameIdTable.isPolFrameId(currentId)) {
        pipCookies.hPackId = FrameIdTable.getInstance().getPackIdForItem(pipCookies.getId());
        pipCookies.needToDrawAreasBG = false;
        operation = new Operation(14, pipCookies);
      } else {
        pipCookies.setId(currentId);

        FrameCookies frameCookies;
        if (FrameIdTable.isRange2601(currentId)) {
          frameCookies = new FrameCookies(currentId, svgFrameColor, svgOpacity);
        } else {
          frameCookies = new FrameCookies(currentId, frameProgress);
        }

        frameCookies.setPipEffectCookies(pipCookies);
        operation = new Operation(1, frameCookies);
      }
    }

    // A fresh edit appends the step; editing an existing step replaces it at its position.
    if (operationPosition == -1) {
      AppCore.getOperationsManager().addOperation(operation, previewBitmap);
    } else {
      AppCore.getOperationsManager().replaceOperation(operationPosition, operation, previewBitmap);
    }
    PhotoHolderManager.getInstance().getSession2().setBitmap2(previewBitmap, null);
    logSaveEvent(operation.name());

    if (FrameIdTable.isFrame899(currentId)) {
      previewBitmap.recycle();
    }
  }

  private void renderSvgFrame(int frameId, int color) {
    // Colour and opacity live in the view's SVG paint, so a redraw is enough unless a new frame's
    // bitmap must be built first, e.g. svgOpacity 100 gives toAlpha(100).
    FrameBuilder2.sharedRect.setEmpty();
    frameView.setModified(true);
    frameView.setSvgColor(color, EditorFramesView.toAlpha(svgOpacity));

    if (pendingSvgRender) {
      pendingSvgRender = false;
      new Thread(() -> renderFrameBitmap(frameId, color)).start();
    } else {
      frameView.invalidate();
    }
  }

  /**
   * The panel shrinks back to one item; outside colour edit mode the list also returns to compact
   * view.
   */
  private void hideColorPanel() {
    setPanelSize(itemWidth);
    colorPanel.setPanelVisible(false);
    if (!colorEditMode) {
      showCompactView();
    }    
  }

  private void prepareSvgMode() {
    if (isContentLarger()) {
      showCompactView();
    }
  }

  /**
   * Marking the view unmodified and showing progress happen on the UI thread. finishEditing then
   * runs on a one-thread executor, and shutdown lets that task finish before the thread ends.
   */
  private void saveFrameAsync() {
    if (saveInProgress) {
      return;
    }
    saveInProgress = true;
    frameView.setModified(false);
    progressDialog.show();
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(this::finishEditing);
    executor.shutdown();
  }

  /**
   * The opacity bar holds a reset button and a slider seeded with the stored centred value.
   */
  private void showOpacityBar() {
    bottomBar.removeAllViews();
    bottomBar.addButton(R.id.reset);
    scrollBar = bottomBar.addScrollBar(1, R.id.filter_settings, sliderValues[sliderIndex]);
    bottomBar.applyLayout();
  }

  /**
   * Shows all frames with the current one selected; frames for which isRFrameId holds get a
   * slider-only bar at their progress.
   */
  private void showFrameList() {
    setChangeButtonVisible(true);
    setupFramesAdapter();
    setListAdapter(mainAdapter, currentId);
    refreshBottomBar(FrameIdTable.isRFrameId(currentId));
    favoritesMode = false;
  }

  /**
   * Custom colours go into the colour field matching the frame's kind. They also become the
   * picker's last colour and the frame's only colour, and the frame is rendered again.
   */
  private ColorChangeListener colorPickerListener = new ColorChangeListener() {
    @Override
    public void onColorPicked(int color) {
      if (FrameIdTable.isRange2601(currentId)) {
        svgFrameColor = color;
      } else {
        simpleFrameColor = color;
      }
      colorPanel.getColorPicker().setLastColor(color);
      FrameIdTable.getInstance().getItem(currentId).setColors(new int[]{color});
      loadFrame(currentId);
    }
  };

  /**
   * A plain slider with no colour buttons and no cross, as for corner radius and opacity.
   */
  private void applySliderValue(int sliderId, int defaultValue) {
    setupSliderBar(sliderId, defaultValue, false, false, false);
  }

  /**
   * Sliders are centred, so defaultValue is the view's 0..100 progress minus 50. For example, an
   * outer size of 80 shows as 30, and onProgressChanged adds the 50 back. The button order is menu,
   * controller buttons, optional picker and custom-colour pair, cross (inner border only), then
   * the slider.
   */
  private void setupSliderBar(int sliderId, int defaultValue, boolean isInnerBorder, boolean addTextureCategory, boolean showTabBar) {
    bottomBar.removeAllViews();
    if (addTextureCategory) {
      if (PSApplication.getInstance().getPreferences().getInt("HAS_CUSTOM_TEXTURES") > 0) {
        bottomBar.addMenuButton();
      }
    }
    sectionController.addButtons(bottomBar);
    if (showTabBar) {
      bottomBar.addColorPickerButton();
      bottomBar.addColorButton();
    }
    if (isInnerBorder) {
      bottomBar.addCrossButton();
    }
    bottomBar.addScrollBar(0, sliderId, defaultValue);
    bottomBar.applyLayout();
  }

  /**
   * In landscape the colour panel is a column maxSpanCount dimension units wide at the right edge. In
   * portrait it is a full-width strip maxSpanCount units tall above the separator. For example, a unit
   * of 48 px and maxSpanCount 2 give 96 px.
   */
  private RelativeLayout.LayoutParams createBottomBarParams() {
    int width;
    int height;

    if (PSApplication.isLandscape()) {
      width = PSApplication.getItemSize() * maxSpanCount;
      height = screenSize[1];
    } else {
      width = screenSize[0];
      height = itemWidth * maxSpanCount;
    }

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
    if (PSApplication.isLandscape()) {
      if (DeviceUtils.isRtlSupported()) {
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
      }
      lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    } else {
      lp.addRule(RelativeLayout.ABOVE, R.id.bottom_bar_separator_layout);
    }

    return lp;
  }

  /**
   * isEdit tells the frame view whether to keep the picked colour. In border mode the palette
   * slider with colour buttons returns; otherwise the colour panel is shown again.
   */
  private void setEditMode(boolean isEdit) {
    frameView.finishColorPicking(isEdit);
    frameView.invalidate();
    if (borderEditMode) {
      sectionController.setColorPickerMode(false);
      onColorCategorySelected();
    } else {
      panelLayout.setVisibility(View.VISIBLE);
      colorPanel.setPanelVisible(true);
      showColorPanel();
    }
  }

  /**
   * While a frame's colour or opacity is edited, the frame list and the change button take no
   * touches, so the frame cannot change under the edit.
   */
  private void setNavigationEnabled(boolean enabled) {
    recyclerView.setEnabled(enabled);
    toggleButton.setEnabled(enabled);
  }

  /**
   * Undoes enterColorEditMode: the list, navigation and change button return and the usual bar is
   * rebuilt.
   */
  private void exitColorEditMode() {
    if(compactMode) {
      setPanelSize(itemWidth * maxSpanCount);
    }
    recyclerView.setVisibility(View.VISIBLE);
    colorEditMode = false;
    setNavigationEnabled(true);
    framesSettingsPanel.setVisibility(View.GONE);
    setChangeButtonVisible(true);
    refreshBottomBar(false);
  }

  /**
   * The picker starts on the given colour and reports to colorPickerListener.
   */
  private void setSelectedColorPicker(int color) {
    ColorPickerView colorPickerView = colorPanel.getColorPicker();
    colorPickerView.setColor(color);
    colorPickerView.setColorListener(colorPickerListener);
    colorPanel.setPanelVisible(true);
    colorPanel.showPalette();
  }

  /**
   * The main adapter is created once and afterwards refilled with the full item list. The more
   * button is set twice, and the second call, which also checks compactMode, is the one that
   * holds.
   */
  private void setupFramesAdapter() {
    Vector<Miniature> favoriteFramesList = new Vector<Miniature>(FrameIdTable.getInstance().getItemList());
    if (mainAdapter == null) {

      mainAdapter = new MiniaturesAdapter(this, favoriteFramesList, 11, itemWidth);
      mainAdapter.setMoreButtonVisible(!PSApplication.isLargeScreen());

    } else {
      mainAdapter.setItems(favoriteFramesList);
    }
    mainAdapter.setMoreButtonVisible(!PSApplication.isLargeScreen() && !compactMode);
  }

  private void addToFavorites() {
    currentFrame.addToFavorite();
    // Check if on the favorites screen
    if (currentPackId == R.id.category_favorite && favoritesMode) {
      showFavoriteList(FrameIdTable.getInstance().getFavoriteFrames());
      if (findViewById(R.id.bottom_bar_menu) == null) {
        buildBottomBar(false, true);
      }
    }
    if (mainAdapter != null) {
      mainAdapter.showFavoritesItem();
      if (!favoritesMode) {
        mainAdapter.notifyDataSetChanged();
      }
    }
    findViewById(R.id.bottom_bar_favorite_button).setSelected(true);
    Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.item_added_favorites, Toast.LENGTH_SHORT).show();
  }

  /**
   * The add-on tile shows only in compact mode and only outside border mode.
   */
  private void updateAddButtonState() {
    if (mainAdapter == null) {
      return;
    }

    mainAdapter.setShowAddOnItem(!borderEditMode && compactMode);
  }
  /**
   * Rebuilds the selected border's slider, with the menu button only when the browse category is
   * open without a pack.
   */
  private void applyCurrentBorderSize() {
    boolean isTexture = false;
    if (sectionController.getCategoryId() == R.id.menu_category_browse && !sectionController.isPackOpened()) {
      isTexture = true;
    }

    if (outerBorderButton.isSelected()) {
      setupSliderBar(R.id.sfe_border_outer, frameView.getOuterSizeProgress() - 50, false, isTexture, false);
    } else {
      setupSliderBar(R.id.sfe_border_inner, frameView.getInnerSizeProgress() - 50, true, isTexture, false);
    }
  }
}
