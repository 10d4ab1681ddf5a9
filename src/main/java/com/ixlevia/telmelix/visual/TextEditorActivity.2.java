package com.ixlevia.telmelix.visual;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.components.CollageLayerPanel;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.DrawType;
import com.ixlevia.telmelix.utils.PSFileProvider;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.BubbleUtils;
import com.ixlevia.telmelix.utils.ResourceCache;
import com.ixlevia.telmelix.utils.TextCookieStore;
import com.ixlevia.telmelix.visual.adapter.TextCookieAdapter;
import com.ixlevia.telmelix.visual.adapter.ClipartAdapter;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.TextEditorView;
import com.ixlevia.telmelix.visual.components.TextPathDetails;
import com.ixlevia.telmelix.visual.components.DownloadReceiverHelper;
import com.ixlevia.telmelix.visual.components.TextEditorListener;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.FilePickerDialog;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.ComponentListener;
import com.ixlevia.belnebex.data.GradientTexture;
import com.ixlevia.belnebex.data.Texture;
import com.ixlevia.belnebex.utils.GridPainter;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import com.ixlevia.belnebex.utils.TextureManager;
import com.ixlevia.belnebex.visual.components.frames.ChooseColorView;

import java.io.File;
import java.util.Vector;

public class TextEditorActivity extends EditorBaseActivity implements
        View.OnKeyListener,
        TextCookieAdapter.CookieListener,
        com.ixlevia.telmelix.visual.EditorActionListener,
        HelpView.HelpListener,
        PaletteView.PaletteListener,
        TextEditorListener,
        ColorPickerView.ColorPickerListener,
        FilePickerDialog.FileListener,
        ColorPanelListener, ComponentListener, ColorPickerCallback {
    /**
     * Used when no draw type is saved, or when an IMAGE substrate has no texture.
     */
    private static final DrawType defaultDrawType = DrawType.COLOR;
    protected TextEditorView textEditorView;
    
    private DrawType drawType;
    
    protected Vector<CustomFont> customFonts = new Vector<>();
    private GridView gridView;

    /**
     * -1 means none for these ids.
     */
    private int fillTextureId = -1;
    private int fillGradientId = -1;
    private int backgroundBitmapId = -1;
    private ClipartAdapter menuAdapter;
    private AdapterView<ListAdapter> listView;
    private int fillAlpha = 0xFF;
    private int borderAlpha = 0xFF;
    private int substrateAlpha = 0xFF;
    private int bubbleAlpha = 0xFF;
    private int bubbleGlowAlpha = 0xFF;
    private int fillAlphaDefault = 100;
    private int borderOpacity = 100;
    private int substrateAlphaValue = 50;
    private int bubbleGlowAlpha2 = 100;
    private int fillColor;
    private int borderColor;
    private int substrateFillColor;
    private int bubbleColor;
    private int bubbleBorderColor;
    private int bubbleGlowColor;
    private int fillTextureBackup = -1;
    private int borderTextureBackup = -1;
    private int backgroundTextureId = -1;
    private int lastGradientBorder = -1;
    private int editorMode;

    private int backgroundBlur;

    private boolean downloadingFlag;
    private DownloadReceiverHelper downloadReceiverHelper;

    private int backgroundOpacityProgress = 50;
    private int bubbleAlphaProgress = 100;
    private int bubbleGlowProgress = 100;
    private float borderScaleMax = 100;

    private int glowColor;
    private int cacheKey = -1;
    private int colorCacheId = -1;

    private Parcelable savedState;
    private int selectedCategory;

    private boolean fromAnotherAppFlag = false;
    private String anotherAppPackage;
    private boolean isCookieEmpty;

    private TextCookie textCookie;

    private boolean colorChangedFlag;

    private int addOnCategoryId;
    private EditText textInput;
    private LinearLayout alignPanel;
    private View colorPanelView;
    private DrawType backgroundDrawType;
    private LinearLayout addOnPanel;
    private CollageLayerPanel colorPicker;
    private FrameLayout frameLayout;

    private com.ixlevia.telmelix.utils.history.CookieHistory cookieHistory = new com.ixlevia.telmelix.utils.history.CookieHistory();

    private enum ColorTarget {
        NONE, FILL, BACKGROUND, BACKGROUND_SVG_FILL, BACKGROUND_SVG_BORDER, BACKGROUND_SVG_GLOW, BORDER, GLOW, MULTI_COLOR
    }
    
    private enum BottomMenuMode {
        NONE, KEYBOARD, PHRASES, FONTS, MORE
    }


    /**
     * Loads colors, alphas, substrate shape and draw type from settings and builds the color
     * picker panel. Colors are split into an alpha value and a converted color, and the alpha is
     * then expressed as a percent for the sliders.
     */
    private void initSettings() {
        Resources res = getResources();

        colorPicker = new CollageLayerPanel(this, createColorViewLayoutParams());
        colorPicker.setColorPickerCallback((ColorPickerCallback) this);
        colorPicker.setPanelBackgroundColor(res.getColor(R.color.component_background));

        fillColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_COLOR");
        ensureDefaultBorderColor();

        borderColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BORDER_COLOR");

        substrateFillColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_FILL_COLOR");
        bubbleBorderColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_BORDER_COLOR");
        bubbleColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_COLOR");
        bubbleGlowColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_GLOW_COLOR");

        // the stored default bubble color is replaced by one derived from the border color
        if (bubbleColor == -5194043) {
            bubbleColor = ChooseColorView.deriveColor(bubbleBorderColor);
        }

        // Alpha is read from the stored colors before they pass through colorToAlpha. Swapping
        // this block with the next would read alpha from the already converted values.
        fillAlpha = getColorAlpha(fillColor);
        borderAlpha = getColorAlpha(borderColor);
        substrateAlpha = getColorAlpha(substrateFillColor);
        bubbleAlpha = getColorAlpha(bubbleColor);
        bubbleGlowAlpha = getColorAlpha(bubbleGlowColor);

        fillColor = colorToAlpha(fillColor);
        borderColor = colorToAlpha(borderColor);
        substrateFillColor = colorToAlpha(substrateFillColor);
        bubbleBorderColor = colorToAlpha(bubbleBorderColor);
        bubbleColor = colorToAlpha(bubbleColor);
        bubbleGlowColor = colorToAlpha(bubbleGlowColor);

        // The glow starts with the fill color.
        glowColor = fillColor;

        fillAlphaDefault = alphaToPercent(fillAlpha);
        borderOpacity = alphaToPercent(borderAlpha);
        substrateAlphaValue = alphaToPercent(substrateAlpha);
        bubbleAlphaProgress = alphaToPercent(bubbleAlpha);
        bubbleGlowAlpha2 = alphaToPercent(bubbleGlowAlpha2);

        // The slider progress values start from the loaded percents.
        backgroundOpacityProgress = substrateAlphaValue;
        bubbleGlowProgress = bubbleGlowAlpha2;
        
        // Shape type defaults to 0 when nothing is saved. lastGradientBorder starts from the same
        // value.
        if (PSApplication.getInstance().getSettings().contains("TEXT_EDITOR_SUBSTRATE_SHAPE_TYPE")) {
            editorMode = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_SHAPE_TYPE");
        } else {
            editorMode = 0;
        }
        lastGradientBorder = editorMode;

        
        if (PSApplication.getInstance().getSettings().contains("TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2")) {
            // The draw type is stored as an enum ordinal. Reordering DrawType changes what saved
            // values mean, and an out-of-range stored value throws ArrayIndexOutOfBoundsException.
            drawType = DrawType.values()[PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2")];
        } else {
            drawType = defaultDrawType;
        }
        // backgroundDrawType keeps the stored draw type. It is captured before the texture checks
        // below can reset drawType to COLOR or to the default.
        backgroundDrawType = drawType;
        if (PSApplication.getInstance().getSettings().contains("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID")) {
            backgroundBitmapId = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID");
            // -1 means no background texture. A saved id whose texture no longer resolves, or
            // whose pack isFreeSku, is cleared, written back to settings and the substrate falls
            // back to COLOR.
            if (backgroundBitmapId != -1) {
                Texture t = TextureManager.getInstance().getTexture(backgroundBitmapId);
                if (t == null || PackagesStore.getInstance().isFreeSku(t.getPackId())) {
                    backgroundTextureId = -1;
                    backgroundBitmapId = -1;
                    PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID", String.valueOf(backgroundBitmapId));

                    drawType = DrawType.COLOR;

                    PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2", String.valueOf(drawType.ordinal()));
                }
            } else {
                // An IMAGE draw type with no texture id has nothing to draw, so it falls back to
                // the default.
                if (drawType == DrawType.IMAGE) {
                    drawType = defaultDrawType;
                }
            }
        } else {
            backgroundBitmapId = 1;
        }
    }

    private void scrollToActivePanel() {
        // The pending edit is committed before the category check so it is applied even when the
        // keyboard is active.
        if (textEditorView.hasPendingEdit()) {
            textEditorView.commitPendingEdit();
        }
        final int id = getSelectedCategoryId();
        // The keyboard category needs no clamping.
        if (id == R.id.menu_category_keyboard) {
            return;
        }

        if (id == R.id.menu_category_more) {
            // panels sit beside the text in landscape and below it otherwise
            if (!PSApplication.isLandscape()) {
                // Short-circuit order matters: only the first visible panel that answers true sets
                // the limit.
                if (!onViewClicked(addOnPanel) && !onViewClicked(alignPanel) && !onViewClicked(gridView)) {
                    onViewClicked(colorPanel);
                }
            } else {
                // Landscape clamps the horizontal extent instead of the vertical one.
                if (!scrollHorizontally(frameLayout) && !scrollHorizontally(gridView)) {
                    scrollHorizontally(colorPanel);
                }
            }
        } else {
            // Other categories clamp to the color panel when one exists, otherwise to the bottom
            // panel.
            if (colorPanelView != null) {
                onViewClicked(colorPanelView);
            } else {
                onViewClicked(bottomPanel);
            }
        }
    }

    /**
     * Returns true when the view is visible and either not laid out yet (width 0) or its left edge
     * lowers the view's max visible X. It returns false for null, hidden, or already-clear views,
     * so callers try the next one. The limit only ever decreases.
     */
    private boolean scrollHorizontally(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view.getWidth() == 0) {
                return true;
            }

            final float x = view.getLeft();
            if (textEditorView.getMaxVisibleX() > x) {
                textEditorView.setMaxVisibleX(x);
                textEditorView.invalidate();
                return true;
            }
        }

        return false;
    }

    /**
     * Same contract as scrollHorizontally on the vertical axis. A height of 0 means layout has not
     * happened yet, and counting it as handled stops the caller's chain.
     */
    private boolean onViewClicked(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view.getHeight() == 0) {
                return true;
            }

            final float y = view.getTop();
            if (textEditorView.getMaxVisibleY() > y) {
                textEditorView.setMaxVisibleY(y);
                textEditorView.invalidate();
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request is handled before the resultCode check, so it runs whether or not the
        // result is RESULT_OK.
        if (requestCode == 117) {
            if (!PSApplication.hasStoragePermission()) {
                showPermissionSettingsDialog();
            } else if ("com.ixlevia.telmelix.action.EDIT_TEXT".equals(getIntent().getAction())) {
                loadIntentText();
            }
            return;
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 33) {
                resetSubstrateCache();
                if (!restoreFontPreference()) {
                    // When no font preference is restored, the font index saved in settings is
                    // used. elementAt throws if that index is outside customFonts.
                    CustomFont font = customFonts.elementAt(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FONT"));
                    textEditorView.setFont(font.getTypeface());
                    textEditorView.setFontId(font.getId());
                }

                boolean isFontIdChanged = false;
                // -1 means no cached id. A cached id that differs from the current category
                // replaces it and forces the pack to be shown again.
                if (colorCacheId != -1 && addOnCategoryId != colorCacheId) { 
                    isFontIdChanged =  true;
                    addOnCategoryId = colorCacheId;
                }

                if (addOnCategoryId > 0) {
                    final PackInfo pack = PackagesStore.getInstance().getPack(addOnCategoryId);
                    // An unknown pack (null) or an installed one is kept. A pack that is known but
                    // not installed resets the category to 0.
                    if (pack == null || pack.isInstalled()) {
                        if (isFontIdChanged) {
                            colorChangedFlag = true;
                            showFontPack(addOnCategoryId);
                        }
                    } else {
                        addOnCategoryId = 0;
                        colorChangedFlag = false;
                        showFontPack(addOnCategoryId);
                    }
                } else {
                    showFontPack(0);
                }
            } else if (requestCode == 300 && data != null) {
                // The pack id defaults to 0 when the extra is absent. It is used only if that pack
                // is installed and belongs to the text editor.
                if (data.getExtras() != null && !data.getExtras().isEmpty()) {
                    final int packId = data.getExtras().getInt("LAST_DOWNLOADED_PACK_ID", 0);
                    
                    if (PackagesStore.isPackInstalled(packId) && PackagesStore.isTextEditorPack(packId)) {
                        onMiniaturePackSelected(packId);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("IS_OPENED_FROM_ANOTHER_APP", fromAnotherAppFlag);
        outState.putString("ANOTHER_APP_PACKAGE_NAME", anotherAppPackage);
        outState.putInt("LAST_MAIN_CATEGORY", selectedCategory);
        outState.putBoolean("IS_TYPING_MODE", textEditorView.isTypingMode());
        // Pending typing is committed first so the saved cookie holds the text as last typed.
        if (textEditorView.hasPendingEdit()) {
            textEditorView.commitPendingEdit();
        }
        // The cookie is read with vertical mode switched off and the mode is carried by
        // setVertical instead. Vertical mode is switched back on afterwards so the view stays as
        // the user left it.
        final boolean isVertical = textEditorView.isVerticalModeEnabled();
        if (isVertical) {
            textEditorView.setVerticalModeEnabled(false, false);
        }
        TextCookie cookie = (TextCookie) textEditorView.getCookie();
        cookie.setVertical(isVertical);
        if (isVertical) {
            textEditorView.setVerticalModeEnabled(true, false);
        }
        outState.putParcelable("TEXT_COOKIE", cookie);
    }

    @Override
    protected void onPause() {
        // The category is restored before super.onPause runs.
        restoreCategoryAfterKeyboard();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openFontStore();
        restoreTextureState();
        // On return to the keyboard category, focus and the soft keyboard are requested again.
        if (getSelectedCategoryId() == R.id.menu_category_keyboard) {
            textInput.requestFocus();
            showSoftKeyboard();
        }
    }

    private void restoreTextureState() {
        if (!restoreFontPreference()) {
            CustomFont cf = customFonts.elementAt(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FONT"));
            textEditorView.setFontId(cf.getId());
            textEditorView.setFont(cf.getTypeface());
            textEditorView.applyFont();
        }
        
        // -1 means no texture. An id that no longer resolves is replaced with 0 on both this
        // activity and the view, so they stay in step.
        if (textEditorView.getTextureId() != -1) {
            Texture t = TextureManager.getInstance().getTexture(textEditorView.getTextureId());
            if (t == null) {
                fillTextureId = fillTextureBackup = 0;
                textEditorView.setTexture(fillTextureId);
            }
        }

        if (textEditorView.getBackgroundBitmapId() != -1) {
            Texture t = TextureManager.getInstance().getTexture(textEditorView.getBackgroundBitmapId());
            if (t == null) {
                backgroundTextureId = backgroundBitmapId = 0;
                textEditorView.setBackgroundBitmapId(backgroundBitmapId);
            }
        }

        // Same rule for gradients: an unresolved gradient id becomes 0 on both sides.
        if (textEditorView.getGradientId() != -1) {
            GradientTexture gradient = GradientManager.getInstance().getGradientTexture(textEditorView.getGradientId());
            if (gradient == null) {
                fillGradientId = 0;
                textEditorView.setGradientId(fillGradientId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        ResourceCache.getInstance().clear();
        restoreCategoryAfterKeyboard();
        // The download receiver is released before super.onDestroy. The shared GridPainter
        // instance is cleared last.
        downloadReceiverHelper.release();

        super.onDestroy();
        GridPainter.instance = null;
    }

    /**
     * Attaches the URIs of the font, bubble and textures used by the cookie and grants
     * the given package read access to them.
     */
    public static TextCookie grantCookieUriPermissions(Context context, TextCookie cookie, String permissionsToPackage) {
        Uri uri;
        final int id = cookie.getFontId();
        CustomFont cf = com.ixlevia.telmelix.utils.FontManager.getInstance().getFont(id);
        // A font id that no longer resolves is replaced by the first known font, and the cookie is
        // updated to match.
        if (cf == null) {
            cf = com.ixlevia.telmelix.utils.FontManager.getInstance().getFonts().get(0);
            cookie.setFontId(cf.getId());
        }
        // Fonts with no path are built in. Only their family and style travel with the cookie, and
        // no URI is granted.
        if (cf.getPath() != null) {
            // Content paths are already URIs and are parsed as they are. Other paths are turned
            // into a provider URI with the app's provider authority.
            if (cf.isContentUri()) {
                uri = Uri.parse(cf.getPath());
            } else {
                uri = PSFileProvider.a(context, "com.ixlevia.telmelix.provider", new File(cf.getPath()));
            }
            context.grantUriPermission(permissionsToPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cookie.setFontUri(uri);
        } else {
            cookie.setDefaultFontFamily(cf.getDefaultFontFamily());
            cookie.setDefaultFontStyle(cf.getDefaultFontStyle());
        }

        // -1 means no bubble. Both the bubble and its mask get read grants, and the replaced color
        // is copied into the cookie.
        if (cookie.getBubbleId() != -1) {
            final Uri bubbleUri = BubbleUtils.getBubbleUri(cookie.getBubbleId());
            context.grantUriPermission(permissionsToPackage, bubbleUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cookie.setBubbleUri(bubbleUri);

            final Uri bubbleMaskUri = BubbleUtils.getBubbleMaskUri(cookie.getBubbleId());
            context.grantUriPermission(permissionsToPackage, bubbleMaskUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cookie.setBubbleMaskUri(bubbleMaskUri);
            cookie.setBubbleReplacedColor(BubbleUtils.getReplacedColor(cookie.getBubbleId()));
        }

        final TextPathDetails.TextPathCookie textPathCookie = cookie.getTextPathCookie();
        if (textPathCookie != null && textPathCookie.getUri() != null) {
            context.grantUriPermission(permissionsToPackage, textPathCookie.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // uri is reset so the grant below covers only the fill texture.
        uri = null;
        int textureId = cookie.getTextureId();
        // Non-file textures get their path parsed directly. Among file textures, only custom ones
        // receive a provider URI.
        if (!TextureManager.getInstance().isFileTexture(textureId)) {
            String path = TextureManager.getInstance().getTexturePath(textureId);
            if (path != null) {
                uri = Uri.parse(path);
                cookie.setTextureUri(uri);
            }
        } else {
            if (TextureManager.isCustomTexture(textureId)) {
                String path = TextureManager.getInstance().getTexturePath(textureId);
                uri = PSFileProvider.a(context, "com.ixlevia.telmelix.provider", new File(path));
                cookie.setTextureUri(uri);
            }
        }
        if (uri != null) {
            context.grantUriPermission(permissionsToPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Reset again so the background and border steps start from null.
            uri = null;
        }

        String path;
        int bgTextureId = cookie.getBackgroundTextureId();
        // User textures: content ones are parsed from their URI string, and others from their
        // path. Any other id except -1 goes through the provider, skipping null or empty paths.
        if (TextureManager.isUserTexture(bgTextureId)) {
            if (TextureManager.isContentTexture(bgTextureId)) {
                uri = Uri.parse(TextureManager.getInstance().getTextureUriString(bgTextureId));
                cookie.setBackgroundUri(uri);
            } else {
                path = TextureManager.getInstance().getTexturePath(bgTextureId);
                if (path != null) {
                    uri = Uri.parse(path);
                    cookie.setBackgroundUri(uri);
                }
            }
        } else if (bgTextureId != -1) {
            if (TextureManager.isPackTexture(bgTextureId) || TextureManager.isDownloadedTexture(bgTextureId)) {
                path = TextureManager.getInstance().getTexture(bgTextureId).getPath();
            } else {
                path = TextureManager.getInstance().getTexturePath(bgTextureId);
            }
            if (path != null && !"".equals(path)) {
                uri = PSFileProvider.a(context, "com.ixlevia.telmelix.provider", new File(path));
                cookie.setBackgroundUri(uri);
            }
        }

        int borderTextureId = cookie.getBorderTextureId();
        if (TextureManager.isUserTexture(borderTextureId)) {
            if (TextureManager.isContentTexture(borderTextureId)) {
                uri = Uri.parse(TextureManager.getInstance().getTextureUriString(borderTextureId));
                cookie.setTextureBorderUri(uri);
            } else {
                path = TextureManager.getInstance().getTexturePath(borderTextureId);
                if (path != null) {
                    uri = Uri.parse(path);
                    cookie.setTextureBorderUri(uri);
                }
            }
        } else if (borderTextureId != -1) {
            if (TextureManager.isPackTexture(borderTextureId) || TextureManager.isDownloadedTexture(borderTextureId)) {
                path = TextureManager.getInstance().getTexture(borderTextureId).getPath();
            } else {
                path = TextureManager.getInstance().getTexturePath(borderTextureId);
            }
            if (path != null && !"".equals(path)) {
                uri = PSFileProvider.a(context, "com.ixlevia.telmelix.provider", new File(path));
                cookie.setTextureBorderUri(uri);
            }
        }

        if (uri != null) {
            context.grantUriPermission(permissionsToPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return cookie;
    }

    private void returnResultAndFinish() {
        // The cookie is returned as JSON. PS_EXTRA_IS_NEW tells the caller whether the editor
        // started from an empty cookie. The shared cookie holder is cleared before finishing.
        final TextCookie textCookie = grantCookieUriPermissions(this, (TextCookie) textEditorView.getCookie(), anotherAppPackage);

        final Intent intent = new Intent("com.ixlevia.telmelix.action.EDIT_TEXT");
        intent.putExtra("PS_EXTRA_COOKIE", textCookie.makeJSON().toString());
        intent.putExtra("PS_EXTRA_IS_NEW", isCookieEmpty);
        setResult(RESULT_OK, intent);
        PSApplication.getInstance().setCookieHolder((EditableImage) null);
        finish();
    }

    @Override
    protected void onApplyChanges() {
        // When opened from another app, the result goes back to that app and the photo is not
        // touched.
        if (fromAnotherAppFlag) {
            returnResultAndFinish();
        } else {
            final TextCookie textCookie = (TextCookie) textEditorView.getCookie();
            textCookie.setHistory(cookieHistory.getHistory());
            // Empty text applies nothing, but the activity still finishes.
            if (textCookie.getText().length() != 0) {
                EditableImage photo = PSApplication.getCookieHolder();
                Operation o = new Operation(16, textCookie);
    
                Bitmap b = textEditorView.getBitmap();
                try {
                    // The buffer holds one int per pixel, so a 1000×800 bitmap needs 800,000 ints,
                    // about 3.2 MB.
                    int[] pixels = new int[b.getWidth() * b.getHeight()];
                    b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    
                    textEditorView.drawCookie(b, pixels, textCookie);
                    photo.setBitmap(b, pixels);
                } catch (Throwable ignore) {
                }
    
                // -1 means a new operation, which is appended. Otherwise the operation at
                // operationPosition is replaced and RESULT_OK is reported to the caller.
                if (operationPosition == -1) {
                    com.ixlevia.telmelix.utils.history.OperationsManager.getInstance().add(o, b);
                } else {
                    com.ixlevia.telmelix.utils.history.OperationsManager.getInstance().set(operationPosition, o, b);
                    setResult(RESULT_OK);
                }
                // Applied cookies are also stored in TextCookieStore.
                TextCookieStore.getInstance().add(textCookie);
            }
            finish();
        }
    }

    @Override
    public void onAlignmentVisibilityChanged(boolean show) {
        // Hiding removes the alignment item and re-sets the adapter. Showing does not add it back;
        // it only refreshes when the item is still present.
        if (!show) {
            menuAdapter.removeItem(R.id.text_editor_aligment);
            listView.setAdapter(menuAdapter);
        } else if (menuAdapter.getItemPosition(R.id.text_editor_aligment) != -1) {
            menuAdapter.notifyDataSetChanged();
        }
    }

}
