/*
 * Lets the user place stickers or decor items over the image held by the application's cookie
 * holder, style each one (fill color, border, glow, opacity) and then commit the result. The
 * activity is entered in one of two ways. From inside the app, it restores a saved operation or
 * preset and, on apply, renders the stickers into the bitmap as an operation. From another app,
 * via the EDIT_STICKER or EDIT_DECOR action, it returns JSON cookies with readable URIs instead of
 * rendering. The editMode field, together with the visibility of the color panel, palette, color
 * picker and glow buttons, forms a small state machine that onBackPressed and the apply button
 * both unwind from the innermost layer outward. Per-clipart border slider values and border colors
 * live in two maps keyed by clipart id and are saved across recreation along with the sticker
 * cookies.
 */
package com.ixlevia.cliparts.visual;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import androidx.palette.graphics.Palette;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixlevia.cliparts.model.Clipart;
import com.ixlevia.cliparts.utils.ClipartManager;
import com.ixlevia.cliparts.utils.DecorManager;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.StickerRenderer;
import com.ixlevia.telmelix.billing.BillingManager;
import com.ixlevia.telmelix.billing.inventory.PlayBillingInventory;
import com.ixlevia.telmelix.collage.components.CollageLayerPanel;
import com.ixlevia.telmelix.collage.style.StyleGenerator;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.history.OperationsManager;
import com.ixlevia.telmelix.utils.PSFileProvider;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.ActivityHelper;
import app.prefs2.PreferenceStore;
import com.ixlevia.telmelix.utils.TimeUtils;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import com.ixlevia.telmelix.visual.adapters.StripAdapter;
import com.ixlevia.telmelix.visual.adapters.ClipartAdapter;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.ComponentListener;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBarListener;
import com.ixlevia.telmelix.visual.components.OnProgressChangeListener;
import com.ixlevia.telmelix.visual.components.PackDownloadDialog;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import com.ixlevia.belnebex.utils.GridPainter;
import com.ixlevia.belnebex.visual.components.ColorSelectListener;
import com.ixlevia.belnebex.visual.components.frames.ChooseColorView;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.svgrender.SvgImageView;
import com.ixlevia.svgrender.SvgPlacer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditorStickersActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PaletteView.PaletteListener, ColorPickerView.ColorPickerListener,
        OnProgressChangeListener, ComponentListener, ColorPanelListener,
        CustomScrollBarListener, ColorPickerCallback {

	/**
	 * Row of edit actions for the active sticker; its adapter is swapped among the three
	 * ClipartAdapter instances depending on whether the active item is a bitmap, a colored clipart
	 * or a plain one.
	 */
	private AdapterView<ListAdapter> stickerList;
	private SvgImageView stickerView;
	private ClipartAdapter stickerAdapter;
	private ClipartAdapter colorAdapter;
	private ClipartAdapter decorAdapter;
	/**
	 * Chooses DecorManager over ClipartManager for every clipart lookup; set from the IS_DECOR
	 * extra and possibly overridden from an external cookie in handleEditIntent.
	 */
	private boolean isDecor;
	private CollageLayerPanel colorMenu;
	/**
	 * Slider container most recently created by the bottom bar; the border listener reads its
	 * index 1, and it is nulled when the last sticker is deleted.
	 */
	private ScrollBarContainer scrollBarContainer;
    private int borderColor;
    private int glowColor;
	/**
	 * Border slider value per clipart id; a stored value v means border width (v + borderOffset) /
	 * borderDivisor and slider position v + borderOffset, so v = 0 gives width 10 at position 50
	 * and v = -50 gives width 0. Copies of the same clipart share one entry.
	 */
	private Map<Integer, Integer> scrollBarValues;
    /**
     * Border color per clipart id, read back by selectSticker to preselect the color panel.
     */
    private Map<Integer, Integer> colorValues;
    /**
     * Id of the clipart most recently loaded from an intent; onActivityResult uses it to sync the
     * slider.
     */
    private int lastAddedClipartId;
	private BottomBar bottomBar;
	private View glowSizeButton;
	private View glowColorButton;
    private LinearLayout glowButtonsLayout;

    private DownloadReceiver downloadReceiver;

	/**
	 * Set when the activity was launched with the external edit action; it switches saveAndFinish
	 * and cancellation to returning results instead of creating an operation.
	 */
	private boolean openedFromAnotherApp = false;
	private boolean isNewFromOtherApp;
	private String anotherAppPackage;
	/**
	 * Cookies received from the calling app; all except the last one are kept here and echoed back
	 * unchanged ahead of the edited ones on save.
	 */
	private JSONArray anotherAppCookies;
	private ImageView shuffleButton;
    /**
     * Generated asynchronously from the source bitmap by initPalette; it stays null if generation
     * fails or has not finished yet.
     */
    private Palette palette;
    /**
     * Palette swatches sorted by population, most common first; shuffleColors draws random colors
     * from them.
     */
    private List<Palette.Swatch> swatches;
    /**
     * Makes only the first shuffle use the palette's vibrant and muted picks; later shuffles draw
     * random swatches.
     */
    private boolean paletteApplied;
    /**
     * Display width and height in pixels captured in onCreate; both panel sizing methods read it,
     * so it must be set before colorMenu is built.
     */
    private int[] canvasSize;

    /**
     * Number of item-size cells the expanded color panel spans along its short axis.
     */
    protected int columns = PSApplication.isLargeScreen() ? 4 : 3;
    /**
     * Operation index being edited; -1 makes saveAndFinish append a new operation instead of
     * replacing one.
     */
    private int operationPosition = -1;
    private EditMode editMode = EditMode.NONE;
    /**
     * Set when the user accepts the pack advice dialog; the download receiver and that dialog's
     * dismiss handler both read and clear it.
     */
    private boolean advicePending;
    private DialogInterface alertDialog;
    private RelativeLayout rootLayout;
    private RelativeLayout editorContainer;

    private enum EditMode { NONE, COLOR, BORDER, GLOW }

    /**
     * Applies a fill color to the active element and makes it the committed sticker color,
     * persisted as a string. shuffleColors calls it directly, and cancelled palette or picker
     * edits call it to restore the last committed color.
     */
    private ColorSelectListener stickerColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int newColor) {
            stickerView.setActiveElementNewColor(newColor);
            stickerView.invalidate();
            stickerColor = newColor;
            colorMenu.getColorView().setLastColor(newColor);
            PSApplication.getInstance().getSettings().putString("STICKER_COLOR", String.valueOf(newColor));
        }
    };

    private ColorSelectListener borderColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int newColor) {
            // Border width comes from slider index 1, so a slider container must already exist;
            // for example, a slider value of 0 gives (0 + 50) / 5 = 10.
            stickerView.setBorderToTop(newColor, (scrollBarContainer.getValueByIndex(1) + borderOffset) / borderDivisor);
            stickerView.invalidate();
            borderColor = newColor;
            colorMenu.getColorView().setLastColor(newColor);
            // Records the color under the last added clipart id, not the active one.
            colorValues.put(lastAddedClipartId, borderColor);
            PSApplication.getInstance().getSettings().putString("STICKER_BORDER_COLOR", String.valueOf(newColor));
        }
    };

    /**
     * Stores and persists the glow color and applies it to the top element; it does not touch the
     * glow alpha or size.
     */
    private ColorSelectListener glowColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int newColor) {
            glowColor = newColor;
            colorMenu.getColorView().setLastColor(newColor);
            PSApplication.getInstance().getSettings().putString("STICKER_GLOW_COLOR", String.valueOf(newColor));
            stickerView.setGlowColor(newColor);
            stickerView.invalidate();
        }
    };
    private int stickerColor;

    /**
     * borderOffset converts between stored border values and slider positions, and borderDivisor
     * turns a slider position into a border width.
     */
    private int borderOffset = 50;
    private int borderDivisor = 5;
    private boolean borderDeferred;

	/**
	 * Unwinds one UI layer per press: color picker, then palette, then color panel, then glow
	 * buttons, then the advice dialog, then the save prompt or exit.
	 */
	@Override
	public void onBackPressed() {
		if (stickerView.isColorPickerVisible()) {
            finishColorEdit(false);
        } else if (colorMenu.isPaletteVisible()) {
			colorMenu.cancelPalette();
            if (editMode == EditMode.GLOW) {
                // Converts a 0–255 glow alpha to a slider percentage; for example, 127 / 2.55 =
                // 49.8 rounds to 50.
                int progress = Math.round(stickerView.getTopGlowAlpha() / 2.55f);
                showScrollBarWithColor(true, 25, R.id.menu_glow_color, progress, true, true);
            } else if (editMode == EditMode.BORDER) {
                // Position 50 corresponds to a stored border value of 0, which is width 10, for
                // stickers with no entry yet.
                int progress = 50;
                if (scrollBarValues.containsKey(stickerView.getActiveId())) {
                    progress = scrollBarValues.get(stickerView.getActiveId()) + borderOffset;
                }
                showScrollBarWithColor(true, 25, R.id.sticker_boder_size, progress, true, true);
            } else {
                showColorMenu(stickerColor);
            }
        } else if (colorMenu.isVisible()) {
			// Reverts the color view's uncommitted changes before deciding which menu to return
			// to.
			colorMenu.getColorView().cancelChanges();

            if (editMode == EditMode.GLOW) {
                colorMenu.setVisible(false);
                setPanelExpanded(false);
                glowButtonsLayout.setVisibility(View.VISIBLE);
                int progress = Math.round(stickerView.getTopGlowAlpha() / 2.55f);
                showScrollBar(true, 25, R.id.menu_glow_color, progress, true);
            } else {
                scheduleShuffleShow();
                if (editMode == EditMode.BORDER) {
                    editMode = EditMode.NONE;
                    // Leaving border editing when the active sticker has no stored border value
                    // removes the border entirely.
                    if (!borderDeferred && !scrollBarValues.containsKey(stickerView.getActiveId())) {
                        removeBorder();
                    }
                    borderDeferred = false;
                }
	    		stickerView.invalidate();
			    restoreEditMenu();
            }
		} else if (glowButtonsLayout.getVisibility() == View.VISIBLE) {
            resetEditMode();
		} else if (!showAdviceAlert()) {
            if (stickerView.isModified()) {
                showSaveDialog();
            } else {
                super.onBackPressed();
                // When external, the cookie holder is cleared and RESULT_CANCELED tells the caller
                // nothing was edited.
                if (openedFromAnotherApp) {
                    PSApplication.getInstance().setCookieHolder((EditableImage) null);
                    setResult(RESULT_CANCELED);
                }
            }
		}
	}

	private void openCliparts() {
        openClipartsForPack(-1);
    }

    /**
     * Resets the shared placement state before opening the picker; the request code is also passed
     * as "command", and onActivityResult loads the chosen id. packId -1 opens without a specific
     * pack.
     */
    private void openClipartsForPack(int packId) {
        SvgPlacer.reset();
        Intent intent = new Intent(this, ClipartSwipeyTabsActivity.class);
        intent.putExtra("command", 41);
        intent.putExtra("packId", packId);
        startActivityForResult(intent, 41);
    }

    private void openDecor() {
        openDecorForPack(-1);
    }

    /**
     * Decor counterpart of openClipartsForPack, using request code 43, which onActivityResult
     * routes to loadDecorFromIntent.
     */
    private void openDecorForPack(int packId) {
        SvgPlacer.reset();
        Intent intent = new Intent(this, DecorSwipeyTabsActivity.class);
        intent.putExtra("command", 43);
        intent.putExtra("packId", packId);
        startActivityForResult(intent, 43);
    }

    /**
     * The setup order matters: canvasSize must exist before colorMenu is built, the sticker color
     * must be validated before it is read, and the sticker maps must be created or restored before
     * any posted sticker runnable runs.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliparts_activity);

        // Listens for pack download broadcasts used after the advice dialog; onDestroy unregisters
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver = new DownloadReceiver(),
                new IntentFilter("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE"));

		// Publishes the grid view through a static field that onDestroy clears, so it does not
		// outlive the activity.
		GridPainter.instance = (GridPainter) findViewById(R.id.gridpainter);

		// The launching intent must carry extras; an IS_DECOR value of 1 selects decor mode.
		isDecor = getIntent().getExtras().getInt("IS_DECOR") == 1;
		setupActionBar(isDecor ? R.string.decor : R.string.stickers);

		bottomBar = (BottomBar) findViewById(R.id.configuration_component_layout);
		editorContainer = (RelativeLayout) findViewById(R.id.page_relative);

		stickerList = (AdapterView<ListAdapter>) findViewById(R.id.horizontal_list_view);
		stickerList.setOnItemClickListener(this);
		// Three adapters are built once and swapped on stickerList as the active item changes,
		// rather than recreated.
		stickerAdapter = new ClipartAdapter(this, 0);
		colorAdapter = new ClipartAdapter(this, 4);
		decorAdapter = new ClipartAdapter(this, 3);
		stickerList.setAdapter(isDecor ? decorAdapter : stickerAdapter);

		shuffleButton = (ImageView) findViewById(R.id.mb_shuffle);
		glowColorButton = findViewById(R.id.menu_glow_color);
        glowSizeButton = findViewById(R.id.menu_glow_size);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        canvasSize = new int[] { dm.widthPixels, dm.heightPixels };

		// createColorViewParams reads canvasSize and columns, which is why the display metrics are
		// taken first.
		colorMenu = new CollageLayerPanel(this, createColorViewParams());
        colorMenu.setColorPickerCallback((ColorPickerCallback) this);

		// Runs before stickerColor is read, so the initial fill is a color the color view
		// contains.
		ensureStickerColor();
		stickerColor = PSApplication.getInstance().getSettings().getInt("STICKER_COLOR");
		borderColor = PSApplication.getInstance().getSettings().getInt("STICKER_BORDER_COLOR");
        glowColor = PSApplication.getInstance().getSettings().getInt("STICKER_GLOW_COLOR");
        colorMenu.getColorView().setLastColor(stickerColor);

		PSApplication.getInstance().setCurrentActivity(this);

        stickerView = (SvgImageView) findViewById(R.id.dataImageView);

        // On a fresh start, handleEditIntent runs either now or, without storage permission, after
        // the request with code 117 returns in onRequestPermissionsResult.
        if (savedInstanceState == null) {
            if (!PSApplication.hasStoragePermission()) {
                requestStoragePermission(117);
            } else {
                handleEditIntent();
            }
        } else {
            openedFromAnotherApp = savedInstanceState.getBoolean("IS_OPENED_FROM_ANOTHER_APP");
            anotherAppPackage = savedInstanceState.getString("ANOTHER_APP_PACKAGE_NAME");

            // A missing or malformed saved cookie string falls back to an empty array, so
            // saveAndFinish still has something to iterate.
            try {
                anotherAppCookies = new JSONArray(savedInstanceState.getString("ANOTHER_APP_COOKIES"));
            } catch (Exception e) {
                anotherAppCookies = new JSONArray();
            }

            // The bitmap is set in a posted runnable; the cookie re-adds queued below run after
            // it.
            stickerView.post(new Runnable() {
                public void run() {
                    stickerView.setBitmap(BitmapUtils.prepareBitmap(PSApplication.getCookieHolder().getBitmap()));
                }
            });
        }

        // Palette generation reads the cookie holder's bitmap and finishes asynchronously, so
        // early shuffles may still see an empty swatch list.
        initPalette();

		if (savedInstanceState != null) {
			operationPosition = savedInstanceState.getInt("OPERATION_POSITION");
			lastAddedClipartId = savedInstanceState.getInt("LAST_ADDED_CLIPART");
			// The key spelling must match the one used in onSaveInstanceState exactly.
			scrollBarValues = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("SCROLlBAR_VALUES");
            colorValues = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("COLOR_VALUES");

			// Each saved sticker is re-added in its own posted runnable. A sticker with no stored
			// border value gets a width of (0 + 50) / 5 = 10.
			final Vector<SvgCookies> cookies = new Vector<SvgCookies>((Collection<SvgCookies>) savedInstanceState.getSerializable("CLIPARTS_COOKIES"));
			for (final SvgCookies cookie : cookies) {
                stickerView.post(new Runnable() {
                    public void run() {
			        	addSticker(cookie.getCookieId(), cookie, cookie.decor);
                        Integer value = scrollBarValues.get(cookie.getCookieId());
                        if (value == null) {
                            value = 0;
                        }
                        stickerView.setBorderToTop(cookie.getBorderColor(), (value + borderOffset) / borderDivisor);
                    }
                });
			}

			// The opacity slider and save controls appear only when at least one sticker was
			// restored.
			if (cookies.size() > 0) {
                scheduleShuffleShow();
                updateBottomBar(true);
            } else {
                updateBottomBar(false);
            }
		} else {
			// On a fresh start, a clipart or decor id carried by the launching intent is placed
			// right away.
			scrollBarValues = new HashMap<Integer, Integer>();
            colorValues = new HashMap<Integer, Integer>();
			if (isDecor) {
				loadDecorFromIntent(getIntent());
			} else {
				loadClipartFromIntent(getIntent());
			}
            updateBottomBar(false);
		}

        // keep the active sticker out from under the expanded color panel
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // Runs on every global layout pass, so the offsets follow panel visibility changes.
        // Landscape compares the active sticker's right edge with the panel's left edge; portrait
        // compares its bottom with the panel's top.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                if (PSApplication.isLandscape()) {
                    if (colorMenu.isVisible() && stickerView.getElementCount() > 0) {
                        colorMenu.getColorView().getGlobalVisibleRect(r);
                        if (stickerView.getActiveRight() > r.left) {
                            stickerView.setBaseOffsetX(r.left);
                            stickerView.invalidate();
                        }
                    } else {
                        stickerView.resetBaseOffsetX();
                        stickerView.invalidate();
                    }
                } else {
                    rootLayout.getWindowVisibleDisplayFrame(r);
                    if (colorMenu.isVisible() && stickerView.getElementCount() > 0) {
                        Window window = getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(r);
                        // The decor view's visible frame top is the status bar height, which is
                        // subtracted from the panel's global top before comparing.
                        int statusHeight = r.top;
                        colorMenu.getColorView().getGlobalVisibleRect(r);
                        if (stickerView.getActiveBottom() > r.top - statusHeight) {
                            stickerView.setBaseOffsetY(r.top - statusHeight);
                            stickerView.invalidate();
                        }
                    } else {
                        stickerView.resetBaseOffsetY();
                        stickerView.invalidate();
                    }
                }
            }
        });

        // Looked up last; the back and click handlers that use it run only after onCreate returns.
        glowButtonsLayout = (LinearLayout) findViewById(R.id.text_glow_menu_buttons_layout);
	}

    /**
     * Branches on the intent action: external edit requests load the caller's cookies, while
     * anything else restores a preset or a stored operation after the bitmap is set.
     */
    private void handleEditIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        if ("com.ixlevia.telmelix.action.EDIT_STICKER".equals(action)
                || "com.ixlevia.telmelix.action.EDIT_DECOR".equals(action)) {
            openedFromAnotherApp = true;
            String selectedPath = intent.getExtras().getString("PS_EXTRA_FILE_PATH");
            // The path is persisted under SELECTED_PATH, and the app is marked as being in an
            // external edit session.
            PSApplication.getInstance().getSettings().putString("SELECTED_PATH", selectedPath);

            PSApplication.getInstance().setCookieHolder((EditableImage) null);
            PSApplication.setExternalEdit(true);

            anotherAppPackage = intent.getExtras().getString("PS_EXTRA_POSTERS_PACKAGE_NAME");

            try {
                anotherAppCookies = new JSONArray(intent.getExtras().getString("PS_EXTRA_COOKIE"));
            } catch (Exception e) {
                anotherAppCookies = new JSONArray();
            }

            isNewFromOtherApp = intent.getExtras().getBoolean("PS_EXTRA_IS_NEW");
            final int version = intent.getExtras().getInt("CP_VERSION_CODE");
            // Version 0 callers do not mark decor explicitly, so the mode is inferred from the
            // last cookie.
            if (version == 0 && !isNewFromOtherApp && anotherAppCookies.length() > 0) {
                // decor items use ids from 101100 upward
                SvgCookies cTemp = new SvgCookies(anotherAppCookies.optJSONObject(anotherAppCookies.length() - 1));
                isDecor = cTemp.getCookieId() >= 101100;
            }

            stickerView.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.setBitmap(BitmapUtils.prepareBitmap(PSApplication.getCookieHolder().getBitmap()));

                    // A new edit opens the matching picker as soon as the bitmap is in place.
                    if (isNewFromOtherApp) {
                        if (isDecor) {
                            openDecor();
                        } else {
                            openCliparts();
                        }
                    }
                }
            });

            // Only the last cookie is loaded for editing; for example, with three cookies the
            // first two are kept in anotherAppCookies and the third is placed on the canvas.
            if (!isNewFromOtherApp && anotherAppCookies.length() > 0) {
                final JSONObject obj = anotherAppCookies.optJSONObject(anotherAppCookies.length() - 1);
                JSONArray array = new JSONArray();

                for (int i = 0; i < anotherAppCookies.length() - 1; i++) {
                    array.put(anotherAppCookies.optJSONObject(i));
                }

                anotherAppCookies = array;

                if (obj != null) {
                    final SvgCookies cookie = new SvgCookies(obj);
                    // Version 0 cookies take their decor flag from the mode inferred above.
                    if (version == 0) {
                        cookie.decor = isDecor;
                    }

                    stickerView.post(new Runnable() {
                        public void run() {
                            addSticker(cookie.getCookieId(), cookie, cookie.decor);
                        }
                    });

                    if (!isDecor) {
                        scheduleShuffleShow();
                    }
                }

                updateBottomBar(true);
            } else {
                updateBottomBar(false);
            }
        } else {
            stickerView.post(new Runnable() {
                public void run() {
                    stickerView.setBitmap(BitmapUtils.prepareBitmap(PSApplication.getCookieHolder().getBitmap()));

                    // A preset edit restores the preset's last operation and then clears the
                    // preset. Otherwise loadOperation ignores any position that does not hold a
                    // sticker operation.
                    if (getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
                        if (PSApplication.getInstance().getPreset() != null) {
                            List<Operation> operations = PSApplication.getInstance().getPreset().getOperations();
                            restoreOperation(operations.get(operations.size() - 1));
                            PSApplication.getInstance().clearPreset();
                        }
                    } else {
                        loadOperation(getIntent().getIntExtra("OPERATION_POSITION", -1));
                    }
                }
            });
        }
    }

	/**
	 * Persists what onCreate needs to rebuild the session: placed sticker cookies, both
	 * per-clipart maps, external caller data and the operation position.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("CLIPARTS_COOKIES", (Vector<SvgCookies>) stickerView.saveCookies());
		outState.putInt("LAST_ADDED_CLIPART", lastAddedClipartId);
        outState.putSerializable("COLOR_VALUES", (HashMap<Integer, Integer>) colorValues);
		outState.putSerializable("SCROLlBAR_VALUES", (HashMap<Integer, Integer>) scrollBarValues);
        outState.putBoolean("IS_OPENED_FROM_ANOTHER_APP", openedFromAnotherApp);
        outState.putString("ANOTHER_APP_PACKAGE_NAME", anotherAppPackage);
        outState.putInt("OPERATION_POSITION", operationPosition);
        // The cookie string is written only when non-null; onCreate falls back to an empty array
        // otherwise.
        if (anotherAppCookies != null) {
            outState.putString("ANOTHER_APP_COOKIES", anotherAppCookies.toString());
        }
    }

	/**
	 * Does not call super, so the framework's view-state restoration is skipped; all state is
	 * rebuilt in onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        GridPainter.instance = null;

        // Unregister failures are ignored so destruction always completes.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        } catch (Exception e) {}
	}

	private void setListVisible(boolean visible) {
		stickerList.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

    /**
     * Starts with an empty swatch list, then asynchronously replaces it with up to 20 swatches
     * sorted by descending population; for example, populations 30, 120 and 5 become 120, 30, 5.
     * If the builder throws, the list stays empty and shuffleColors falls back to generated
     * colors.
     */
    private void initPalette() {
        swatches = new ArrayList<Palette.Swatch>(20);

        try {
            Palette.Builder builder = new Palette.Builder(PSApplication.getCookieHolder().getBitmap());
            builder.maximumColorCount(20);
            builder.generate(new Palette.PaletteAsyncListener() {
                public void onGenerated(Palette palette) {
                    if (palette != null) {
                        EditorStickersActivity.this.palette = palette;
                        EditorStickersActivity.this.swatches = new ArrayList<Palette.Swatch>(
                                palette.getSwatches());

                        Collections.sort(swatches, new Comparator<Palette.Swatch>() {
                            @Override
                            public int compare(Palette.Swatch o1, Palette.Swatch o2) {
                                return o2.getPopulation() - o1.getPopulation();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {}
    }

	/**
	 * Code 117 returns from the app settings screen, so permission is checked again. Picker
	 * results reload the chosen item, and any other request code 0 refreshes the bottom bar.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 117) {
            if (!PSApplication.hasStoragePermission()) {
                showPermissionDenied();
            } else {
                handleEditIntent();
            }
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 41 || requestCode == 43)) {
			setListVisible(true);
			if (requestCode == 41) {
				loadClipartFromIntent(data);
			} else {
				loadDecorFromIntent(data);
			}
            // lastAddedClipartId was just updated by the loader, so the slider is synced to the
            // new item's stored value.
            updateScrollBarValues(lastAddedClipartId);
		} else {
    		if (requestCode == 0) {
                updateBottomBar(stickerView.hasElements());
		    }
        }
	}

	/**
	 * Does nothing unless the intent carries an "id". It picks the action adapter from the clipart
	 * type, seeds the border value from the saved setting and the border color from the current
	 * one, then places the sticker in a posted runnable.
	 */
	private void loadClipartFromIntent(Intent data) {
		final Bundle bundle = data.getExtras();
		if (bundle != null && bundle.containsKey("id")) {
			final int clipartId = (Integer) bundle.get("id");
			lastAddedClipartId = clipartId;

            final Clipart clipart = ClipartManager.getInstance().getClipart(clipartId);
            if (clipart != null) {
                stickerList.setAdapter(clipart.isPng() ? decorAdapter : ClipartManager.isColored(clipartId) ? colorAdapter : stickerAdapter);
			}

			scrollBarValues.put(lastAddedClipartId, PSApplication.getInstance().getSettings().getInt("STICKER_BORDER_SIZE"));
            colorValues.put(lastAddedClipartId, borderColor);
			PSApplication.getInstance().getSettings().putInt("LAST_STICKER_ID", lastAddedClipartId);

            stickerView.post(new Runnable() {
                public void run() {
                    addSticker(clipartId, null, false);
                    refreshFavoriteButton();
                    if (clipart != null && !ClipartManager.isColored(clipart.getId())) {
                        // Colored cliparts get no automatic border; others get width (stored + 50)
                        // / 5, so a stored 0 gives 10.
                        stickerView.setBorderToTop(borderColor, (scrollBarValues.get(lastAddedClipartId) + borderOffset) / borderDivisor);
                    }
                    if (clipart != null) {
                        // Bitmap cliparts cannot be recolored, so the shuffle button is hidden for
                        // them.
                        if (clipart.isPng()) {
                            hideShuffleButton();
                        } else {
                            scheduleShuffleShow();
                        }
                    }
                }
            });
		}
	}

	/**
	 * Decor gets a border slider entry but no color entry and no border applied.
	 */
	private void loadDecorFromIntent(Intent data) {
		final Bundle bundle = data.getExtras();
		if (bundle != null && bundle.containsKey("id")) {
			final int clipartId = (Integer) bundle.get("id");
			lastAddedClipartId = clipartId;
			scrollBarValues.put(lastAddedClipartId, PSApplication.getInstance().getSettings().getInt("STICKER_BORDER_SIZE"));
			PSApplication.getInstance().getSettings().putInt("LAST_DECOR_ID", lastAddedClipartId);
            stickerView.post(new Runnable() {
                public void run() {
                    addSticker(clipartId, null, true);
                }
            });
		}

	}

	/**
	 * When no elements remain, the slider container is dropped, so updateScrollBarValues skips it
	 * and the bar loses its delete and favorite buttons.
	 */
	private void deleteSticker() {
		stickerView.removeLast();
		if (!stickerView.hasElements()) {
            scrollBarContainer = null;
            updateBottomBar(false);
            hideShuffleButton();
        } else {
		    updateStickerAdapter();
        }
	    refreshFavoriteButton();
	}

	private void addSticker(int clipartId, SvgCookies cookies, boolean decor) {
		addStickerToCanvas(clipartId, cookies, decor, true);
	}

	/**
	 * Looks up the clipart in the manager matching the decor flag and adds it; non-decor items
	 * take the cookie's color, or the current sticker color when there is no cookie. Failures are
	 * reported with the sticker id, and the bottom bar is still refreshed when requested.
	 */
	private void addStickerToCanvas(int clipartId, SvgCookies cookies, boolean decor, boolean updateBottomBar) {
        Clipart clipart = null;
		try {
            if (decor) {
                clipart = DecorManager.getInstance().getClipart(clipartId);
            } else {
                clipart = ClipartManager.getInstance().getClipart(clipartId);
            }

            stickerView.addClipart(clipart, clipartId, cookies, decor);
			if (!decor) {
				stickerView.setActiveElementNewColor(cookies != null ? cookies.getNewColor() : stickerColor);
			}
        } catch (Exception e) {
            Crashlytics.setInt("sticker_id", clipartId);
            if (clipart != null) {
                // The resource id is reported when non-zero; otherwise the file path is.
                Crashlytics.setString("sticker_path", clipart.getResId() != 0 ? String.valueOf(clipart.getResId()) : clipart.getPath());
                Crashlytics.logException(e);
            } else {
                Crashlytics.logException(new Exception("Adding sticker, clipart is null"));
            }
		}

		if (updateBottomBar) {
            updateBottomBar(true);
        }
	}

	/**
	 * Each button id maps to one action. The apply button walks the same layered order as
	 * onBackPressed but commits changes instead of cancelling them.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.bottom_bar_zoom_in:
                stickerView.zoomIn();
                break;
			case R.id.bottom_bar_zoom_out:
				stickerView.zoomOut();
				break;
            case R.id.bottom_bar_apply_button:
                // Copies the picked color into the panel and refreshes its swatches before leaving
                // picker mode.
                if (stickerView.isColorPickerVisible()) {
                    colorMenu.setPickedColor(stickerView.getColorPickerColor());
                    colorMenu.refreshColors();
                    finishColorEdit(true);
                } else if (colorMenu.isPaletteVisible()) {
					colorMenu.applyPalette();
					colorMenu.refreshColors();
                    if (editMode == EditMode.GLOW) {
                        int progress = Math.round(stickerView.getTopGlowAlpha() / 2.55f);
                        showScrollBarWithColor(true, 25, R.id.menu_glow_color, progress, true, true);
                    } else if (editMode == EditMode.BORDER) {
                        int progress = 50;
                        if (scrollBarValues.containsKey(stickerView.getActiveId())) {
                            progress = scrollBarValues.get(stickerView.getActiveId()) + borderOffset;
                        }
                        showScrollBarWithColor(true, 25, R.id.sticker_boder_size, progress, true, true);
                    } else {
                        showColorMenu(stickerColor);
                    }
				} else if (colorMenu.isVisible()) {
                    if (editMode == EditMode.GLOW) {
                        colorMenu.setVisible(false);
                        glowButtonsLayout.setVisibility(View.VISIBLE);
                        setPanelExpanded(false);
                        int progress = Math.round(stickerView.getTopGlowAlpha() / 2.55f);
                        showScrollBar(true, 25, R.id.menu_glow_color, progress, true);
                    } else {
                        scheduleShuffleShow();
                        if (editMode == EditMode.BORDER) {
                            editMode = EditMode.NONE;
                            borderDeferred = false;
                        }
                        stickerView.invalidate();
                        restoreEditMenu();
                    }
                } else if (glowButtonsLayout.getVisibility() == View.VISIBLE) {
                    resetEditMode();
                    setListVisible(true);
                } else {
                    // With nothing placed and no stored operation being edited, the activity
                    // finishes without creating an operation.
                    if (stickerView.getElementCount() <= 0 && getIntent().getIntExtra("OPERATION_POSITION", -1) == -1) {
                        if (openedFromAnotherApp) {
                            PSApplication.getInstance().setCookieHolder((EditableImage) null);
                            setResult(Activity.RESULT_CANCELED);
                        }
                        finish();
                    } else {
                        applyStickers();
                    }
                }
                break;
            case R.id.bottom_bar_cross_button:
                if (stickerView.isColorPickerVisible()) {
                    finishColorEdit(false);
                } else {
                    scheduleShuffleShow();
                    // Cancel removes the border in border mode and resets the glow in any other
                    // mode.
                    if (editMode == EditMode.BORDER) {
                        removeBorder();
                    } else {
                        resetGlow();
                    }
                    setListVisible(true);
                }
                break;
            case R.id.bottom_bar_add_button:
                // While the color panel is open, the add button opens the palette instead of a
                // picker.
                if (colorMenu.isVisible()) {
                    openPalette();
                } else {
                    if (isDecor) {
                        openDecor();
                    } else {
                        openCliparts();
                    }
                }
                break;
            case R.id.bottom_bar_delete_button:
                deleteSticker();
                break;
            case R.id.bottom_bar_color_picker:
                startColorPicker();
                break;
			case R.id.bottom_bar_favorite_button:
				toggleFavorite();
				break;
			case R.id.mb_shuffle:
				shuffleColors();
				break;
            case R.id.menu_glow_color:
                glowColorButton.setSelected(true);
                glowSizeButton.setSelected(false);
                setPanelExpanded(true);
                ChooseColorView cv1 = colorMenu.getColorView();
                cv1.setBorderPicker(false);
                // Preselects the element's current glow color only when it is non-zero.
                glowColor = stickerView.getTopGlowColor();
                if (glowColor != 0) {
                    cv1.setSelectedColor(glowColor);
                }
                cv1.setColorListener(glowColorListener);
                colorMenu.setVisible(true);
                colorMenu.scrollToSelectedColor();
                setListVisible(false);
                glowButtonsLayout.setVisibility(View.GONE);
                int progress = Math.round(stickerView.getTopGlowAlpha() / 2.55f);
                showScrollBarWithColor(true, 25, R.id.menu_glow_color, progress, true, true);
                break;
            case R.id.menu_stickers_flip_horizontal:
            case R.id.menu_stickers_flip_vertical:
            case R.id.menu_stickers_border:
            case R.id.menu_stickers_glow:
            case R.id.menu_stickers_color:
                // On tablets these menu views are outside the list, so the click is forwarded to
                // onItemClick with position -1 and the view id.
                if (PSApplication.isTablet()) {
                    onItemClick(stickerList, v, -1, v.getId());
                }
                break;
            case R.id.menu_glow_size:
                glowColorButton.setSelected(false);
                glowSizeButton.setSelected(true);
                // A glow size fraction becomes a slider value; for example, 0.5 becomes 50.
                int glowSize = Math.round(stickerView.getTopGlowSize() * 100);
                showScrollBar(true, 25, R.id.menu_glow_size, glowSize, true);
                break;
		}
	}

	/**
	 * Does nothing with no stickers placed. Actions are chosen by the clicked view's id, not by
	 * position, and a StripAdapter click selects a palette strip instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!stickerView.hasElements()) {
            return;
        }

		Adapter adapter = parent.getAdapter();
		if (adapter instanceof ClipartAdapter) {
			switch (view.getId()) {
				case R.id.menu_align_horizontal:
					stickerView.centerHorizontally();
					break;
				case R.id.menu_align_vertical:
					stickerView.centerVertically();
					break;
                case R.id.menu_stickers_color:
	                hideShuffleButton();
	                showColorPicker();
					break;
				case R.id.menu_zero_angle:
					stickerView.setAngle(0);
					break;
				case R.id.menu_straight_angle:
					stickerView.setAngle(90);
					break;
				case R.id.menu_stickers_flip_horizontal:
					stickerView.flipHorizontal();
					break;
                case R.id.menu_stickers_flip_vertical:
                    stickerView.flipVertical();
                    break;
                case R.id.menu_stickers_glow:
                    if (stickerView.hasElements()) {
                        hideShuffleButton();
                        showGlowMenu();
                    }
                    break;
				case R.id.menu_stickers_border:
                    if (stickerView.hasElements()) {
                        hideShuffleButton();
                        showBorderMenu();
                    }
					break;
			}
		} else if (adapter instanceof StripAdapter) {
			((StripAdapter) parent.getAdapter()).setSelectedPosition(position);
			colorMenu.selectPalette(position);
		}
	}

    /**
     * Toggles the favorite flag of the active item in whichever manager matches the mode, shows a
     * toast, then redraws the favorite button.
     */
    private void toggleFavorite() {
        if (isDecor) {
            if (DecorManager.getInstance().getClipart(stickerView.getActiveId()).isFavorite()) {
                DecorManager.getInstance().getClipart(stickerView.getActiveId()).removeFromFavorites();
                Toast.makeText(PSApplication.getInstance().getApplicationContext(),
                        R.string.item_removed_favorites, Toast.LENGTH_LONG).show();
            } else {
                DecorManager.getInstance().getClipart(stickerView.getActiveId()).addToFavorites();
                Toast.makeText(PSApplication.getInstance().getApplicationContext(),
                        R.string.item_added_favorites, Toast.LENGTH_LONG).show();
            }
        } else {
            if (ClipartManager.getInstance().getClipart(stickerView.getActiveId()).isFavorite()) {
                ClipartManager.getInstance().getClipart(stickerView.getActiveId()).removeFromFavorites();
                Toast.makeText(PSApplication.getInstance().getApplicationContext(),
                        R.string.item_removed_favorites, Toast.LENGTH_LONG).show();
            } else {
                ClipartManager.getInstance().getClipart(stickerView.getActiveId()).addToFavorites();
                Toast.makeText(PSApplication.getInstance().getApplicationContext(),
                        R.string.item_added_favorites, Toast.LENGTH_LONG).show();
            }
        }

        refreshFavoriteButton();
    }

    /**
     * Persists -50, the stored value whose width (-50 + 50) / 5 is 0, draws a zero-width border
     * and drops the sticker's slider entry so the border menu reopens at position 50.
     */
    private void removeBorder() {
        PSApplication.getInstance().getSettings().putLong("STICKER_BORDER_SIZE", -50L);
        stickerView.setBorderToTop(borderColor, 0);
        scrollBarValues.remove(stickerView.getActiveId());
        stickerView.invalidate();
        restoreEditMenu();
        editMode = EditMode.NONE;
        borderDeferred = false;
    }

    /**
     * Opens the border color panel and a slider positioned at the sticker's stored value plus 50,
     * or at 50 when none is stored.
     */
    private void showBorderMenu() {
        showBorderPicker();

        int progress = 50;
        if (scrollBarValues.containsKey(stickerView.getActiveId())) {
            progress = scrollBarValues.get(stickerView.getActiveId()) + borderOffset;
        }
        showScrollBarWithColor(true, 25, R.id.sticker_boder_size, progress, true, true);
    }

    /**
     * Negative size and alpha mark the glow as unset; showGlowMenu replaces them with defaults
     * next time.
     */
    private void resetGlow() {
        stickerView.setGlowSizeToTop(-1);
        stickerView.setGlowAlphaToTop(-1);
        resetEditMode();
    }

    private void resetEditMode() {
        scheduleShuffleShow();
        restoreEditMenu();
        editMode = EditMode.NONE;
    }

    /**
     * Unset glow values default to size 0.5 and alpha 127. The final click on the size button
     * shows the size slider.
     */
    private void showGlowMenu() {
        editMode = EditMode.GLOW;
        setListVisible(false);
        glowButtonsLayout.setVisibility(View.VISIBLE);

        float size = stickerView.getTopGlowSize();
        if (size < 0) {
            size = .5f;
        }

        int alpha = stickerView.getTopGlowAlpha();
        if (alpha < 0) {
            alpha = 127;
        }

        stickerView.setGlowColor(glowColor);
        stickerView.setGlowAlphaToTop(alpha);
        stickerView.setGlowSizeToTop(size);

        glowSizeButton.performClick();
    }

	/**
	 * External sessions return the kept caller cookies followed by the current ones, each given a
	 * URI the caller may read. In-app sessions render every cookie into the bitmap and store the
	 * result as an operation.
	 */
	private void saveAndFinish() {
		final JSONArray array = new JSONArray();
		if (openedFromAnotherApp) {
			if (anotherAppCookies != null) {
				for (int i = 0; i < anotherAppCookies.length(); i++) {
					JSONObject object = anotherAppCookies.optJSONObject(i);
					if (object != null) {
						array.put(object);
					}
				}
			}
		}

		final Vector<SvgCookies> cookies = (Vector<SvgCookies>) stickerView.saveCookies();
		for (int i = 0; i < cookies.size(); i++) {
			SvgCookies cookie = cookies.elementAt(i);
			int id = cookie.getCookieId();

            // For stickers, the colored and replace-color flags from ClipartManager are recorded
            // in each cookie.
            if (!isDecor) {
                cookie.colored = ClipartManager.isColored(id);
                cookie.replaceColor = ClipartManager.isReplaceColor(id);
            }

			Clipart clipart;
			if (isDecor) {
                clipart = DecorManager.getInstance().getClipart(id);
			} else {
                clipart = ClipartManager.getInstance().getClipart(id);
			}
			if (openedFromAnotherApp) {
				try {
		            final Uri uri;
		            // Built-in items are addressed by an android.resource URI on their resource
		            // id; others use a FileProvider URI for their file.
		            if (ClipartManager.isBuiltIn(clipart.getId())) {
		            	uri = Uri.parse("android.resource://" + getPackageName() + "/" + clipart.getResId());
		            } else {
		            	String path = clipart.getPath();
		            	uri = PSFileProvider.getUriForFile(this, "com.ixlevia.telmelix.provider", new File(path));
		            }

		            // Grants the calling package read access to the URI; if this cookie throws, it
		            // is left out of the result and the rest continue.
		            getApplicationContext().grantUriPermission(anotherAppPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            cookie.setUri(uri);
					array.put(cookie.toJson());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (openedFromAnotherApp) {
			final Intent intent = new Intent(isDecor ? "com.ixlevia.telmelix.action.EDIT_DECOR"
					: "com.ixlevia.telmelix.action.EDIT_STICKER");
			intent.putExtra("PS_EXTRA_COOKIE", array.toString());
			setResult(Activity.RESULT_OK, intent);
            PSApplication.getInstance().setCookieHolder((EditableImage) null);
			finish();
		} else {
			// Operation type 25 is the same type loadOperation accepts when reopening an
			// operation.
			final Operation operation = new Operation(25,
					new StickerOperationCookie(cookies, isDecor));
			boolean recycle = false;
			EditableImage cookiesHolder = PSApplication.getCookieHolder();
			Bitmap bitmap = cookiesHolder.getBitmap();
			// Immutable bitmaps are copied to a mutable ARGB_8888 bitmap so the renderer can draw
			// onto them.
			if (!bitmap.isMutable()) {
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				recycle = true;
			}
            for (int i = 0; i < cookies.size(); i++) {
                SvgCookies cookie = cookies.elementAt(i);
				StickerRenderer.render(this, bitmap, cookie);
			}

			// -1 appends a new history entry; any other position replaces the entry being edited
			// and reports RESULT_OK.
			if (operationPosition == -1) {
				OperationsManager.getInstance().addOperation(operation, bitmap);
			} else {
				OperationsManager.getInstance().setOperation(operationPosition, operation, bitmap);
				setResult(Activity.RESULT_OK);
			}

			cookiesHolder.setBitmap(bitmap, null);
			if (recycle) {
				bitmap.recycle();
			}
			finish();
		}
	}

    /**
     * Before saving, looks for a placed item from a locked pack, where pack 0 means none. The
     * first one found shows the unlock dialog, and saving resumes only once that pack is unlocked;
     * with no locked items it saves at once.
     */
    protected void applyStickers() {
        final Vector<SvgCookies> cookies = (Vector<SvgCookies>) stickerView.saveCookies();
        for (int i = 0; i < cookies.size(); i++) {
            SvgCookies cookie = cookies.elementAt(i);
            int id = cookie.getCookieId();

            Clipart clipart;
            if (isDecor) {
                clipart = DecorManager.getInstance().getClipart(id);
            } else {
                clipart = ClipartManager.getInstance().getClipart(id);
            }

            final int packId = clipart.getPackId();
            if (packId != 0 && PackagesStore.getInstance().isPackLocked(packId)) {
                PackDownloadDialog.OnPackUnlockedListener listener = new PackDownloadDialog.OnPackUnlockedListener() {
                    @Override
                    public void onPackUnlocked() {
                        saveAndFinish();
                    }
                };

                PackDownloadDialog.show(this, clipart.getPackId(), isDecor ? "decor" : "stickers", listener);
                return;
            }
        }

        saveAndFinish();
    }

	/**
	 * Yes goes through applyStickers, so the locked-pack check still applies; No finishes without
	 * saving.
	 */
	private void showSaveDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditorStickersActivity.this);
		alertDialogBuilder.setMessage(R.string.alert_save_changes).setTitle(R.string.warning).setCancelable(true).setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						applyStickers();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});

		AlertDialog saveDialog = alertDialogBuilder.create();
		saveDialog.show();
	}


	/**
	 * Rebuilds the bottom bar for fill editing: add (palette), color picker, the current color
	 * swatch and apply.
	 */
	public void showColorMenu(int color) {
		bottomBar.removeAllViews();
		bottomBar.addAddButton();
        bottomBar.addColorPickerButton();
		bottomBar.addColorView(color, this);
		bottomBar.addApplyButton();
	}

	/**
	 * Rebuilds the bar from scratch. Delete and favorite appear only with elements present, and
	 * the opacity slider appears when isSaveVisible. For example, alpha 255 becomes (int) (255 /
	 * 2.55) = 100.
	 */
	public void updateBottomBar(boolean isSaveVisible) {
        bottomBar.removeAllViews();
        bottomBar.addAddButton();

        if (stickerView != null && stickerView.hasElements()) {
            bottomBar.addDeleteButton();
            if (isDecor) {
                bottomBar.addFavoriteButton(DecorManager.getInstance().getClipart(stickerView.getActiveId()).isFavorite());
            } else {
                bottomBar.addFavoriteButton(ClipartManager.getInstance().getClipart(stickerView.getActiveId()).isFavorite());
            }
        }

        if (isSaveVisible) {
            int progress = progressFromAlpha(stickerView != null ? stickerView.getTopAlpha() : 255);
            // Replaces scrollBarContainer, so later border reads at index 1 go to this slider.
            scrollBarContainer = bottomBar.addScrollBar(25, R.id.sticker_alpha, progress);
        } else {
            bottomBar.addEmptyLayout();
        }

        bottomBar.addApplyButton();
    }

	public void showScrollBar(boolean save, int operationNumber, int id, int progres, boolean cross) {
		showScrollBarWithColor(save, operationNumber, id, progres, cross, false);
	}

	/**
	 * With color set, add and picker buttons precede the slider. The cross button appears only
	 * when both save and cross are set.
	 */
	public void showScrollBarWithColor(boolean save, int operationNumber, int id, int progres, boolean cross, boolean color) {
		bottomBar.removeAllViews();
		if (color) {
	        bottomBar.addAddButton();
            bottomBar.addColorPickerButton();
		}
		if (save) {
			if (cross) {
				bottomBar.addCrossButton();
			}
			scrollBarContainer = bottomBar.addScrollBar(operationNumber, id, progres);
		} else {
			bottomBar.addEmptyLayout();
		}
		bottomBar.addApplyButton();
	}

	/**
	 * Expands the panel, routes selections to the fill listener, preselects the active element's
	 * color and enters COLOR mode.
	 */
	public void showColorPicker() {
        setPanelExpanded(true);
        ChooseColorView cv = colorMenu.getColorView();
        cv.setBorderPicker(false);
        cv.setColorListener(stickerColorListener);
        cv.setSelectedColor(stickerView.getActiveColor());

        colorMenu.setVisible(true);
        colorMenu.scrollToSelectedColor();

        setListVisible(false);
        showColorMenu(stickerColor);
        editMode = EditMode.COLOR;
	}

	/**
	 * Routes selections to the border listener and preselects the element's border color only when
	 * it is non-zero, then enters BORDER mode.
	 */
	public void showBorderPicker() {
        setPanelExpanded(true);
        ChooseColorView cv = colorMenu.getColorView();
        cv.setBorderPicker(false);
        cv.setColorListener(borderColorListener);
        borderColor = stickerView.getBorderColorValue();
        if (borderColor != 0) {
            cv.setSelectedColor(stickerView.getBorderColorValue());
        }

        colorMenu.setVisible(true);
        colorMenu.scrollToSelectedColor();

        setListVisible(false);
        editMode = EditMode.BORDER;
	}

    /**
     * Collapses the panel and returns to the action list with a bar that matches whether any
     * stickers remain.
     */
    public void restoreEditMenu() {
        setPanelExpanded(false);
        updateStickerAdapter();
        setListVisible(true);
        colorMenu.setVisible(false);
        glowButtonsLayout.setVisibility(View.INVISIBLE);
        updateBottomBar(stickerView.hasElements());
    }

    /**
     * Decor mode keeps its adapter. Otherwise bitmap items get the decor actions with no shuffle,
     * and others get the colored or plain actions plus shuffle.
     */
    private void updateStickerAdapter() {
        if (!isDecor) {
            if (stickerView.isTopBitmap()) {
                stickerList.setAdapter(decorAdapter);
                hideShuffleButton();
            } else {
                stickerList.setAdapter(ClipartManager.isColored(stickerView.getActiveId()) ? colorAdapter : stickerAdapter);
                scheduleShuffleShow();
            }
        }
    }

	@Override
	public void onScrollStart(CustomScrollBar scrollBar) {
	}

	/**
	 * Each slider previews live: opacity adds 50 before scaling, so 50 gives 100 and alpha 255.
	 * Border width is (progress + 50) / 5 with integer division, so 7 gives 11. Glow size is
	 * (progress + 50) / 100, so 0 gives 0.5.
	 */
	@Override
	public void onScrollChanged(CustomScrollBar scrollBar) {
		if (scrollBar.getId() == R.id.sticker_alpha) {
            int progress = scrollBar.getProgress() + borderOffset;
            stickerView.setSVGAlpha(svgAlphaFromProgress(progress));
        } else if (scrollBar.getId() == R.id.sticker_boder_size) {
            stickerView.setBorderToTop(borderColor, (scrollBar.getProgress() + borderOffset) / borderDivisor);
		} else if (scrollBar.getId() == R.id.menu_glow_color) {
            int alpha = glowAlphaFromProgress(scrollBar.getProgress());
            stickerView.setGlowAlphaToTop(alpha);
		} else if (scrollBar.getId() == R.id.menu_glow_size) {
            float glowSize = (scrollBar.getProgress() + 50) / 100f;
            stickerView.setGlowSizeToTop(glowSize);
        }
	}

    /**
     * Maps slider progress to a 0–255 alpha after adding 50; for example, 0 gives round(127.5) =
     * 128 and 50 gives 255.
     */
    private int glowAlphaFromProgress(int progress) {
        return Math.round((255f * (progress + 50)) / 100f);
    }

	/**
	 * Only the border slider persists on release, both per active clipart id and as the default
	 * for newly added stickers.
	 */
	@Override
	public void onScrollStop(CustomScrollBar scrollBar) {
		if (scrollBar.getId() == R.id.sticker_boder_size) {
            scrollBarValues.put(stickerView.getActiveId(), scrollBar.getProgress());
			PSApplication.getInstance().getSettings().putString("STICKER_BORDER_SIZE", String.valueOf(scrollBar.getProgress()));
		}
	}

    /**
     * Moves both slider indices to the stored value plus 50, or to 0 when the id has no entry.
     */
    public void updateScrollBarValues(int id) {
        if (scrollBarContainer != null) {
            if (!scrollBarValues.isEmpty() && scrollBarValues.containsKey(id)) {
                scrollBarContainer.setValueByIndex(scrollBarValues.get(id) + borderOffset);
                scrollBarContainer.setValueByIndex(1, scrollBarValues.get(id) + borderOffset);
            } else {
                scrollBarContainer.setValueByIndex(0);
                scrollBarContainer.setValueByIndex(1, 0);
            }
        }
    }

	/**
	 * Replaces a saved sticker color that the color view does not offer with a fixed default, so
	 * the picker can preselect it.
	 */
	private void ensureStickerColor() {
		final int color = PSApplication.getInstance().getSettings().getInt("STICKER_COLOR");
		if (!ChooseColorView.containsColor(color)) {
			PSApplication.getInstance().getSettings().putString("STICKER_COLOR", "-135969");
		}
	}

    /**
     * Expects the favorite button at child index 4. It removes index 4 twice (the button, then the
     * view that shifts into that slot) and inserts a fresh button there; any other layout triggers
     * a full rebuild.
     */
    public void refreshFavoriteButton() {
        if (bottomBar != null
                && bottomBar.getChildAt(4) != null
                && bottomBar.getChildAt(4).getId() == R.id.bottom_bar_favorite_button) {

            bottomBar.removeViewAt(4);
            bottomBar.removeViewAt(4);

            boolean isFavorite;
            if (isDecor) {
                isFavorite = DecorManager.getInstance().getClipart(stickerView.getActiveId()).isFavorite();
            } else {
                isFavorite = ClipartManager.getInstance().getClipart(stickerView.getActiveId()).isFavorite();
            }

            if (isFavorite) {
                bottomBar.insertFavoriteButton(true, 4);
            } else if (stickerView.hasElements()) {
                bottomBar.insertFavoriteButton(false, 4);
            }
        } else {
            updateBottomBar(stickerView.hasElements());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Packs may have been removed while the activity was in the background, so missing
        // cliparts are dropped on every resume.
        refreshSelection();
        ActivityHelper.onActivityResume(this);
    }

    /**
     * Preselects the stored border color for a clipart id in the panel; unknown ids leave the
     * panel unchanged.
     */
    public void selectSticker(int id) {
        ChooseColorView cv = colorMenu.getColorView();
        if (colorValues.containsKey(id)) {
            borderColor = colorValues.get(id);
            cv.setSelectedColor(borderColor);
            colorMenu.scrollToSelectedColor();
            cv.invalidate();
        }
    }

    /**
     * Glow mode returns to the glow buttons and alpha slider; other modes return to the action
     * list.
     */
    @Override
    public void onColorPickerHidden() {
        if (editMode == EditMode.GLOW) {
            colorMenu.setVisible(false);
            setPanelExpanded(false);
            glowButtonsLayout.setVisibility(View.VISIBLE);
            int progress = Math.round(stickerView.getTopGlowAlpha() / 2.55f);
            showScrollBar(true, 25, R.id.menu_glow_color, progress, true);
        } else {
            restoreEditMenu();
            scheduleShuffleShow();
        }
    }

    /**
     * Landscape docks a full-height column on the right; portrait docks a full-width strip above
     * the bottom separator. For example, an item size of 100 and 3 columns gives 300 pixels.
     */
    private RelativeLayout.LayoutParams createColorViewParams() {
        int width;
        int height;

        if (PSApplication.isLandscape()) {
            width = PSApplication.getItemSize() * columns;
            height = canvasSize[1];
        } else {
            width = canvasSize[0];
            height = PSApplication.getItemSize() * columns;
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        if (PSApplication.isLandscape()) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(RelativeLayout.ABOVE, R.id.bottom_bar_separator_layout);
        }
        return lp;
    }

    /**
     * Resizes the editor container rather than the panel; the collapsed size comes from a
     * dimension resource.
     */
    private void setPanelExpanded(boolean expanded) {
        int w;
        int h;

        if (PSApplication.isLandscape()) {
            w = expanded ? PSApplication.getItemSize() * columns : getResources().getDimensionPixelSize(R.dimen.miniature_layout_size_landscape);
            h = canvasSize[1];
        } else {
            w = canvasSize[0];
            h = expanded ? PSApplication.getItemSize() * columns : getResources().getDimensionPixelSize(R.dimen.miniature_layout_size);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        if (PSApplication.isLandscape()) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(RelativeLayout.ABOVE, R.id.bottom_bar_separator_layout);
        }
        editorContainer.setLayoutParams(lp);
    }

	/**
	 * Percent to 0–255 alpha, truncated; for example, 50 gives (int) 127.5 = 127.
	 */
	private int svgAlphaFromProgress(int progress) {
		float alphaMax = 255, maxPercent = 100;
		return (int) (alphaMax / maxPercent * progress);
	}

	/**
	 * Alpha to percent, truncated; for example, 128 gives (int) 50.19 = 50 and 255 gives 100.
	 */
	private int progressFromAlpha(int alpha) {
		float alphaMax = 255, maxPercent = 100;
		return (int) (alpha / (alphaMax / maxPercent));
	}

	private void showShuffleButton() {
		// Shown only with at least one element, when the top element is not a bitmap and the
		// button is not already visible.
		if (stickerView.getElementCount() >= 1 && !stickerView.isTopBitmap() && shuffleButton.getVisibility() != View.VISIBLE) {
	        shuffleButton.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	boolean result = true;
			    	switch (event.getAction()) {
				    	case MotionEvent.ACTION_DOWN:
				    		v.animate().scaleX(0.85f).scaleY(0.85f).setDuration(15);
				            break;
				    	// Performs the click only if the finger lifts inside the button. This case
				    	// has no break, so it falls through to restore the scale.
				    	case MotionEvent.ACTION_UP:
				    		RectF rect = new RectF(0f, 0f, v.getWidth(), v.getHeight());
				    		if (rect.contains(event.getX(), event.getY())) {
				    			v.performClick();
				    		}
				    	case MotionEvent.ACTION_CANCEL:
				    		v.animate().scaleX(1f).scaleY(1f).setDuration(10);
				    		break;
				    	default:
				    		result = false;
			    	}
			    	return result;
		        }
		    });

		    shuffleButton.setVisibility(View.VISIBLE);
		}
	}

    /**
     * The 100 ms delay makes the visibility check run against the sticker state at that time, not
     * at scheduling time.
     */
    private void scheduleShuffleShow() {
        shuffleButton.postDelayed(new Runnable() {
            public void run() {
                showShuffleButton();
            }
        }, 100);
    }

    private void hideShuffleButton() {
		shuffleButton.setVisibility(View.GONE);
	}

    /**
     * Takes a random style for border width and glow. The fill and border colors come from the
     * palette on the first shuffle, then from random swatches, or from the generated style when
     * there are no swatches.
     */
    private void shuffleColors() {
        Map<String, Integer> config = StyleGenerator.getInstance().generateRandomStyle();
		int border = config.get("BORDER_SIZE");
        int border_color = 0;
        int sticker_color = 0;

        if (swatches == null || swatches.isEmpty()) {
            border_color = config.get("BORDER_COLOR");
            sticker_color = config.get("STICKER_BACKGROND_COLOR");
        } else {
            if (!paletteApplied && palette != null) {
                paletteApplied = true;
                sticker_color = palette.getLightVibrantColor(0);
                if (sticker_color == 0) {
                    sticker_color = palette.getLightMutedColor(0);
                }
                border_color = palette.getDarkVibrantColor(0);
                if (border_color == 0) {
                    border_color = palette.getDarkMutedColor(0);
                }
            }

            Random r = new Random();
            if (sticker_color == 0) {
                int pos = r.nextInt(swatches.size());
                sticker_color = swatches.get(pos).getRgb();
            }

            // The border swatch is redrawn until its color differs from the fill; with a single
            // swatch, the border color is left at 0.
            if (border_color == 0 && swatches.size() > 1) {
                int pos;
                do {
                    pos = r.nextInt(swatches.size());
                } while (swatches.get(pos).getRgb() == sticker_color);
                border_color = swatches.get(pos).getRgb();
            }
        }

        final float size = config.get("STICKER_GLOW_SIZE_PROGRESS") / 100f;

        if (config.containsKey("STICKER_GLOW_COLOR")) {
            Integer color = config.get("STICKER_GLOW_COLOR");
            Integer alpha = config.get("STICKER_GLOW_ALPHA");
            if (color != null) {
                glowColorListener.onColorSelected(color);
                stickerView.setGlowAlphaToTop(alpha);
            }
        }

        // The listeners apply and persist the colors first. The border is then redrawn with the
        // generated width; for example, BORDER_SIZE 60 gives 60 / 5 = 12 and a stored value of 10,
        // which is slider position 60.
        borderColorListener.onColorSelected(border_color);
        stickerColorListener.onColorSelected(sticker_color);
        stickerView.setGlowSizeToTop(size);

        stickerView.setBorderToTop(borderColor, border / borderDivisor);
        scrollBarValues.put(stickerView.getActiveId(), border - borderOffset);

		PSApplication.getInstance().getSettings().putInt("STICKER_BORDER_SIZE", border - borderOffset);
	}

    /**
     * Drops placed items whose clipart no longer exists, and refreshes the bar unless the color
     * picker owns it.
     */
    private void refreshSelection() {
        if (stickerView != null && stickerView.hasElements()) {
            stickerView.removeMissingCliparts();
            stickerView.invalidate();
            if (!stickerView.isColorPickerVisible()) {
                updateBottomBar(stickerView.hasElements());
            }
        }
    }

    /**
     * Runtime permission request; the result arrives in onRequestPermissionsResult with the same
     * code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestStoragePermission(int code) {
        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, code);
    }

    /**
     * A non-cancelable prompt whose only button opens this app's settings page with code 117, so
     * returning rechecks permission in onActivityResult.
     */
    protected void showPermissionDenied() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        AlertDialog alert = alertBuilder.setMessage(R.string.text_need_set_app_permissions)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 117);
                    }
                })
                .setCancelable(false)
                .create();
        alert.show();
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 117:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        showPermissionDenied();
                    } else {
                        handleEditIntent();
                    }
                }
                break;
        }
    }

    /**
     * Shows a pack offer only when its per-mode flag is set, the last-shown time has expired and a
     * pack is available. It records the show time and returns true so the back press is consumed.
     */
    private boolean showAdviceAlert() {
        PreferenceStore settingsStore = PSApplication.getInstance().getSettings();
        final String SHOW_ADVICE_ALERT_SETTINGS_KEY =
                isDecor ? "SHOW_DECOR_ADVICE_ALERT" : "SHOW_STICKERS_ADVICE_ALERT";
        final String SHOW_ADVICE_ALERT_TIME_SETTINGS_KEY =
                isDecor ? "SHOW_DECOR_ADVICE_ALERT_TIME" : "SHOW_STICKERS_ADVICE_ALERT_TIME";

        if (settingsStore.getBoolean(SHOW_ADVICE_ALERT_SETTINGS_KEY)) {
            long adviceAlertTime = settingsStore.getLong(SHOW_ADVICE_ALERT_TIME_SETTINGS_KEY);
            if (TimeUtils.isExpired(adviceAlertTime)) {
                int preset = PackagesStore.getInstance().
                        getFirstAvailablePackId(isDecor ? PackagesStore.ContentType.DECOR : PackagesStore.ContentType.STICKERS);
                if (preset != -1) {
                    settingsStore.putLong(SHOW_ADVICE_ALERT_TIME_SETTINGS_KEY,
                            System.currentTimeMillis());
                    final String caller = SHOW_ADVICE_ALERT_SETTINGS_KEY;
                    BillingManager.getInstance((Activity) this).showPackDialog(new PackItem(PackagesStore.getInstance().getPack(
                                preset)), new BillingManager.PackDialogListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            // Accepting keeps the dialog reference so the download receiver can
                            // dismiss it and open the pack.
                            advicePending = true;
                            alertDialog = dialog;
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissal finishes the activity unless the user accepted the offer.
                            boolean finish = advicePending;
                            advicePending = false;
                            alertDialog = null;
                            if (!finish) {
                                finish();
                            }
                        }

                        @Override
                        public void onDoNotShowAgainChanged(boolean noShow) {
                            PSApplication.getInstance().getSettings().putBoolean(caller, noShow);
                        }
                    }, R.string.additional_content, true, false);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Minimal bar for color-picker mode: cancel, a spacer and apply.
     */
    private void clearBottomBar() {
        bottomBar.removeAllViews();
        bottomBar.addCrossButton();
        bottomBar.addEmptyLayout();
        bottomBar.addApplyButton();
    }

    /**
     * Hides the panel and editor container so the picker works over the canvas; results come back
     * through onColorPicked and onColorPickerClosed.
     */
    private void startColorPicker() {
        stickerView.setColorPickerListener(this);
        stickerView.enableColorPicker();
        editorContainer.setVisibility(View.GONE);
        colorMenu.setVisible(false);
        if (editMode == EditMode.GLOW) {
            glowButtonsLayout.setVisibility(View.GONE);
        }
        clearBottomBar();
    }

    /**
     * Passes the outcome to the view, then restores the panel and controls for the current mode;
     * NONE restores nothing.
     */
    private void finishColorEdit(boolean colorApplied) {
        stickerView.setColorApplied(colorApplied);
        if (editMode == EditMode.COLOR) {
            editorContainer.setVisibility(View.VISIBLE);
            colorMenu.setVisible(true);
            showColorMenu(stickerColor);
        } else if (editMode == EditMode.BORDER) {
            editorContainer.setVisibility(View.VISIBLE);
            colorMenu.setVisible(true);
            int progress = 50;
            if (scrollBarValues.containsKey(stickerView.getActiveId())) {
                progress = scrollBarValues.get(stickerView.getActiveId()) + borderOffset;
            }
            showScrollBarWithColor(true, 25, R.id.sticker_boder_size, progress, true, true);
        } else if (editMode == EditMode.GLOW) {
            colorMenu.setVisible(true);
            editorContainer.setVisibility(View.VISIBLE);
            int progress = Math.round(stickerView.getTopGlowAlpha() / 2.55f);
            showScrollBarWithColor(true, 25, R.id.menu_glow_color, progress, true, true);
        }
    }

    /**
     * Ignores positions that do not hold a type 25 operation; only a matching one sets
     * operationPosition, so saving replaces it.
     */
    private void loadOperation(int position) {
        Operation op = OperationsManager.getInstance().getOperation(position);
        if (op == null || op.getType() != 25) {
            return;
        }

        operationPosition = position;
        restoreOperation(op);
    }

    /**
     * Re-adds each saved sticker in its own posted runnable, restoring its border and rebuilding
     * both maps; a border size of 10 becomes a stored value of 10 × 5 - 50 = 0. Only the last
     * runnable updates the bar and adapter.
     */
    private void restoreOperation(Operation op) {
        final StickerOperationCookie cookie = (StickerOperationCookie) op.getCookie();
        Vector<SvgCookies> cookies = cookie.getSvgCookies();
        for (int i = 0; i < cookies.size(); i++) {
            final SvgCookies c = cookies.get(i);
            final boolean last = i == cookies.size() - 1;
            stickerView.post(new Runnable() {
                @Override
                public void run() {
                    addStickerToCanvas(c.getCookieId(), c, c.decor, false);
                    stickerView.setBorderToTop(c.getBorderColor(), c.getBorderSize());
                    colorValues.put(c.getCookieId(), c.getBorderColor());
                    scrollBarValues.put(c.getCookieId(), c.getBorderSize() * borderDivisor - borderOffset);

                    if (last) {
                        scheduleShuffleShow();
                        updateBottomBar(true);
                        stickerList.setAdapter(c.png ? decorAdapter :
                                ClipartManager.isColored(c.getCookieId()) ? colorAdapter : stickerAdapter);
                    }
                }
            });
        }

        // With no cookies, no runnable would update the bar, so it is set here without the slider.
        if (cookies.isEmpty()) {
            updateBottomBar(false);
        }
    }

    public void openPalette() {
        colorMenu.setPaletteListener((PaletteView.PaletteListener) this);
        colorMenu.showPalette();
    }

    @Override
    public void onColorStripSelected(int color, int colorStrip) {
        colorMenu.setPaletteListener((PaletteView.PaletteListener) this);
        colorMenu.showPaletteForColor(color, colorStrip);
    }

    /**
     * Previews palette colors on the canvas without committing them; committed colors change only
     * through the selection listeners.
     */
    @Override
    public void onPaletteColorChanged(int color) {
        switch (editMode) {
            case COLOR:
                stickerView.setActiveElementNewColor(color);
                stickerView.invalidate();
                break;
            case BORDER:
                stickerView.setBorderToTop(color, (scrollBarContainer.getValueByIndex(1) + borderOffset) / borderDivisor);
                stickerView.invalidate();
                break;
            case GLOW:
                stickerView.setGlowColor(color);
                stickerView.invalidate();
                break;
        }
    }

    /**
     * If the palette closes without applying, the last committed color for the mode is restored
     * through its listener.
     */
    @Override
    public void onPaletteClosed(boolean isColorApplied) {
        colorMenu.setPaletteListener((PaletteView.PaletteListener) null);

        if (!isColorApplied) {
            switch (editMode) {
                case COLOR:
                    stickerColorListener.onColorSelected(stickerColor);
                    break;
                case BORDER:
                    borderColorListener.onColorSelected(borderColor);
                    break;
                case GLOW:
                    glowColorListener.onColorSelected(glowColor);
                    break;
            }
        }
    }

    /**
     * Same live preview as onPaletteColorChanged, driven by the on-canvas color picker.
     */
    @Override
    public void onColorPicked(int color) {
        switch (editMode) {
            case COLOR:
                stickerView.setActiveElementNewColor(color);
                stickerView.invalidate();
                break;
            case BORDER:
                stickerView.setBorderToTop(color, (scrollBarContainer.getValueByIndex(1) + borderOffset) / borderDivisor);
                stickerView.invalidate();
                break;
            case GLOW:
                stickerView.setGlowColor(color);
                stickerView.invalidate();
                break;
        }
    }

    /**
     * Detaches this activity from the picker and, if the color was not applied, reverts to the
     * committed color for the mode.
     */
    @Override
    public void onColorPickerClosed(boolean isColorApplied) {
        stickerView.setColorPickerListener(null);
        if (!isColorApplied) {
            switch (editMode) {
                case COLOR:
                    stickerColorListener.onColorSelected(stickerColor);
                    break;
                case BORDER:
                    borderColorListener.onColorSelected(borderColor);
                    break;
                case GLOW:
                    glowColorListener.onColorSelected(glowColor);
                    break;
            }
        }
    }

	@Override
	protected void createBillingHelper() {
		billingHelper = new PlayBillingInventory(this);
	}

    /**
     * Acts only after the user accepted the advice dialog. On code 3 for a sticker or decor pack,
     * it dismisses that dialog and opens the matching picker on that pack.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getExtras().getInt("INTERNAL_CODE_KEY");
            int packId = intent.getExtras().getInt("INTERNAL_CODE_PACK_ID");

            if (advicePending && code == 3
                    && (PackagesStore.isStickerPack(packId) || PackagesStore.isDecorPack(packId))) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
                if (PackagesStore.isStickerPack(packId)) {
                    openClipartsForPack(packId);
                } else {
                    openDecorForPack(packId);
                }
            }
        }
    }
}
