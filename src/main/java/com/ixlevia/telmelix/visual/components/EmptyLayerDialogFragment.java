/*
 * Builds a new blank layer image that the user fills with a solid color, a gradient or a tiled
 * texture at a size they choose. The image is written to a temp file, and the main menu activity
 * is started on it. onCreateDialog inflates the view and registers a download receiver, then waits
 * for the first layout pass before it builds the CollageLayerPanel and the grid columns. Category
 * buttons switch between the panel's color picker and a GridView fed by one of four adapters. Grid
 * taps change selectedId and the canvas size fields, and the create button renders the layer on a
 * worker thread. selectedId, canvasWidth/canvasHeight and the inPackView/browseMode flags are
 * shared by all handlers and decide what Back and create do.
 */
package com.ixlevia.telmelix.visual.components;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevia.telmelix.R;
import app.billing.PurchaseParams;
import com.ixlevia.telmelix.billing.BillingManager;
import com.ixlevia.telmelix.collage.components.CollageLayerPanel;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.MiniatureItem;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.adapters.MiniatureAdapter;
import com.ixlevia.telmelix.visual.adapters.PackTextureAdapter;
import com.ixlevia.belnebex.data.Texture;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import com.ixlevia.telmelix.utils.ExifUtils;
import com.ixlevia.telmelix.utils.ActivityNavigationHelper;
import com.ixlevia.belnebex.utils.TextureManager;
import com.ixlevia.belnebex.visual.components.ColorSelectListener;
import com.ixlevia.belnebex.visual.components.frames.ChooseColorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class EmptyLayerDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener,
    AdapterView.OnItemClickListener, PaletteView.PaletteListener, ColorPanelListener, ColorPickerCallback {

  /**
   * Rebuilt from scratch by updateBottomBar on every category switch, so its buttons always match
   * the current view.
   */
  protected BottomBar bottomBar;

  /**
   * Defaults shown in the size fields until a texture with a known size is picked;
   * createEmptyLayer overwrites both from the fields before the worker thread reads them.
   */
  private int canvasWidth = 1000;
  private int canvasHeight = 1000;
  /**
   * Both stay 0 until computeColumns runs in the first layout pass; every adapter built afterwards
   * and every grid setup reads them.
   */
  private int columnCount;
  private int columnWidth;
  /**
   * -1 means a solid fill with selectedColor; any other value is a texture or gradient id, and
   * createLayerFile branches on it.
   */
  private int selectedId = -1;

  private int selectedColor = ChooseColorView.COLORS.get(0);

  /**
   * miniatureAdapter is shared by the texture list and the browse grid and is replaced whenever
   * its spec differs from the one needed. textureAdapter holds the gradient library,
   * packTextureAdapter one gradient type, and packAdapter an installed pack's miniatures.
   */
  private MiniatureAdapter miniatureAdapter;
  private PackTextureAdapter textureAdapter;
  private PackTextureAdapter packTextureAdapter;
  private MiniatureAdapter packAdapter;
  private GridView gridView;
  private View dialogView;

  /**
   * True only while packAdapter fills the grid; Back and selectMiniature check it to route to the
   * pack list.
   */
  private boolean inPackView;
  private BillingManager purchaseManager;
  /**
   * Read only in updateDownloadProgress, where it decides whether a finished download closes
   * progressDialog and opens the pack.
   */
  private boolean downloading;
  private DialogInterface progressDialog;
  private DownloadProgressReceiver downloadReceiver;
  private ImageView selectedCategoryIcon;
  private DelayedDialog waitDialog;
  private CollageLayerPanel layerPanel;
  private AlertDialog alertDialog;

  private EditText widthEdit;
  private EditText heightEdit;
  /**
   * True while showPackTextures lists a single gradient type; Back then returns to the gradient
   * type grid, and onTextureSelected marks packTextureAdapter instead of textureAdapter.
   */
  private boolean browseMode = false;

  /**
   * Picking a solid color resets selectedId to -1, so createLayerFile fills with this color
   * instead of a texture or gradient picked earlier.
   */
  private ColorSelectListener colorListener = new ColorSelectListener() {
    @Override
    public void onColorSelected(int color) {
      selectedColor = color;
      selectedId = -1;
    }
  };

  /**
   * Everything that needs measured sizes waits for the global layout listener below; the rest is
   * set up before the AlertDialog is created.
   */
  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
    dialogView = LayoutInflater.from(getContext()).inflate(R.layout.empty_layer_dialog, null);
    waitDialog = new DelayedDialog(getActivity());
    waitDialog.setCancelable(false);

    // The receiver registered below stays active until onDestroy unregisters it and forwards pack
    // download progress to updateDownloadProgress.
    purchaseManager = BillingManager.getInstance(getActivity());
    downloadReceiver = new DownloadProgressReceiver();

    LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver,
        new IntentFilter("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE"));

    dialogView.findViewById(R.id.menu_category_texture).setOnClickListener(this);
    dialogView.findViewById(R.id.menu_category_color).setOnClickListener(this);
    dialogView.findViewById(R.id.menu_category_browse).setOnClickListener(this);
    dialogView.findViewById(R.id.menu_category_gradient).setOnClickListener(this);

    gridView = dialogView.findViewById(R.id.grid_view);
    bottomBar = dialogView.findViewById(R.id.configuration_component_layout);
    // The bar's buttons (add, create) report to this dialog's onClick.
    bottomBar.setOnClickListener(this);

    widthEdit = dialogView.findViewById(R.id.editWidth);
    heightEdit = dialogView.findViewById(R.id.editHeight);
    widthEdit.setText(String.valueOf(canvasWidth));
    heightEdit.setText(String.valueOf(canvasHeight));

    TextView titleView = new TextView(getActivity());
    titleView.setPadding(0, 10, 0, 10);
    titleView.setText(getString(R.string.empty_layer).toUpperCase());
    titleView.setTextColor(Color.WHITE);
    titleView.setBackgroundColor(getResources().getColor(R.color.main_menu_categories_background_color));
    titleView.setGravity(Gravity.CENTER);
    titleView.setTextSize(20);

    alert.setCustomTitle(titleView);
    alert.setView(dialogView);
    alert.setCancelable(false);
    alert.setOnKeyListener(this);

    // After 30 ms, places the cursor after the last digit of the width field.
    widthEdit.postDelayed(new Runnable() {
      @Override
      public void run() {
        widthEdit.setSelection(widthEdit.length());
      }
    }, 30);

    // The layer panel and column math need the dialog's real width, so this waits for a layout
    // pass with nonzero width. The listener then removes itself so the setup runs once, and the
    // dialog opens on the color category with the grid hidden and the add button shown.
    dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (dialogView.getWidth() != 0) {
          // removeOnGlobalLayoutListener exists only from API 16; older releases have only the
          // deprecated removeGlobalOnLayoutListener.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          } else {
            dialogView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }

          // The panel takes the dialog's width and the page_relative area's height.
          createLayerPanel(dialogView.getWidth(), dialogView.findViewById(R.id.page_relative).getHeight());
          computeColumns(dialogView.getWidth());
          updateCategoryIcon(R.id.menu_category_color);
          hideGrid();
          setupColorPicker();
          updateBottomBar(true);
        }
      }
    });

    alertDialog = alert.create();
    return alertDialog;
  }

  /**
   * Back is handled only on ACTION_DOWN and unwinds one level per press: close the palette, leave
   * a pack, leave a gradient type list, and finally dismiss. Back's ACTION_UP is still consumed,
   * while all other keys return false and are left to the dialog.
   */
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean result = true;

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        if (layerPanel.isPaletteVisible()) {
          layerPanel.cancelPalette();
          updateBottomBar(true);
        } else if (inPackView) {
          navigateBack();
        } else if (browseMode) {
          showTexturesGrid();
        } else {
          dismiss();
        }
      }
    } else {
      result = false;
    }
    return result;
  }

  /**
   * The panel is placed above the bottom bar separator inside root_layout and receives this dialog
   * as its listener and color picker callback.
   */
  private void createLayerPanel(int width, int height) {
    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
    params.width = width;
    params.height = height;
    params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar_separator_layout);
    layerPanel = new CollageLayerPanel(getActivity(), params, this,
        dialogView.findViewById(R.id.root_layout));

    layerPanel.setColorPickerCallback(this);
  }

  /**
   * The count is the number of whole miniatures that fit, and the width is that floored width
   * divided by the fractional column count. For example, 1080 px and a 200 px miniature give 5.4
   * columns, a count of 5 and a width of about 200, so the leftover 80 px is not spread across the
   * columns.
   */
  private void computeColumns(int layoutWidth) {
    float columns = (float) layoutWidth / getResources().getDimensionPixelSize(R.dimen.miniature_size);
    columnCount = (int) columns;
    columnWidth = (int) Math.floor(layoutWidth / columns);
  }

  /**
   * Each category button clears the pack and browse flags, moves the icon highlight and shows
   * either the color picker or a grid. Only the color category gets the add button in the rebuilt
   * bottom bar.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.menu_category_texture:
        inPackView = false;
        browseMode = false;
        hideLayerPanel();
        updateCategoryIcon(R.id.menu_category_texture);
        showTextureList(false);
        updateBottomBar(false);
        break;
      case R.id.menu_category_color:
        inPackView = false;
        browseMode = false;
        updateCategoryIcon(R.id.menu_category_color);
        hideGrid();
        setupColorPicker();
        updateBottomBar(true);
        break;
      case R.id.menu_category_browse:
        inPackView = false;
        browseMode = false;
        updateCategoryIcon(R.id.menu_category_browse);
        hideLayerPanel();
        showMiniaturesGrid(false);
        updateBottomBar(false);
        break;
      case R.id.menu_category_gradient:
        inPackView = false;
        browseMode = false;
        updateCategoryIcon(R.id.menu_category_gradient);
        hideLayerPanel();
        showTexturesGrid();
        updateBottomBar(false);
        break;
      // Apply only acts while the palette is open; afterwards the bar gets its add button back.
      case R.id.bottom_bar_apply_button:
        if (layerPanel.isPaletteVisible()) {
          layerPanel.applyPaletteColor();
          layerPanel.hidePalette();
          updateBottomBar(true);
        }
        break;
      case R.id.bottom_bar_add_button:
        if (layerPanel.canAddColor()) {
          showPalette();
        }
        break;
      case R.id.bottom_bar_create:
        createEmptyLayer();
        break;
      default:
        break;
    }
  }

  /**
   * Reuses miniatureAdapter with fresh items when it already holds the texture spec; otherwise, or
   * when forced, builds a new one at the current columnWidth.
   */
  private void showTextureList(boolean forceUpdate) {
    Vector<MiniatureItem> items = TextureManager.getInstance().getMiniatures(true, false);
    if (forceUpdate || miniatureAdapter == null || miniatureAdapter.getSpec() != MiniatureAdapter.TEXTURE_SPEC) {
      miniatureAdapter = new MiniatureAdapter(getActivity(), items, MiniatureAdapter.TEXTURE_SPEC, columnWidth);
    } else {
      miniatureAdapter.setItems(items);
    }
    setupMiniatureGrid(miniatureAdapter);
  }

  private void showMiniaturesGrid(boolean forceUpdate) {
    prepareMiniatureAdapter(forceUpdate);
    setupMiniatureGrid(miniatureAdapter);
  }

  private void showTexturesGrid() {
    prepareTextureAdapter();
    setupTextureGrid(textureAdapter);
  }

  /**
   * Same reuse rule as showTextureList but for the browse spec, then restores the highlight for
   * selectedId; setupMiniatureGrid computes it again afterwards.
   */
  private void prepareMiniatureAdapter(boolean forceUpdate) {
    Vector<MiniatureItem> items = TextureManager.getInstance().getMiniatures(false, true);
    if (forceUpdate || miniatureAdapter == null || miniatureAdapter.getSpec() != MiniatureAdapter.BROWSE_SPEC) {
      miniatureAdapter = new MiniatureAdapter(getActivity(), items, MiniatureAdapter.BROWSE_SPEC, columnWidth);
    } else {
      miniatureAdapter.setItems(items);
    }
    int selectedIndex = miniatureAdapter.getPosition(selectedId);
    miniatureAdapter.setSelectedId(selectedId);
    miniatureAdapter.setSelectedPosition(selectedIndex);
  }

  /**
   * The gradient library adapter is built once and kept, so only its selection is refreshed on
   * later visits.
   */
  private void prepareTextureAdapter() {
    browseMode = false;
    if (textureAdapter == null) {
      textureAdapter = new PackTextureAdapter(GradientManager.getInstance().getLibraryGradients(),
          GradientManager.getInstance().getGradientTypes(), columnWidth);
    }
    int position = textureAdapter.getPosition(selectedId);
    textureAdapter.setSelectedId(selectedId);
    textureAdapter.setSelectedPosition(position);
  }

  /**
   * A new adapter is built for every gradient type opened. setupTextureGrid then reapplies the
   * selection from selectedId, so with selectedId -1 the index 0 set here ends as -1.
   */
  private void showPackTextures(int packId) {
    browseMode = true;
    packTextureAdapter = new PackTextureAdapter(GradientManager.getInstance().getGradientsByType(packId),
        columnWidth, true);
    int selectedIndex = 0;
    if (selectedId != -1) {
      selectedIndex = packTextureAdapter.getPosition(selectedId);
    }
    packTextureAdapter.setSelectedPosition(selectedIndex);
    packTextureAdapter.setSelectedId(selectedId);
    setupTextureGrid(packTextureAdapter);
  }

  /**
   * A solid color (-1) or the custom background id clears the highlight; any other id is looked up
   * in the adapter. The grid then gets the current columns, shows this adapter and scrolls to the
   * selected position.
   */
  private void setupMiniatureGrid(MiniatureAdapter adapter) {
    if (selectedId == -1 || selectedId == R.id.collage_custom_background) {
      int selectedIndex = -1;
      adapter.setSelectedPosition(selectedIndex);
      adapter.setSelectedId(-1);
    } else {
      adapter.setSelectedId(selectedId);
      int selectedIndex = adapter.getPosition(selectedId);
      adapter.setSelectedPosition(selectedIndex);
    }
    gridView.setVisibility(View.VISIBLE);
    gridView.setNumColumns(columnCount);
    gridView.setColumnWidth(columnWidth);
    gridView.getSelector().setAlpha(255);
    gridView.setAdapter(adapter);
    gridView.setSelection(adapter.getSelectedPosition());
    gridView.setOnItemClickListener(this);
  }

  private void setupTextureGrid(PackTextureAdapter adapter) {
    if (selectedId == -1 || selectedId == R.id.collage_custom_background) {
      int selectedIndex = -1;
      adapter.setSelectedPosition(selectedIndex);
      adapter.setSelectedId(-1);
    } else {
      adapter.setSelectedId(selectedId);
      int selectedIndex = adapter.getPosition(selectedId);
      adapter.setSelectedPosition(selectedIndex);
    }
    gridView.setVisibility(View.VISIBLE);
    gridView.setNumColumns(columnCount);
    gridView.setColumnWidth(columnWidth);
    gridView.setAdapter(adapter);
    gridView.setSelection(adapter.getSelectedPosition());
    gridView.setOnItemClickListener(this);
  }

  /**
   * An installed pack opens its miniatures directly; otherwise the element is marked as
   * downloading and a purchase is started.
   */
  private void onAddOnSelected(CustomAddOnElementView view) {
    int id = view.getPack().getPackId();
    if (PackagesStore.getInstance().isInstalled(id)) {
      showPackMiniatures(id);
    } else {
      view.setDownloadingState(true);
      purchaseAddOn(view);
    }
  }

  /**
   * packAdapter is created on first use and then only refilled; inPackView is set after the grid
   * shows it, so Back returns to the list it came from.
   */
  private void showPackMiniatures(int id) {
    Vector<MiniatureItem> miniatures = TextureManager.getInstance().getPackMiniatures(id);
    if (packAdapter == null) {
      packAdapter = new MiniatureAdapter(getActivity(), miniatures, MiniatureAdapter.TEXTURE_SPEC, columnWidth,
          true);
    } else {
      packAdapter.setItems(miniatures);
    }
    setupMiniatureGrid(packAdapter);
    inPackView = true;
  }

  /**
   * Returns to whichever list miniatureAdapter last held; if no adapter exists yet, only the flag
   * is cleared.
   */
  private void navigateBack() {
    inPackView = false;
    if (miniatureAdapter != null) {
      int type = miniatureAdapter.getSpec();
      if (type == MiniatureAdapter.BROWSE_SPEC) {
        showMiniaturesGrid(false);
        updateBottomBar(false);
      } else if (type == MiniatureAdapter.TEXTURE_SPEC) {
        showTextureList(false);
      }
    }
  }

  /**
   * INVISIBLE rather than GONE keeps the grid's space in the layout while the color picker shows.
   */
  private void hideGrid() {
    if (gridView.getVisibility() == View.VISIBLE) {
      gridView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Restores the last chosen solid color and reconnects colorListener, so a new pick resets
   * selectedId to -1.
   */
  private void setupColorPicker() {
    ChooseColorView colorsPicker = layerPanel.getColorPicker();
    colorsPicker.setBorderPicker(false);
    colorsPicker.setSelectedColor(selectedColor);
    colorsPicker.setColorListener(colorListener);
    layerPanel.setColorPickerVisible(true);
    layerPanel.refreshColorPicker();
  }

  private void hideLayerPanel() {
    if (layerPanel != null) {
      layerPanel.setColorPickerVisible(false);
    }
  }

  /**
   * Turns the previous category icon back to its white image, then shows the pressed image on the
   * new one; the first call has no previous icon to reset.
   */
  private void updateCategoryIcon(int id) {
    if (selectedCategoryIcon != null) {
      if (selectedCategoryIcon.getId() == R.id.menu_category_texture) {
        selectedCategoryIcon.setImageResource(R.drawable.i_textura_white);
      } else if (selectedCategoryIcon.getId() == R.id.menu_category_color) {
        selectedCategoryIcon.setImageResource(R.drawable.i_color_white);
      } else if (selectedCategoryIcon.getId() == R.id.menu_category_browse) {
        selectedCategoryIcon.setImageResource(R.drawable.i_top_browse2_white);
      } else if (selectedCategoryIcon.getId() == R.id.menu_category_gradient) {
        selectedCategoryIcon.setImageResource(R.drawable.gradient_white);
      }
    }

    selectedCategoryIcon = dialogView.findViewById(id);

    if (id == R.id.menu_category_texture) {
      selectedCategoryIcon.setImageResource(R.drawable.i_textura_pressed);
    } else if (id == R.id.menu_category_color) {
      selectedCategoryIcon.setImageResource(R.drawable.i_color_pressed);
    } else if (id == R.id.menu_category_browse) {
      selectedCategoryIcon.setImageResource(R.drawable.i_top_browse2_pressed);
    } else if (id == R.id.menu_category_gradient) {
      selectedCategoryIcon.setImageResource(R.drawable.gradient_on);
    }
  }

  /**
   * The bar is cleared and refilled in a fixed order: the optional add button, a spacer, then the
   * create button.
   */
  private void updateBottomBar(boolean add_button) {
    bottomBar.removeAllViews();
    if (add_button) {
      bottomBar.addAddButton();
    }
    bottomBar.addEmptyLayout();
    bottomBar.addCreateButton();
  }

  /**
   * Marks the tapped miniature in the pack adapter while a pack is open, otherwise in the shared
   * miniature adapter if one exists.
   */
  private void selectMiniature(int id, int position) {
    if (inPackView) {
      packAdapter.setSelectedPosition(position);
      packAdapter.setSelectedId(id);
    } else {
      if (miniatureAdapter != null) {
        miniatureAdapter.setSelectedPosition(position);
        miniatureAdapter.setSelectedId(id);
      }
    }
  }

  /**
   * The dialog registers as palette listener before the palette opens; onColorApplied clears the
   * registration again.
   */
  public void showPalette() {
    layerPanel.setPaletteListener(this);
    layerPanel.showPalette();
  }

  @Override
  public void onColorStripSelected(int color, int colorStrip) {
    layerPanel.setPaletteListener(this);
    layerPanel.applyColor(color, colorStrip);
  }

  @Override
  public void onColorPickerHidden() {
  }

  /**
   * Dispatches on the tapped view's id and the grid's adapter type. Add-on cells are FrameLayouts
   * whose child at index 1 is the CustomAddOnElementView. Tapping the already selected id does
   * nothing.
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    if (view.getId() == R.id.addon_install) {
      CustomAddOnElementView cview = (CustomAddOnElementView) ((FrameLayout) view).getChildAt(1);
      purchaseAddOn(cview);
    } else if (adapterView.getAdapter() instanceof PackTextureAdapter) {
      if (view.getId() == R.id.back_button) {
        showTexturesGrid();
      } else if (view.getId() < 1100) {
        // ids below 1100 open a pack
        showPackTextures(view.getId());
      } else if (selectedId != view.getId()) {
        onTextureSelected(view.getId(), position);
      }
    } else if (view.getId() == R.id.add_on_get_more) {
      // The request code equals the packtype extra, so onActivityResult can tell which list to
      // reload when no pack id comes back.
      Intent intent = new Intent(getActivity(), AddOnsSwipeyTabsActivity.class);
      if (selectedCategoryIcon.getId() == R.id.menu_category_texture) {
        intent.putExtra("packtype", 300);
        startActivityForResult(intent, 300);
      } else {
        intent.putExtra("packtype", 1200);
        startActivityForResult(intent, 1200);
      }
    } else if (view.getId() == R.id.addon_installed) {
      CustomAddOnElementView cview = (CustomAddOnElementView) ((FrameLayout) view).getChildAt(1);
      onAddOnSelected(cview);
      updateBottomBar(false);
    } else if (view.getId() == R.id.back_button) {
      navigateBack();
    } else if (view.getId() == R.id.add_texture) {
      openPhotoBrowser(101);
    } else if (selectedId != view.getId()) {
      onTextureSelected(view.getId(), position);
    }
  }

  /**
   * Ids below 1000 are built-in or pack textures whose known size becomes the canvas size; a
   * position of -1 means it is looked up. Gradient ids change only the selection and leave the
   * size alone. Any other id must point to an existing file, or an alert is shown and the
   * selection stays.
   */
  private void onTextureSelected(int id, int position) {
    if (id < 1000) {
      selectedId = id;
      if (TextureManager.isBuiltInTexture(selectedId) || TextureManager.isPackTexture(selectedId)) {
        Point size = TextureManager.getInstance().getTextureSize(selectedId);
        canvasWidth = size.x;
        canvasHeight = size.y;
        widthEdit.setText(String.valueOf(canvasWidth));
        heightEdit.setText(String.valueOf(canvasHeight));
      }
      selectMiniature(id, position == -1 ? findPosition(id) : position);
    } else if (GradientManager.isGradientId(id)) {
      selectedId = id;
      if (browseMode) {
        packTextureAdapter.setSelectedPosition(position);
        packTextureAdapter.setSelectedId(id);
      } else {
        textureAdapter.setSelectedPosition(position);
        textureAdapter.setSelectedId(id);
      }
    } else if (TextureManager.getInstance().getTexture(id).getPath() != null
        && new File(TextureManager.getInstance().getTexture(id).getPath()).isFile()) {
      selectedId = id;
      Texture texture = TextureManager.getInstance().getTexture(selectedId);
      Point size = BitmapUtils.getImageSize(texture.getPath());
      // For user textures a 90 or 270 EXIF rotation swaps the sides, so a 4000x3000 file rotated
      // 90 gives a 3000x4000 canvas. Other file textures keep the previous canvas size, although
      // the fields are rewritten.
      if (TextureManager.isUserTexture(selectedId)) {
        int orientation = ExifUtils.getRotationDegrees(TextureManager.getInstance().getTexture(selectedId).getPath());
        if (orientation == 90 || orientation == 270) {
          canvasWidth = size.y;
          canvasHeight = size.x;
        } else {
          canvasWidth = size.x;
          canvasHeight = size.y;
        }
      }
      widthEdit.setText(String.valueOf(canvasWidth));
      heightEdit.setText(String.valueOf(canvasHeight));
      selectMiniature(id, position == -1 ? findPosition(id) : position);
    } else {
      String message = getResources().getString(R.string.file_not_found);
      new AlertDialog.Builder(getActivity()).setMessage(message).show();
    }
  }

  /**
   * Returns 0 when no miniature adapter exists yet.
   */
  private int findPosition(int textureId) {
    if (miniatureAdapter == null) {
      return 0;
    }
    return miniatureAdapter.getPosition(textureId);
  }

  /**
   * A PHOTO_BROWSER_TYPE preference of 1 selects the in-app picker, otherwise the system gallery
   * opens; either one returns through onActivityResult with requestCode.
   */
  private void openPhotoBrowser(int requestCode) {
    if (PSApplication.getInstance().getPreferences().getInt("PHOTO_BROWSER_TYPE") == 1) {
      ActivityNavigationHelper.startPhotoSelection(getActivity(), requestCode, true, false, 0);
    } else {
      PSApplication.startGallery(getActivity(), requestCode, false);
    }
  }

  /**
   * Nothing is started while the add-on is already downloading or installed; progress then arrives
   * through DownloadProgressReceiver.
   */
  public void purchaseAddOn(PackListItem addOn) {
    if (!addOn.isDownloading() && !addOn.getPack().isInstalled()) {
      purchaseManager.purchase(null, new PurchaseParams(addOn.getPack().getSku(), addOn.getPack().getPackId(), 0), 0);
    }
  }

  /**
   * Only RESULT_OK results are handled. Request 101 is a picked photo, and any other code returns
   * from the add-ons screen.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onActivityResult(final int requestCode, int resultCode, Intent data) {
    if (resultCode == getActivity().RESULT_OK) {
      if (requestCode == 101) {
        if (data != null) {
          ArrayList<String> attachedPhotos = (ArrayList<String>) data.getSerializableExtra(
              "SELECTED_PHOTOS_URL_LIST_KEY");
          // Multi-select pickers may return only ClipData, so its URIs are gathered when the list
          // extra is missing. The first entry then wins over data.getData().
          if (PSApplication.isJellyBeanOrHigher() && attachedPhotos == null && data.getClipData() != null) {
            ClipData cd = data.getClipData();
            int itemCount = cd.getItemCount();
            attachedPhotos = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
              ClipData.Item item = cd.getItemAt(i);
              attachedPhotos.add(item.getUri().toString());
            }
          }
          Uri uri = data.getData();
          if (attachedPhotos != null && attachedPhotos.size() > 0) {
            uri = Uri.parse(attachedPhotos.get(0));
          }

          // The photo is registered and saved as a user texture and becomes the selection, and the
          // canvas takes its size with the same rotation swap as onTextureSelected.
          String path = PSApplication.getInstance().getPathFromUri(uri);
          int externalTextureId = TextureManager.getInstance().addTexture(path);

          Texture texture = TextureManager.getInstance().getTexture(externalTextureId);
          texture.updateTimestamp();

          TextureManager.saveUserTexture(externalTextureId);

          selectedId = externalTextureId;
          Point size = TextureManager.getInstance().getTextureSize(selectedId);

          if (TextureManager.isUserTexture(selectedId)) {
            int orientation = ExifUtils.getRotationDegrees(TextureManager.getInstance().getTexture(selectedId).getPath());
            if (orientation == 90 || orientation == 270) {
              canvasWidth = size.y;
              canvasHeight = size.x;
            } else {
              canvasWidth = size.x;
              canvasHeight = size.y;
            }
          }

          widthEdit.setText(String.valueOf(canvasWidth));
          heightEdit.setText(String.valueOf(canvasHeight));

          // The forced rebuild makes the new texture appear in the browse grid before it is
          // highlighted and redrawn.
          showMiniaturesGrid(true);
          setMiniatureSelection(externalTextureId);
          refreshGrid();
          updateBottomBar(false);
        }
      } else {
        // check if there is installed pack and show it
        if (data != null && data.getExtras() != null && !data.getExtras().isEmpty()) {
          // A missing extra gives pack id 0.
          int packId = data.getExtras().getInt("LAST_DOWNLOADED_PACK_ID", 0);
          // pack already installed
          if (PackagesStore.getInstance().isInstalled(packId) && PackagesStore.isTexturePack(packId)) {
            showPackMiniatures(packId);
          }
        }
        else {
          if (requestCode == 300) { // textures
            showTextureList(false);
          } else if (requestCode == 1200) {
            showMiniaturesGrid(false);
          }
        }
        // Refreshes the shared adapter on every path so newly installed packs show up.
        if (miniatureAdapter != null) {
          miniatureAdapter.refresh();
        }
      }
    }
  }

  private void setMiniatureSelection(int id) {
    if (miniatureAdapter != null) {
      miniatureAdapter.setSelectedId(id);
    }
  }

  /**
   * Notifies whichever adapter the grid currently shows, then forces its item views to redraw.
   */
  private void refreshGrid() {
    BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
      gridView.invalidate();
      gridView.invalidateViews();
    }
  }

  /**
   * Pairs with the registration in onCreateDialog so the receiver does not outlive the fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (downloadReceiver != null) {
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
    }
  }

  /**
   * LocalBroadcastManager delivers on the main thread, so the handler below can touch views
   * directly.
   */
  private class DownloadProgressReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      int code = intent.getExtras().getInt("INTERNAL_CODE_KEY");
      int packId = intent.getExtras().getInt("INTERNAL_CODE_PACK_ID");
      int data = intent.getExtras().getInt(
          "INTERNAL_CODE_DATA");
      updateDownloadProgress(code, packId, data, miniatureAdapter);
    }
  }


  /**
   * Code 2 adds the pack to the adapter if absent, codes 1 and 2 mark its element as downloading,
   * and every code passes data to onProgress. Codes 3 and 4 clear the downloading state and
   * refresh the adapter. Code 3 opens the pack only when downloading is set, and code 4 drops the
   * element's cached view. Nothing happens without an adapter or without a matching element.
   */
  private void updateDownloadProgress(int code, int packId, int data,
                                      MiniatureAdapter adapter) {
    if (adapter != null) {
      if (code == 2) {
        if (!adapter.containsPack(packId)) {
          adapter.addPack(packId, false);
        }
      }
      CustomAddOnElementView view = adapter.findAddOnView(packId);
      if (view != null) {
        if (code == 1 || code == 2) {
          view.setDownloadingState(true);
        }
        view.onProgress(data);
        if (code == 3
            || code == 4) {
          view.setDownloadingState(false);
          adapter.refresh();
          if (code == 3) {
            if (downloading) {
              if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
              }
              downloading = false;
              showPackMiniatures(packId);
              updateBottomBar(false);
            }
          } else {
            CustomAddOnElementView.removeFromCache(packId);
            view.invalidate();
          }
        }
      }
    }
  }

  @Override
  public void onColorChanged(int color) {
  }

  /**
   * Detaching here ends the registration made in showPalette.
   */
  @Override
  public void onColorApplied(boolean isColorApplied) {
    layerPanel.setPaletteListener((PaletteView.PaletteListener) null);
  }

  /**
   * Runs on the worker thread started by createEmptyLayer and returns the temp file path, or null
   * when any exception other than OutOfMemoryError occurs.
   */
  private String createLayerFile(int width, int height) {
    String mediaFilePath = null;
    try {
      Bitmap layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      if (selectedId == -1) {
        layerBitmap.eraseColor(selectedColor);
      } else {
        // gradient or texture
        if (GradientManager.isGradientId(selectedId)) {
          layerBitmap = GradientManager.getInstance().getGradientBitmap(selectedId, width, height, layerBitmap);
        } else {
          Bitmap texture = TextureManager.getInstance().getTextureBitmap(selectedId);
          if (TextureManager.isUserTexture(selectedId)) {
            int orientation = ExifUtils.getRotationDegrees(TextureManager.getInstance().getTexture(selectedId).getPath());
            // The texture bitmap is rotated to match the swapped canvas sides chosen at selection
            // time.
            if (orientation != 0) {
              Matrix textureMatrix = new Matrix();
              textureMatrix.postRotate(orientation);
              int textureWidth = texture.getWidth();
              int textureHeight = texture.getHeight();
              texture = Bitmap.createBitmap(texture, 0, 0, textureWidth, textureHeight,
                  textureMatrix, false);
            }
          }
          Paint paint = new Paint();
          Canvas canvas = new Canvas(layerBitmap);

          if (texture != null && !texture.isRecycled()) {
            // tile the texture over the whole layer
            int x = 0;
            int y = 0;
            // For a 1000 px wide layer and a 300x200 tile, x goes 0, 300, 600, 900 and then 1200,
            // which ends the row and moves y down 200. Rows repeat until y reaches the height, and
            // tiles past the edges are clipped by the canvas.
            while (y < height) {
              canvas.drawBitmap(texture, x, y, paint);
              x += texture.getWidth();
              if (x >= width)
              {
                x = 0;
                y += texture.getHeight();
              }
            }
            // Recycled after tiling, because the texture bitmap is not used again here.
            texture.recycle();
          }
        }
      }
      // If memory runs out, the catch below calls this method again at half size, so 4000x3000
      // becomes 2000x1500.
      mediaFilePath = FileIOTools.save2TempFile(layerBitmap, null);
    } catch (OutOfMemoryError e) {
      // retry at half size
      mediaFilePath = createLayerFile(width / 2, height / 2);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mediaFilePath;
  }

  /**
   * Empty fields or a side below 1 only show a toast. Otherwise the layer is rendered off the UI
   * thread behind the wait dialog.
   */
  private void createEmptyLayer() {
    if (heightEdit.getText().toString().isEmpty() || widthEdit.getText().toString().isEmpty()) {
      Toast.makeText(getActivity(), R.string.empty_layer_incorrect_size, Toast.LENGTH_LONG).show();
      return;
    }
    canvasWidth = Integer.parseInt(widthEdit.getText().toString());
    canvasHeight = Integer.parseInt(heightEdit.getText().toString());
    if (canvasWidth < 1 || canvasHeight < 1) {
      Toast.makeText(getActivity(), R.string.empty_layer_incorrect_size, Toast.LENGTH_LONG).show();
      return;
    }
    waitDialog.showDelayed(0);

    new Thread(new Runnable() {
      @Override
      public void run() {
        final String mediaFilePath = createLayerFile(canvasWidth, canvasHeight);
        // On success, the cookie holder is cleared, the path is stored under SELECTED_PATH, and
        // the main menu is opened while this dialog and its activity close; a null path only shows
        // an error toast.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (mediaFilePath == null) {
              waitDialog.dismiss();
              Toast.makeText(getActivity(), R.string.empty_layer_error, Toast.LENGTH_LONG).show();
            } else {
              waitDialog.dismiss();
              PSApplication.getInstance().setCookieHolder((EditableImage) null);
              PSApplication.getInstance().getPreferences().putString("SELECTED_PATH", mediaFilePath);
              dismiss();
              startActivity(new Intent(getActivity(), MainMenuActivity.class));
              getActivity().finish();
            }
          }
        });
      }
    }).start();
  }

  /**
   * False before onCreateDialog has built the dialog.
   */
  public boolean isDialogShowing() {
    return alertDialog != null && alertDialog.isShowing();
  }
}
