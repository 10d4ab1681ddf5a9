package com.ixlevia.telmelix.visual;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.CustomFontStore;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.ScrollBarLabels;
import app.prefs2.PreferenceStore;
import com.ixlevia.telmelix.utils.TextCookieStore;
import com.ixlevia.telmelix.utils.TextEditorMagicTemplate;
import com.ixlevia.telmelix.utils.templates.TextEditorMagicTemplateStore;
import com.ixlevia.telmelix.visual.adapters.ClipartAdapter;
import com.ixlevia.telmelix.visual.adapters.TextCookieAdapter;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.DownloadReceiverHelper;
import com.ixlevia.telmelix.visual.components.FilePickerDialog;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.HorizontalListView;
import com.ixlevia.telmelix.visual.components.MenuListener;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.TextEditorView;
import com.ixlevia.telmelix.visual.components.ValueChangeListener;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Основное Activity для текстового редактора.
 */
public class TextEditorActivity extends EditorBaseActivity
    implements View.OnKeyListener, TextCookieAdapter.Listener, EditorCallback, HelpView.HelpListener, PaletteView.PaletteListener,
               ValueChangeListener, ColorPickerView.ColorPickerListener, FilePickerDialog.Listener, ColorPanelListener, MenuListener, ColorPickerCallback {

    protected TextEditorView textEditorView;

    protected Vector<CustomFont> customFonts = new Vector<>();
    private int fillAlpha = 255;
    private int glowAlpha = -1;
    private int glowSize = -1;
    private int borderSizeProgress = 50;
    private int borderOpacity = 100;
    private int borderAlpha = 255;
    private FrameLayout bottomFrame;
    private GridView gridView;
    private EditText textInput;
    private ClipartAdapter menuAdapter;

    private boolean colorChangedFlag;
    private int fillColor;
    private int panelState;

    private int selectedCategory;

    private int glowColor;
    private View helpStub;
    private HelpView helpView;
    private boolean keyboardFlag;
    private boolean isCookieEmpty;
    private String anotherAppPackage;

    private int editorMode;
    private DrawFigureBgHelper.ShapeType shapeType = DrawFigureBgHelper.ShapeType.NONE;
    private DrawFigureBgHelper.DrawType drawType;

    private DrawFigureBgHelper.DrawType backgroundDrawType;
    private int substrateAlphaValue = 50;
    private int bubbleSizeValue = 100;
    private int bubbleAlphaProgress = 100;

    private int backgroundBlur = 50;

    private int bubbleColor;

    private float borderScaleMax = 100.0F;

    private Parcelable savedState;

    private AdapterView<ListAdapter> listView;
    private int selectedStyleType;
    private int addOnCategoryId;

    private float borderSize;
    private int savedBorderSize = 50;
    private int substrateAlpha = 255;
    private int textScale = 100;

    private int menuPosition;

    private boolean phrasesFlag;

    private View anchorView;
    /**
     * -1 means no texture or gradient, the same value the plain-colour branch passes to clear
     * them.
     */
    private int fillTextureId = -1;
    private int fillGradientId = -1;

    private int fillGradientBackup = -1;
    private int fillTextureBackup = -1;
    private int lastGradientBorder = -1;

    private DownloadReceiverHelper downloadReceiverHelper;

    private TextCookie presetCookie;
    private TextCookie textCookie;
    private LinearLayout alignPanel;
    private LinearLayout bottomPanel;
    private int substrateFillColor;
    private int lastTemplateId = -1;
    private int borderColor;

    private View downloadMoreButton;
    private LinearLayout borderPanel;

    private ImageView moreIndicator;

    private boolean fromAnotherAppFlag = false;

    private enum ColorTarget {
        NONE, FILL, BACKGROUND, BACKGROUND_SVG_FILL, BACKGROUND_SVG_BORDER, BACKGROUND_SVG_GLOW, BORDER, GLOW, MULTI_COLOR
    }

    private enum BottomMenuMode {
        NONE, KEYBOARD, PHRASES, FONTS, MORE
    }

    public void setBannerVisible(boolean visible) {
        // No banner is touched when ads are off or the app is purchased.
        if (!ActivityHelper.isAdsAllowed() || PSApplication.isPurchased()) return;
        final RelativeLayout adLayout;
        PreferenceStore settings = PSApplication.getInstance().getSettings();
        // A local random value is compared with a remote threshold to pick one of two banner
        // slots. Values up to the threshold choose banner_layout_2.
        if (settings.getInt("ADMOB_BANNER_LOCATION_RANDOM") <= settings.getInt("ADMOB_BANNER_LOCATION_RANDOM_REMOTE")) {
            adLayout = (RelativeLayout) findViewById(R.id.banner_layout_2);
        } else {
            adLayout = (RelativeLayout) findViewById(R.id.banner_layout);
        }

        // If the layout lacks the chosen slot, the call does nothing.
        if (adLayout != null) {
            if (visible) {
                if (adLayout.getVisibility() != View.VISIBLE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            } else {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * requestPermissions exists from API 23 only, so callers must check the version first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void onRequestResult(int requestCode) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    protected void showPermissionSettingsDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.text_need_set_app_permissions)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 117);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 117 is also the request code of the app-settings screen opened by
            // showPermissionSettingsDialog.
            case 117:

                // An empty result array means the request was interrupted, and nothing happens
                // then. Only the first entry is read, since a single permission is requested.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // A denial reopens the non-cancelable dialog that leads to this app's
                        // system settings.
                        showPermissionSettingsDialog();
                    } else {
                        // Text passed in by another app is loaded only after write access is
                        // granted.
                        if ("com.ixlevia.telmelix.action.EDIT_TEXT".equals(getIntent().getAction())) {
                            loadIntentText();
                        }
                    }
                }

                break;
        }
    }

    private void startNewText(int packId) {
        final Bitmap originBitmap = PSApplication.getPhoto().getBitmap();
        if (originBitmap != null) {
            downloadReceiverHelper.attach(textEditorView.getEditComponent());
            textEditorView.setBitmap(BitmapUtils.createCopy(originBitmap));

            // Runs 100 ms later and only when the photo has a bitmap; the font panel below is
            // shown either way. The scale 50 here must match the menu value 50 so the slider
            // agrees with the text.
            textEditorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textEditorView.addNewText();
                    if (TextCookieStore.getInstance().isEmpty()) {
                        textEditorView.setText(getString(R.string.text_type_message_here));
                    } else {
                        // The first stored cookie's text is reused. An empty store falls back to
                        // the placeholder message.
                        textEditorView.setText(TextCookieStore.getInstance().getCookies(true).get(0).getText());
                    }

                    textEditorView.setTextScale(50);

                    textEditorView.applyTextParams();
                    textEditorView.updateLayoutParams();

                    setupCategoryMenu(50, R.id.menu_text_scale, 50, true, false, true);
                }
            }, 100);
        }

        showFonts();
        colorChangedFlag = true;

        addOnCategoryId = packId;
        showFontPack(addOnCategoryId);
    }

    private void loadIntentText() {
        restoreCategoryAfterKeyboard();
        fromAnotherAppFlag = true;

        findViewById(R.id.substrate_fill_blur).setVisibility(View.GONE);

        // The intent must carry extras, since the file path, posters package and cookie JSON are
        // all read from them.
        final Bundle bundle = getIntent().getExtras();
        String path = bundle.getString("PS_EXTRA_FILE_PATH");
        PSApplication.getInstance().getSettings().putString("SELECTED_PATH", path);
        PSApplication.getInstance().setCookieHolder((EditableImage) null);
        PSApplication.setExternalEdit(true);

        showKeyboard();
        // Deferred to the view's message queue. The photo, new text and cookie are applied there,
        // after the calls above.
        textEditorView.post(new Runnable() {

            @Override
            public void run() {
                final Bitmap originBitmap = PSApplication.getPhoto().getBitmap();
                if (originBitmap != null) {
                    textEditorView.setBitmap(BitmapUtils.createCopy(originBitmap));
                    downloadReceiverHelper.attach(textEditorView.getEditComponent());
                }
                showKeyboard();
                textEditorView.addNewText();
                anotherAppPackage = bundle.getString("PS_EXTRA_POSTERS_PACKAGE_NAME");

                final String jsonObj = bundle.getString("PS_EXTRA_COOKIE");
                // Parsing as a JSONArray first only tests for emptiness. A missing or malformed
                // extra throws here and is logged, which also skips the keyboard focus below.
                try {
                    JSONArray jsonArray = new JSONArray(jsonObj);
                    isCookieEmpty = jsonArray.length() == 0;

                    if (!isCookieEmpty) {
                        TextCookie[] textCookies = TextCookieStore.getInstance().getGson().fromJson(jsonObj, TextCookie[].class);
                        if (textCookies != null && textCookies.length > 0) {
                            // Only the first cookie is restored. Its font is looked up by id, and
                            // indexOf yields -1 if that font is not in customFonts.
                            TextCookie cookie = textCookies[0];
                            int fontId = cookie.getFontId();
                            CustomFont customFont = CustomFontStore.getInstance().getFont(fontId);
                            int fontIndex = customFonts.indexOf(customFont);
                            cookie.setFontIndex(fontIndex);
                            cookie.setFontId(fontId);
                            cookie.setFontType(customFont.getTypeface());
                            restoreCookie(cookie);
                        }
                    }

                    // The soft keyboard opens only when the keyboard category is selected.
                    if (getSelectedCategoryId() == R.id.menu_category_keyboard) {
                        textInput.requestFocus();
                        showSoftKeyboard();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadOperationPreset() {
        textEditorView.post(new Runnable() {

            @Override
            public void run() {
                final Bitmap originBitmap = PSApplication.getPhoto().getBitmap();
                // Without a photo bitmap, nothing is loaded.
                if (originBitmap != null) {
                    downloadReceiverHelper.attach(textEditorView.getEditComponent());
                    if (getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
                        // The operation is applied in this callback, after the bitmap is set on
                        // the view.
                        textEditorView.setBitmap(BitmapUtils.createCopy(originBitmap), new Runnable() {

                            @Override
                            public void run() {
                                if (PSApplication.getInstance().getCookieHolder() != null) {
                                    List<Operation> operations = PSApplication.getInstance().getCookieHolder().getOperations();
                                    // Only the last recorded operation is applied, so the holder
                                    // must contain at least one operation; an empty list gives
                                    // index -1. The holder is then reset so the operation is not
                                    // applied again.
                                    applyOperation(operations.get(operations.size() - 1));
                                    PSApplication.getInstance().resetCookieHolder();

                                    textEditorView.getEditComponent().setInitialText("");
                                    textEditorView.getEditComponent().reset();
                                    textEditorView.getEditComponent().refresh();

                                    showKeyboard();
                                }
                            }
                        });
                    } else {
                        textEditorView.setBitmap(BitmapUtils.createCopy(originBitmap));

                        // -1 is the default when no position is passed. The keyboard is shown when
                        // loadOperationAt reports false.
                        final int position = getIntent().getIntExtra("OPERATION_POSITION", -1);
                        if (!loadOperationAt(position))
                            showKeyboard();
                    }
                }
            }
        });
    }

    private void showVerticalTextHelpIfNeeded() {
        // keyboardFlag doubles as the flag for the vertical-text help being shown. isHelpVisible
        // and onHelpDismissed both read it.
        keyboardFlag = PSApplication.getInstance().getSettings().getBoolean("SHOW_VERTICAL_TEXT_HELP");
        if (keyboardFlag) {
            inflateHelpStub();
            // The 100 ms delay lets the freshly inflated help view be laid out before its size is
            // read.
            handler.postDelayed(new Runnable() {
                public void run() {
                    helpStub.setOnClickListener(TextEditorActivity.this);
                    showLineSpacingHelp();
                }
            }, 100);
        }
    }

    private void showMultiColorHelpIfNeeded() {
        phrasesFlag = PSApplication.getInstance().getSettings().getBoolean("SHOW_MULTI_COLOR_HELP");
        if (phrasesFlag) {
            inflateHelpStub();
            handler.postDelayed(new Runnable() {
                public void run() {
                    helpStub.setOnClickListener(TextEditorActivity.this);
                    showMultiColorHelp();
                }
            }, 100);
        }
    }

    private void inflateHelpStub() {
        // A ViewStub can be inflated only once, so later calls reuse the view held in helpStub.
        if (helpStub == null) {
            ViewStub helpStub = (ViewStub) findViewById(R.id.stub_help);
            this.helpStub = helpStub.inflate();
            this.helpStub.setOnClickListener(this);
        }
    }

    private void showMultiColorHelp() {
        helpView = (HelpView) helpStub.findViewById(R.id.help_view);
        helpView.setVisibility(View.VISIBLE);
        helpStub.setVisibility(View.VISIBLE);

        final int tHeight = helpView.getHeight();
        final int[] location = new int[2];
        scrollBar.getLocationOnScreen(location);
        helpView.hideMarker();
        // Places the balloon just above the scroll bar. For example, a scroll bar at y 1500 and a
        // help view 200 tall give a top of 1300.
        helpView.setMarginLeftTop(0, location[1] - tHeight, 1);

        helpView.setTexts(new int[]{R.string.multi_color_text_help});
        helpView.showNext();

        helpStub.bringToFront();
        helpStub.invalidate();
    }

    private void showLineSpacingHelp() {
        helpView = (HelpView) helpStub.findViewById(R.id.help_view);
        // INVISIBLE rather than GONE keeps the view's measured size, and tWidth and tHeight below
        // are read from it.
        helpView.setVisibility(View.INVISIBLE);

        final int tWidth = helpView.getWidth();
        final int tHeight = helpView.getHeight();
        // `>>` binds looser than `-`, so this is (screen width - balloon width) / 2, which centres
        // the balloon. For example, 1080 - 600 = 480, halved to 240.
        int left = screenSize[0] - tWidth >> 1;

        final int[] location = new int[2];
        final int position = menuAdapter.getPositionById(R.id.text_editor_line_spacing);

        // In portrait, listView must be a HorizontalListView, or this cast throws.
        if (PSApplication.isLandscape()) {
            listView.setSelection(position);
        } else {
            ((HorizontalListView) listView).scrollToPositionDelayed(position, 0);
        }

        if (!PSApplication.isPurchased() && PSApplication.isTablet()) {
            final RelativeLayout.LayoutParams params = helpView.computeLayoutParams(-1, R.string.adjust_line_spacing, 1, new Point(0, 0));
            // The search for the line-spacing item is deferred because list children exist only
            // after layout. If the item is not among the visible children, no help is shown in
            // this branch.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int height = tHeight;
                    if (params.height > 0) {
                        height = params.height;
                    }

                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View v = listView.getChildAt(i);
                        if (v != null && v.getId() == R.id.text_editor_line_spacing) {
                            v.getLocationOnScreen(location);
                            int top = location[1] + (v.getHeight() - tHeight) / 2;
                            int balloonAnchorY = height >> 1;
                            // When the balloon would start above the screen, only half the
                            // overflow is kept. The marker moves up by that half so it still
                            // points at the item. For example, top -40 becomes -20, and the marker
                            // sits 20 px above mid-height.
                            if (top < 0) {
                                top /= 2;
                                balloonAnchorY -= Math.abs(top);
                            }

                            helpView.setMarginLeftTop(location[0] - tWidth, top, 1);
                            helpView.setMarkerVertical(balloonAnchorY, 1, false);
                            helpView.setCallback(null);
                            helpView.setTexts(new int[]{R.string.adjust_line_spacing});
                            helpView.showNext();
                            helpView.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }, 100);
        } else {
            scrollBar.getLocationOnScreen(location);
            // If the centred balloon would start right of the anchor, it is moved so it starts one
            // anchor width left of the anchor's left edge.
            if (left > anchorView.getLeft()) {
                left = anchorView.getLeft() - anchorView.getWidth();
            }

            final int fLeft = left;
            helpView.setMarginLeftTop(left, location[1] - tHeight - helpView.getMarkerSize(), 1);
            // The marker offset is relative to the balloon's left edge, so it points at the
            // anchor's centre.
            helpView.setMarkerHorizontal(anchorView.getLeft() + anchorView.getWidth() / 2 - left, 1, false);

            final RelativeLayout.LayoutParams params = helpView.computeLayoutParams(-1, R.string.adjust_line_spacing, 2, new Point(0, 0));

            listView.post(new Runnable() {
                @Override
                public void run() {
                    boolean foundLS = false;
                    int height = tHeight;
                    if (params.height > 0) {
                        height = params.height;
                    }

                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View v = listView.getChildAt(i);
                        if (v != null && v.getId() == R.id.text_editor_line_spacing) {
                            v.getLocationOnScreen(location);
                            // Without a purchase the tip sits above the item with a horizontal
                            // marker. Otherwise it sits to the item's left with a vertical marker
                            // at half the balloon height.
                            if (!PSApplication.isPurchased()) {
                                helpView.setMarginLeftTop(fLeft, location[1] - tHeight, 2);
                                helpView.setMarkerHorizontal(location[0] + v.getWidth() / 2 - fLeft, 2, false);
                            } else {
                                int top = location[1] + (v.getHeight() - tHeight) / 2;
                                int balloonAnchorY = height >> 1;
                                helpView.setMarginLeftTop(location[0] - tWidth, top, 2);
                                helpView.setMarkerVertical(balloonAnchorY, 2, false);
                            }
                            foundLS = true;
                            break;
                        }
                    }

                    helpView.setCallback(null);

                    // If the line-spacing item was not on screen, only the vertical-text tip is
                    // shown, at the position set before the post.
                    if (foundLS) {
                        helpView.setTexts(new int[]{R.string.vertical_text_help, R.string.adjust_line_spacing});
                    } else {
                        helpView.setTexts(new int[]{R.string.vertical_text_help});
                    }

                    helpView.showNext();
                    helpView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private boolean isHelpVisible() {
        return keyboardFlag || phrasesFlag;
    }

    private void hideHelp() {
        if (helpView != null) {
            helpView.showNext();
        }
    }

    @Override
    public void onParamsApplied(Object params) {

    }

    @Override
    public void onHelpStarted() {

    }

    @Override
    public void onHelpDismissed() {
        // The vertical-text help takes precedence, and only one flag is cleared per dismissal. "0"
        // is stored under the key that showVerticalTextHelpIfNeeded reads. The list then scrolls
        // back to its first item, since the help had scrolled it to the line-spacing item.
        if (keyboardFlag) {
            keyboardFlag = false;
            PSApplication.getInstance().getSettings().putString("SHOW_VERTICAL_TEXT_HELP", "0");

            if (PSApplication.isLandscape()) {
                listView.setSelection(0);
            } else {
                ((HorizontalListView) listView).scrollToPositionDelayed(0, 0);
            }
        } else if (phrasesFlag) {
            phrasesFlag = false;
            PSApplication.getInstance().getSettings().putString("SHOW_MULTI_COLOR_HELP", "0");
        }
        helpStub.setVisibility(View.GONE);
    }

    @Override
    public void onSubmenuSelected() {
        final int id = getSelectedCategoryId();
        if (id == R.id.menu_category_more) {
            // скрываем настройки стилл
            if (TextCookieStore.getInstance().isEmpty()) {
                hideColorControls();
                setMiniatureLayoutVisible(true);
                refreshMoreCategory();
            }
        } else if (id == R.id.menu_category_phrases && !shouldShowCategories()) {
            showFonts();
        }
    }

    private void refreshStyleView(int id, int progress) {
        // Existing bars are cleared before a single bar is added at index 0, so repeated calls do
        // not stack controls.
        scrollBar.removeAllViews();
        scrollBar.clearItems();
        scrollBar.addScrollBar(0, id, progress);
        scrollBar.build();
    }

    private int progressToThickness(int thicknessProgress) {
        // Maps slider progress to a border thickness. Progress 0 gives half of MAX_BORDER_SIZE and
        // progress 50 gives all of it: (50 + 50) / 100 = 1 times the maximum. Integer division
        // truncates.
        return  ((ScrollBarLabels.MAX_BORDER_SIZE * (thicknessProgress + 50)) / 100);
    }

    /**
     * Inverse of progressToThickness. A thickness of MAX_BORDER_SIZE gives 100 - 50 = 50, and half
     * of it gives 0. The cast applies to thickness alone, so its fraction is dropped before
     * scaling.
     */
    private int thicknessToProgress(float thickness) {
        return ((int) thickness * 100 / ScrollBarLabels.MAX_BORDER_SIZE) - 50;
    }

    private void applyMagicTemplate() {
        // получаем шаблон
        TextEditorMagicTemplateStore textEditorMagicTemplateStore = TextEditorMagicTemplateStore.getInstance();
        TextEditorMagicTemplate textEditorMagicTemplate = textEditorMagicTemplateStore.getTemplate(this);

        if (textEditorMagicTemplate != null) {
            addOnCategoryId = textEditorMagicTemplate.getFontId();
            magicPackId = textEditorMagicTemplate.getPackId();

            PackagesStore store = PackagesStore.getInstance();
            // A pack that is neither installed nor downloading is requested, and the template is
            // not applied in this call. A pack that is still downloading falls through, and
            // everything except its font is applied.
            if (magicPackId > 0 && !store.getPack(magicPackId).isInstalled() && !store.getPack(magicPackId).isDownloading()) {
                // пакет шаблона не установлен — загружаем его
                textEditorMagicTemplateStore.downloadPack(this, magicPackId);
            } else {
                // An installed pack supplies the font by id. Pack id 0 with a positive font id
                // goes through selectFontById instead.
                if (magicPackId > 0 && store.getPack(magicPackId).isInstalled()) {
                    loadFontFromPack(addOnCategoryId, magicPackId);
                } else if (addOnCategoryId > 0 && magicPackId == 0) {
                    selectFontById(addOnCategoryId);
                }

                // The backups keep the template's gradient and texture ids alongside the current
                // ones.
                fillGradientBackup = fillGradientId = textEditorMagicTemplate.getGradientId();

                fillColor = substrateFillColor = textEditorMagicTemplate.getFillColor();
                // bubbleSizeValue holds the fill opacity in percent, and it is converted to an
                // alpha for fillAlpha.
                bubbleSizeValue = textEditorMagicTemplate.getFillOpacity();
                fillAlpha = percentToAlpha(bubbleSizeValue);
                fillTextureBackup = fillTextureId = textEditorMagicTemplate.getTextureId();

                // границы
                borderColor = textEditorMagicTemplate.getBorderColor();
                borderOpacity = textEditorMagicTemplate.getBorderOpacity();
                borderAlpha = percentToAlpha(borderOpacity);

                borderSizeProgress = savedBorderSize = (int) textEditorMagicTemplate.getBorderSize();
                borderSize = borderSizeFromPercent((float) borderSizeProgress);

                final int shadowRadius = textEditorMagicTemplate.getShadowRadius();
                final int shadowAlpha = textEditorMagicTemplate.getShadowAlpha();

                // свечение
                glowColor =  textEditorMagicTemplate.getGlowColor();
                glowAlpha = textEditorMagicTemplate.getGlowAlpha();
                glowSize =  textEditorMagicTemplate.getGlowSize();

                // форма подложки
                shapeType = textEditorMagicTemplate.getShapeType();
                // editorMode and lastGradientBorder both take the shape index.
                editorMode = lastGradientBorder = DrawFigureBgHelper.getShapeIndex(shapeType);

                drawType = backgroundDrawType = textEditorMagicTemplate.getDrawType();

                // прозрачность подложки
                substrateAlpha = textEditorMagicTemplate.getBackgroundOpacity();
                substrateAlphaValue = alphaToPercent(substrateAlpha);

                // цвет подложки
                substrateFillColor = textEditorMagicTemplate.getBackgroundColor();

                // применение настроек

                if (fillAlpha != 0 && fillColor != 0) {
                    PSApplication.getInstance().getSettings().putInt("TEXT_EDITOR_FILL_COLOR", applyAlphaToColor(fillAlpha, fillColor));
                }

                if (borderAlpha != 0 && borderColor != 0) {
                    PSApplication.getInstance().getSettings().putInt("TEXT_EDITOR_BORDER_COLOR", applyAlphaToColor(borderAlpha, borderColor));
                }

                if (substrateAlpha != 0 && substrateFillColor != 0) {
                    PSApplication.getInstance().getSettings().putInt("TEXT_EDITOR_SUBSTRATE_FILL_COLOR", applyAlphaToColor(substrateAlpha, substrateFillColor));
                } else if (substrateFillColor == 0) {
                    substrateFillColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_FILL_COLOR"));
                }

                // A gradient wins over a texture, and a texture wins over a plain colour. -1 means
                // none, and the plain-colour branch clears both.
                if (fillGradientId != -1) {
                    textEditorView.setGradientId(fillGradientId);
                } else if (fillTextureId != -1) {
                    textEditorView.setTexture(fillTextureId);
                } else {
                    textEditorView.setTextColor(applyAlphaToColor(fillAlpha, fillColor));
                    textEditorView.setTexture(-1);
                    textEditorView.setGradientId(-1);
                }

                if (borderSizeProgress > 0) {
                    textEditorView.setBorderSize(borderSize);
                    // Below full opacity, the alpha is also folded into the border colour.
                    if (borderOpacity < 100) {
                        textEditorView.setBorderColor(applyAlphaToColor(borderAlpha, borderColor));
                    } else {
                        textEditorView.setBorderColor(borderColor);
                    }
                    textEditorView.setBorderAlpha(borderAlpha);
                } else {
                    resetBorderStyle();
                }
                if (glowSize > 0) {
                    updateGlowAlpha();
                    applyGlowSize();
                    textEditorView.setGlowColor(glowColor);
                } else {
                    applyGlow(-1, -1);
                }

                // Resetting first keeps a shadow from earlier settings from carrying over when
                // this template has none.
                textEditorView.resetShadow();

                // тень
                if (shadowRadius > 0) {
                    textEditorView.setShadowEnabled(true);
                    textEditorView.setShadowRadius(shadowRadius);
                    textEditorView.setShadowAlpha(percentToAlpha(shadowAlpha));
                    textEditorView.applyShadow();
                } else if (shadowRadius < 1) {
                    textEditorView.setShadowEnabled(false);
                    textEditorView.resetShadow();
                }

                // форма подложки
                textEditorView.setShapeType(shapeType);
                textEditorView.setDrawType(drawType);
                textEditorView.setBackgroundColor(substrateFillColor);
                textEditorView.setOpacity(substrateAlpha);

                // The background layout is recomputed before the layout params, and invalidate
                // comes last.
                textEditorView.updateBackgroundLayout();
                textEditorView.updateLayoutParams();
                textEditorView.invalidate();
            }
        }
    }

    private void loadFontFromPack(int fontId, int packId) {
        CustomFontStore packManager = CustomFontStore.getInstance();
        Vector<CustomFont> customFonts = packManager.getPackFonts(packId);
        // This local list shadows the field. The loop does not stop at a match, and if no id
        // matches, the current font is left unchanged.
        for (CustomFont customFont : customFonts) {
            if (customFont.getId() == fontId) {
                textEditorView.setFontId(fontId);
                textEditorView.setFont(customFont.getTypeface());
            }
        }
    }

    public void onPanelClosed() {
        // The indicator is restored only for the More category.
        if (selectedCategory == R.id.menu_category_more) {
            moreIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideMoreIndicator() {
        moreIndicator.setVisibility(View.GONE);
    }

}
