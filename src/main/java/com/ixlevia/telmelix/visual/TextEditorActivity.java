/*
 * Runs the screen that places and styles one text block over a copy of the current photo, then
 * either draws it into the photo or returns it to the app that asked for it. TextEditorView holds
 * the live text and its styles, and this activity keeps parallel fields for fill, border, glow,
 * substrate, bubble and path values; colorTarget and the visible panels decide which of them the
 * palette, picker and scroll bar edit. Apply and back walk the same order of open states: apply
 * keeps the edit and writes last-used colors to the application settings, while back puts saved
 * copies back through applyMenuChanges and restoreBackgroundState. After changes,
 * scheduleHistorySave pushes a cookie onto cookieHistory for undo and redo, and onApplyChanges
 * renders the final cookie and records it as an operation.
 */
package com.ixlevia.telmelix.visual;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.components.CollageLayerPanel;
import com.ixlevia.telmelix.collage.views.ColorPickerLayout;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.ActivityRegistry;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BroadcastActions;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.DrawType;
import com.ixlevia.telmelix.utils.TouchFeedbackListener;
import com.ixlevia.telmelix.utils.history.HistoryStorage;
import com.ixlevia.telmelix.utils.history.TextHistory;
import com.ixlevia.telmelix.visual.adapters.ClipartAdapter;
import com.ixlevia.telmelix.visual.adapters.MiniatureAdapter;
import com.ixlevia.telmelix.visual.adapters.TextCookieAdapter;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.FilePickerDialog;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.OnTextScaleChangeListener;
import com.ixlevia.telmelix.visual.components.OnTextViewListener;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.TextEditorView;
import com.ixlevia.telmelix.visual.components.TextHistoryObserver;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import com.ixlevia.belnebex.utils.GridPainter;
import com.ixlevia.belnebex.visual.components.ColorSelectListener;
import java.util.HashMap;
import java.util.Vector;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import app.prefs2.PreferenceStore;
import com.ixlevia.belnebex.data.GradientTexture;
import com.ixlevia.belnebex.data.Texture;
import com.ixlevia.belnebex.utils.ColorListener;
import com.ixlevia.belnebex.utils.TextureManager;
import com.ixlevia.belnebex.visual.components.frames.ChooseColorView;
import com.ixlevia.telmelix.collage.components.ColorPickerPanel;
import com.ixlevia.telmelix.data.Cookie;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.MiniatureItem;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.data.Package;
import com.ixlevia.telmelix.data.TextPath;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.utils.AssetList;
import com.ixlevia.telmelix.utils.BubbleStore;
import com.ixlevia.telmelix.utils.BubbleUtils;
import com.ixlevia.telmelix.utils.ColorPresetStore;
import com.ixlevia.telmelix.utils.CookieStore;
import com.ixlevia.telmelix.utils.CustomFontManager;
import com.ixlevia.telmelix.utils.CustomFontStore;
import com.ixlevia.telmelix.utils.CustomFontsManager;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.ShapeType;
import com.ixlevia.telmelix.utils.FontManager;
import com.ixlevia.telmelix.utils.FontStore;
import com.ixlevia.telmelix.utils.FontsManager;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.PSFileProvider;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.ResourceCache;
import com.ixlevia.telmelix.utils.ScrollBarLabels;
import com.ixlevia.telmelix.utils.ShapeStore;
import com.ixlevia.telmelix.utils.SvgBubbleStore;
import com.ixlevia.telmelix.utils.TextCookieStore;
import com.ixlevia.telmelix.utils.TextEditorMagicTemplate;
import com.ixlevia.telmelix.utils.TextPathStore;
import com.ixlevia.telmelix.utils.TextPathsStore;
import com.ixlevia.telmelix.utils.history.OperationsManager;
import com.ixlevia.telmelix.utils.history.TextCookieHistory;
import com.ixlevia.telmelix.utils.templates.TextEditorMagicTemplateStore;
import com.ixlevia.telmelix.visual.adapter.EditorMenuAdapter;
import com.ixlevia.telmelix.visual.adapter.MenuAdapter;
import com.ixlevia.telmelix.visual.adapter.MiniaturesAdapter;
import com.ixlevia.telmelix.visual.adapters.CookieGridAdapter;
import com.ixlevia.telmelix.visual.adapters.FontListAdapter;
import com.ixlevia.telmelix.visual.adapters.PackTextureAdapter;
import com.ixlevia.telmelix.visual.adapters.StripAdapter;
import com.ixlevia.telmelix.visual.components.AddOnItem;
import com.ixlevia.telmelix.visual.components.BottomBarListener;
import com.ixlevia.telmelix.visual.components.ColorsView;
import com.ixlevia.telmelix.visual.components.ComponentListener;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.DownloadReceiverHelper;
import com.ixlevia.telmelix.visual.components.EditorActionCallback;
import com.ixlevia.telmelix.visual.components.EditorPanelListener;
import com.ixlevia.telmelix.visual.components.EditorViewListener;
import com.ixlevia.telmelix.visual.components.FontsView;
import com.ixlevia.telmelix.visual.components.HorizontalListView;
import com.ixlevia.telmelix.visual.components.LineSpacingConverter;
import com.ixlevia.telmelix.visual.components.LineSpacingHelper;
import com.ixlevia.telmelix.visual.components.LineSpacingScale;
import com.ixlevia.telmelix.visual.components.MenuListener;
import com.ixlevia.telmelix.visual.components.PackDownloadDialog;
import com.ixlevia.telmelix.visual.components.PackSelectionListener;
import com.ixlevia.telmelix.visual.components.ScrollBarListener;
import com.ixlevia.telmelix.visual.components.TextComponentListener;
import com.ixlevia.telmelix.visual.components.TextEditorListener;
import com.ixlevia.telmelix.visual.components.TextOptions;
import com.ixlevia.telmelix.visual.components.TextPathDetails;
import com.ixlevia.telmelix.visual.components.TextScaleListener;
import com.ixlevia.telmelix.visual.components.ValueChangeListener;
import java.io.File;
import java.util.List;
import org.json.JSONArray;

/**
 * Text editor activity.
 *
 * Text editor screen: handles the menu item clicks and the style, font, texture,
 * gradient, border and substrate selection.
 *
 * Text editing screen. It routes back and apply actions between the keyboard, fonts, fill, border,
 * glow, lamp and substrate panels, and keeps committed copies of style values so uncommitted edits
 * can be undone.
 *
 * Text editor screen. The bottom menu switches among keyboard, phrases, fonts and "more" panels,
 * and panelMode records the last one so it can be reopened once the soft keyboard is hidden.
 *
 * Основное Activity для текстового редактора.
 */
public class TextEditorActivity extends EditorBaseActivity implements
        View.OnKeyListener, TextCookieAdapter.Listener, EditorActionListener, HelpView.HelpListener, PaletteView.PaletteListener,
        OnTextScaleChangeListener, ColorPickerView.ColorPickerListener, FilePickerDialog.Callback, ColorPanelListener,
        OnTextViewListener, ColorPickerCallback, TextCookieAdapter.CookieListener, TextEditorListener,
        FilePickerDialog.FileListener, ComponentListener, EditorCallbacks, TextComponentListener,
        ColorPickerView.OnColorPickerListener, FilePickerDialog.Listener, EditorViewListener, TextCookieAdapter.Callback,
        EditorListener, HelpView.Listener, ScrollBarListener, FilePickerDialog.OnFileSelectedListener,
        TextCookieAdapter.OnCookieListener, BottomBarListener, FilePickerDialog.FilePickerListener,
        MenuAdapter.OnItemSelectedListener, PanelListener, PaletteView.Listener, ColorsView.Listener, FontsView.Listener,
        TextScaleListener, ColorListener, TextCookieAdapter.OnCookieClickListener, PackInstallListener, EditorActionCallback,
        TextCookieAdapter.OnCookieSelectedListener, HelpView.OnHelpListener, PackSelectionListener, EditorPanelListener,
        EditorCallback, ValueChangeListener, MenuListener, TextCookieAdapter.OnItemActionListener {

    /**
     * Color targets held by mColorMode, which starts at NONE. The color code in this activity
     * branches on ColorTarget and colorTarget instead, so a change to which part of the text
     * receives picker colors belongs with that enum.
     */
    private enum ColorMode {
        NONE,
        FILL,
        BACKGROUND,
        BACKGROUND_SVG_FILL,
        BACKGROUND_SVG_BORDER,
        BACKGROUND_SVG_GLOW,
        BORDER,
        GLOW,
        MULTI_COLOR
    }

    /**
     * Top-level bottom menu choices held by mSelectedMainCategory. The category switching in this
     * activity identifies the active category by the view id kept in categoryImage, read through
     * getSelectedCategoryId, rather than by this enum.
     */
    private enum MainCategory {
        NONE,
        KEYBOARD,
        PHRASES,
        FONTS,
        MORE
    }

    /**
     * The part of the text that picker colors go to. NONE means no color edit is in progress, and
     * applyCurrentSelection branches on this value first.
     * Chooses which view property the palette and color picker edit and which stored color is
     * restored on cancel.
     */
    private enum ColorTarget {
        /**
         * NONE is the value showMainCategories and the closing branches reset to. The switches in
         * onPaletteColorChanged, onColorPreview, applyCurrentColor and updateSliderValues have no
         * NONE case, so with NONE a color preview changes nothing on the view.
         */
        NONE,
        FILL,
        /**
         * Plain substrate color behind the text. Previews go to setBackgroundColor, and
         * applyCurrentColor puts back either substrateFillColor or, when backgroundBitmapId is not
         * -1, the background bitmap.
         */
        BACKGROUND,
        /**
         * The three SVG targets edit the bubble drawn when drawType is SVG: its fill, border and
         * glow. showBubbleFillColor, showBubbleBorder and showBubbleGlow set them, and each has
         * its own slider mapping in onScrollBarChanged.
         */
        BACKGROUND_SVG_FILL,
        BACKGROUND_SVG_BORDER,
        BACKGROUND_SVG_GLOW,
        BORDER,
        GLOW,
        /**
         * Per-character coloring. Previews and palette changes go to setCharColor instead of
         * setTextColor, and back closes it by turning the view's multi-color mode off.
         */
        MULTI_COLOR,
    }

    /**
     * Kind of panel stored in panelMode. restoreCategoryAfterKeyboard reopens PHRASES, FONTS or
     * MORE after the soft keyboard is hidden, while KEYBOARD and NONE reopen nothing;
     * updateFavoriteButton only changes its icon while the mode is FONTS.
     */
    private enum BottomMenuMode {
        NONE,
        KEYBOARD,
        PHRASES,
        FONTS,
        MORE
    }

    private enum InputPanel {
        NONE,
        KEYBOARD,
        PHRASES,
        FONTS,
        MORE
    }

    /**
     * Draw type initSettings falls back to when the settings hold no stored substrate draw type,
     * or hold IMAGE while the stored substrate texture id is -1.
     */
    private static final DrawType defaultDrawType = DrawType.COLOR;

    /**
     * Main editing view. onCreate assigns the same instance to textEditorView, so both fields
     * refer to one view and the rest of the activity mostly works through textEditorView.
     */
    protected TextEditorView mTextView;
    private int mColorTarget;

    private DrawType mDrawType;

    private int mLastItemPosition;
    private int mBottomMenuMode;

    private GridView mFontGrid;

    private DrawFigureBgHelper.ShapeType mShapeType = DrawFigureBgHelper.ShapeType.NONE;
    private boolean mHasBackgroundShape;

    private float mBorderSize;
    private float mMaxBorderSize = 100;

    private ImageView mBorderPreview;
    private int mBorderPressedColor;

    private View mMenuBubbleColor;
    private View borderButton;
    private View glowButton;
    private View mSubstrateButton;
    private View mSubstrateSvgButton;

    private boolean mBorderSizeApplied;

    private LinearLayout mKeyboardPanel;
    private LinearLayout mFillPanel;
    private LinearLayout mGlowPanel;
    private LinearLayout mShadowPanel;
    private LinearLayout mSubstratePanel;
    private LinearLayout mBubbleCreationPanel;
    private LinearLayout mBorderPanel;

    private CollageLayerPanel mColorPicker;
    private FrameLayout mColorLayout;

    private int mFillColor;
    private int mBorderColor;
    private int mSubstrateFillColor;
    private Parcelable mSavedState;

    private int mEditingMode;

    private LinearLayout mAddOnPanel;

    private int mBubbleId;
    private int mBubbleColor;
    private int mBubbleBorderColor;
    private int mBubbleGlowColor;
    private int mBubbleAlpha = 255;
    private int mBubbleGlowAlpha = 255;
    private boolean mBorderPending;
    private ClipartAdapter mBubbleAdapter;
    private AdapterView<ListAdapter> mHorizontallListView;
    private MiniatureAdapter mFonstAdapter;

    private FrameLayout mFontsPhrasesLayout;

    private boolean mDownloadingFlag;

    private GridView mTemplatesGridView;
    private int mGridSpacing;

    private TextCookie mOldCookie;
    private TextCookie mTextCookie;

    private int mLastMenuItemId;
    private ImageView mGlowPreview;
    private View mDownloadMoreButton;
    private EditText textInput;
    private TextHistoryObserver downloadReceiver;
    private LinearLayout mBottomPanel;
    private View mFakePageLayout;
    private MiniatureAdapter mTextureAdapter;
    private Drawable backgroundDrawable;
    private DrawType mBubbleDrawType;
    private int mGlowSize;
    private int mCategoryId;
    private MiniatureAdapter mGradientAdapter;
    private HashMap<Integer, Integer> mItemPositions;
    private ImageView mExpandIndicator;
    private int mGlowAlpha;
    private boolean mTextChanged;
    private View mLinearLayout;
    private boolean mSubstrateEnabled;
    private boolean mBubbleEnabled;
    private String anotherAppPackage;
    private int mGlowColor;
    private int mSubstrateSize;
    private boolean mShadowEnabled;
    private View mAlignButton;
    private View mAnchorView;
    private HelpView mHelpView;
    private boolean mHelpShown;
    private boolean mHelpPending;
    private View mSelectedView;
    private MiniatureAdapter mSubstrateTextureAdapter;
    private ColorPickerLayout mColorPickerLayout;
    protected Vector<CustomFont> customFonts = new Vector<>();
    /**
     * Fill texture and gradient ids used by the m-prefixed listeners. onCreate loads them from
     * TEXT_EDITOR_FILL_TEXTURE and TEXT_EDITOR_FILL_GRADIENT, and -1 means none.
     */
    private int mFillTextureId = -1;
    private int mFillGradientId = -1;
    private int mBorderTextureId = -1;
    private int mBorderGradientId = -1;
    private int mTextureIndex = -1;
    private int mFillAlphaProgress = 255;
    private int mTextOpacityProgress = 100;
    private int mBorderOpacityProgress = 100;
    private int mBorderAlpha = 255;
    private int mSubstrateAlpha = 255;
    private int mFillAlphaIndex = 100;
    private int mBorderAlphaIndex = 100;
    private int mSubstrateAlphaIndex = 100;
    private int mGlowAlphaIndex = 100;
    private int mBorderSizeProgress = 50;
    private int mBackgroundAlphaProgress = 50;
    private int mSpacing = 50;
    private int mBorderTexturePosition = -1;
    private int mBorderGradientPosition = -1;
    private int mSubstrateOpacityProgress = 100;
    private int mFillTexturePosition = -1;
    private int mFillGradientPosition = -1;
    private int mBubbleTextureId = -1;
    private int mBubbleGradientId = -1;
    private int mGradientIndex = -1;
    private int mSubstrateTextureId = -1;
    private int mBubbleAlphaProgress = 100;
    private int mBubbleBorderAlphaProgress = 100;
    private int mBubbleGlowAlphaProgress = 100;
    private int mGlowAlphaProgress = 100;
    private int mOldBorderSize = 50;
    private int mOldGlowSize = 50;
    private int mPreviousSpacing = 50;
    private int mOldGlowAlpha = 100;
    private int mGlowSizeProgress = 50;
    private int mOldSubstrateOpacity = 100;
    private int mBubbleTexturePosition = -1;
    private float mShadowRadiusFactor = 0.15F;
    private int mSelectedFontId = -1;
    private int mSelectedTemplatePosition = -1;
    private int mSelectedPhrasePosition = -1;
    private boolean fromAnotherAppFlag = false;
    private boolean mFavoriteState = false;
    private TextHistory mTextHistory = new TextHistory();
    private boolean mMultiColorMode = false;
    private boolean mShapeChanged = false;
    private boolean mStyleChanged = false;
    private int mLastFontPackId = -1;
    private int mLastPhrasePackId = -1;
    private int mShadowSize = 50;
    private int mShadowAngle = 0;
    private int mShadowAlpha = 100;
    private int mOldShadowSize = 50;
    private int mOldShadowAngle = 0;
    private int mOldShadowAlpha = 100;
    private MainCategory mSelectedMainCategory = MainCategory.NONE;
    private ColorMode mColorMode = ColorMode.NONE;

    /**
     * Border color pick. It first drops any border texture or gradient so the plain color shows.
     * Picking the color that is already current works as a confirmation: the view commits its
     * changes and TEXT_EDITOR_BORDER_COLOR is set to that color with mBorderAlpha as its alpha
     * byte. The border size is then reposted and the text view redrawn.
     */
    private ColorSelectListener mBorderColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int borderColor) {
            mBorderTextureId = -1;
            mBorderGradientId = -1;
            updateBorderColor();
            if (mBorderColor == borderColor) {
                mTextView.commitChanges();
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_BORDER_COLOR", String.valueOf(applyAlphaToColor(mBorderAlpha, borderColor)));
            }

            mBorderColor = borderColor;
            mColorPicker.getColorView().setLastColor(mBorderColor);
            updateBorderSize();
            invalidateTextView();
        }
    };

    /**
     * Fill color pick. Fill texture and gradient ids and their positions go to -1 so the plain
     * color takes over. A repeat pick of the current color commits the view, calls
     * onFillColorChanged only when the color differs from the stored fill color made opaque, and
     * saves the color with mFillAlphaProgress as alpha. The text is recolored with that alpha, and
     * if no scroll bar exists yet the bottom bar is built with the fill alpha slider and the color
     * button.
     */
    private ColorSelectListener mFillColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int textColor) {
            mFillTextureId = mFillTexturePosition = -1;
            mFillGradientId = mFillGradientPosition = -1;
            mColorPicker.getColorView().setLastColor(textColor);
            if (mFillColor == textColor) {
                mTextView.commitChanges();
                int oldTextColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_COLOR"));
                if(oldTextColor != textColor) {
                    onFillColorChanged();
                }
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_FILL_COLOR", String.valueOf(applyAlphaToColor(mFillAlphaProgress, mFillColor)));
            }
            mFillColor = textColor;
            mTextView.resetFill();
            mTextView.setTextColor(applyAlphaToColor(mFillAlphaProgress, mFillColor));
            mTextView.setColorAlpha(mFillAlphaProgress);
            if (mScrollBar == null) {
                setupBottomBar(true, 50, R.id.menu_fill_color, mFillAlphaIndex, false, false, false, true);
            }
        }
    };

    /**
     * Substrate color pick. Texture and gradient indexes go to -1 and both this field set and the
     * view switch to DrawType.COLOR before the color is applied, so an image substrate is
     * replaced. A repeat pick of the current color commits the view. Without a scroll bar the
     * bottom bar gets the substrate alpha slider at mBackgroundAlphaProgress.
     */
    private ColorSelectListener mSubstrateColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int color) {
            mTextureIndex = mGradientIndex = -1;
            mDrawType = DrawType.COLOR;
            mColorPicker.getColorView().setLastColor(color);
            changeSubstrateColor();
            mTextView.setDrawType(DrawType.COLOR);
            mTextView.setBackgroundColor(color);
            if (mSubstrateFillColor == color) {
                mTextView.commitChanges();
            }
            mSubstrateFillColor = color;
            if (mScrollBar == null) {
                setupBottomBar(true, 50, R.id.menu_substrate_alpha, mBackgroundAlphaProgress, false, false, false, true);
            }
        }
    };

    private ColorSelectListener mGlowColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int color) {
            mGlowColor = color;
            mTextView.setGlowColor(color);
        }
    };

    /**
     * The three bubble listeners share one rule: picking the color already held commits the view's
     * pending changes, and every pick is stored in its field and pushed to the matching bubble
     * property of the view.
     */
    private ColorSelectListener mBubbleColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int bubbleColor) {
            if (mBubbleColor == bubbleColor) {
                mTextView.commitChanges();
            }
            mBubbleColor = bubbleColor;
            mTextView.setBubbleColor(mBubbleColor);
        }
    };

    private ColorSelectListener mBubbleBorderColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int bubbleBorderColor) {
            if (mBubbleBorderColor == bubbleBorderColor) {
                mTextView.commitChanges();
            }
            mBubbleBorderColor = bubbleBorderColor;
            mTextView.setBubbleBorderColor(mBubbleBorderColor);
        }
    };

    private ColorSelectListener mBubbleGlowColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int bubbleGlowColor) {
            if (mBubbleGlowColor == bubbleGlowColor) {
                mTextView.commitChanges();
            }
            mBubbleGlowColor = bubbleGlowColor;
            mTextView.setBubbleGlowColor(mBubbleGlowColor);
        }
    };

    /**
     * Per-character pick: the color becomes mFillColor and reaches the text only through
     * setCharColor.
     */
    private ColorSelectListener mCharColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int textColor) {
            mFillColor = textColor;
            mTextView.setCharColor(textColor);
        }
    };

    /**
     * Touch feedback for the shuffle indicator and the download-more button, attached to them in
     * onCreate.
     */
    private TouchFeedbackListener mFeedbackExpandTouchListener = new TouchFeedbackListener();
    private TouchFeedbackListener mFeedbackDownloadTouchListener = new TouchFeedbackListener();

    protected TextEditorView textEditorView;

    private DrawFigureBgHelper.DrawType drawType;
    private int backgroundBitmapId = -1;
    private ClipartAdapter menuAdapter;
    private AdapterView<ListAdapter> listView;
    private int borderOpacity = 100;
    private int bubbleGlowAlpha2 = 100;
    // Backups for texture/gradient
    private int fillTextureBackup = -1;
    private int borderTextureBackup = -1;
    /**
     * Substrate texture id saved by saveBackgroundState. restoreBackgroundState brings it back for
     * IMAGE substrates and uses the view's current bitmap id while it is -1; saveSubstrateState
     * compares it with the stored setting to decide whether cacheKey is cleared.
     */
    private int backgroundTextureId = -1;
    /**
     * Substrate shape index last committed. initSettings, loadEditorState, applyMagicTemplate and
     * the apply of the substrate options set it; cancel paths copy it back into editorMode.
     */
    private int lastGradientBorder = -1;
    /**
     * Index of the selected substrate shape. Values below 6 take the branch with a thickness
     * slider, and values of 6 and up follow drawType, as checked in showSubstrateMenu,
     * showSubstrateTemplates and the shape picker in onItemClick.
     */
    private int editorMode;

    /**
     * Blur level of a BLUR substrate, taken from the blur slider's raw progress without the usual
     * offset of 50.
     */
    private int backgroundBlur = 50;

    /**
     * True while the phrases grid is shown; showPhrases sets it and hideFontListPanel and
     * hideStyleSelectors clear it. In onItemClick it makes a TextCookieAdapter tap restore the
     * whole cookie instead of previewing a style, and onBackPressed reads it to skip restoring the
     * preset cookie.
     */
    private boolean downloadingFlag;
    private DownloadReceiverHelper downloadReceiverHelper;

    /**
     * Substrate opacity percent saved by saveBackgroundState. restoreBackgroundState compares it
     * with substrateAlphaValue and reapplies it only when the slider moved.
     */
    private int backgroundOpacityProgress = 50;
    private int bubbleAlphaProgress = 100;
    private int bubbleGlowProgress = 100;
    /**
     * Upper bound of the border percent scale; borderSizeFromPercent and percentFromBorderSize
     * divide borderScale by it.
     */
    private float borderScaleMax = 100.0F;

    private int glowColor;
    /**
     * Position of the user text style last tapped in TextCookieAdapter. A tap on the same position
     * confirms the style and closes the grid. resetSubstrateCache sets it to -1, after which the
     * next tap at any position previews again.
     */
    private int cacheKey = -1;
    /**
     * Pack id compared with addOnCategoryId when the pack store returns with request 33; -1 means
     * no change to apply. The download-more click sets it to -1 before opening the store.
     */
    private int colorCacheId = -1;

    private Parcelable savedState;
    /**
     * Id of the chosen bottom category. setSelectedCategory keeps it, and onSaveInstanceState
     * stores it as LAST_MAIN_CATEGORY for showLastMenu.
     */
    private int selectedCategory;
    /**
     * True when the JSON array from the calling app was empty; returned as PS_EXTRA_IS_NEW in
     * returnResultAndFinish.
     */
    private boolean isCookieEmpty;

    /**
     * User style applied last from TextCookieAdapter. Confirming the style and applying the grid
     * both pass it to restoreCookieState without a full restore, so only the local fields are
     * synchronized with it.
     */
    private TextCookie textCookie;

    /**
     * Set when a font pack list or the line spacing slider is opened. In the fonts category, back
     * returns to the top pack list while it is set; a tap on any list item other than line spacing
     * also clears the lamp button selection.
     */
    private boolean colorChangedFlag;

    /**
     * Font pack currently listed: 0 is the top list, -17 the favorites, positive ids a pack.
     * showFontPack(0) replaces it with the adapter's pack count.
     */
    private int addOnCategoryId;
    private View colorPanelView;
    private DrawType backgroundDrawType;
    private LinearLayout addOnPanel;
    private CollageLayerPanel colorPicker;
    private FrameLayout frameLayout;

    /**
     * Undo and redo stack of cookie snapshots filled by scheduleHistorySave. applyOperation
     * replaces it with the history stored on the loaded cookie, and onApplyChanges stores the
     * history back on the cookie.
     */
    private com.ixlevia.telmelix.utils.history.CookieHistory cookieHistory = new com.ixlevia.telmelix.utils.history.CookieHistory();

	/**
	 * True while a substrate fill or bubble submenu is open. onBackPressed and
	 * applyCurrentSelection then take their substrate branch, and setupBottomBar adds a spacer
	 * when the fill panel is visible without a slider.
	 */
	private boolean isLocked = false;
	private LinearLayout bottomPanel;
	private View substrateButton;
	private View substrateSvgButton;
    /**
     * Starts as NONE, so restoreCategoryAfterKeyboard reopens no panel until a category has been
     * chosen once.
     */
    private BottomMenuMode panelMode = BottomMenuMode.NONE;
	private MiniatureAdapter fontsAdapter;
	private int gradientAlpha = 100;
	private int textureAlphaProgress = 100;
	/**
	 * Thickness slider progress for shapes with index below 6; progressToThickness and
	 * thicknessToProgress convert it to and from the view's thickness.
	 */
	private int substrateThickness;
	/**
	 * Id of the selected SVG bubble. Tapping it again while drawType is SVG opens the bubble color
	 * menu instead of selecting it again.
	 */
	private int bubbleId;
	/**
	 * Fill gradient alpha from the slider, progress plus 50, copied to gradientAlpha;
	 * applyMenuChanges resets it from bubbleGlowSizeValue.
	 */
	private int glowScrollValue = 100;
	/**
	 * Border percent from the slider and the copy taken when the border menu opens.
	 * applyMenuChanges puts the copy back when they differ, which is how cancelling undoes a drag
	 * of the size slider.
	 */
	private int borderSizeProgress = 50;
	private int savedBorderSize = 50;
	/**
	 * Bubble border size times 5, as the slider shows it; restoring divides by 5, so a size of 10
	 * on the view is 50 on the bar.
	 */
	private int bubbleBorderSize = 50;
    /**
     * Bubble glow size times 100 as saved by saveBackgroundState; -1 until that method has run for
     * an SVG substrate.
     */
    private int bubbleGlowSize = -1;
	/**
	 * While set, the flip buttons mirror the text path state instead of flipping the text, and
	 * setupBottomBar adds a spacer before a bar without slider. resetPathText clears it.
	 */
	private boolean borderEnabledFlag = false;
    /**
     * Id of the selected text path preset. -1 means none; while it is not -1, showMainCategories
     * disables the items that do not work on a path, and setupBottomBar shows the anchor button
     * only for -1 or Integer.MIN_VALUE.
     */
    private int colorSelectedId = -1;
	/**
	 * Path id held before the first pick in the path list, -1 when none has been recorded;
	 * applyCurrentSelection overwrites it with the confirmed id.
	 */
	private int lastBorderColorIndex = -1;
	/**
	 * Path vertical position and horizontal offset in percent. The slider handler stores progress
	 * plus 50 and passes the value divided by 100, so 150 becomes 1.5.
	 */
	private int glowSizeValue = 50;
	private int glowAlphaValue = 0;
	/**
	 * Anchor button added by setupBottomBar in wide or non-compact layouts. Its selected state
	 * mirrors the view's anchored flag, and after restores and vertical toggles the cookie's
	 * vertical flag.
	 */
	private View anchorView;
	/**
	 * Line spacing slider progress; resetLineSpacing sets it to the index of 1.0 in
	 * LineSpacingScale.
	 */
	private int lineSpacing;
	private TouchFeedbackListener shuffleTouchListener = new TouchFeedbackListener();
	private ColorPickerLayout colorPickerLayout;
	private float borderSize;
	private boolean borderSizeApplied;
	private View menuBubbleColorView;
    /**
     * Which part of the text the palette, picker and previews change; also the first thing
     * applyCurrentSelection and onBackPressed branch on after the grids.
     */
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

    /**
     * Whether the text had a substrate shape when the background menu was opened. Back from the
     * substrate options clears the background when it is false and restores the saved background
     * when it is true.
     */
    private boolean hasBackgroundShape;
    // UI components
    private ImageView categoryImage;
    private int categoryImageResId;
    private ImageView subCategoryImage;
    /**
     * Text scale percent for menu_text_scale. lastLineSpacing keeps the value from when phrases or
     * fonts opened, so applyMenuChanges can put it back.
     */
    private int textScale = 50;
    private boolean textChanged;
    private LinearLayout fillTypePanel;
    private LinearLayout optionsPanel;
    private LinearLayout bubbleSettingsPanel;
    private LinearLayout bubbleGlowPanel;
    private LinearLayout effectsPanel;
    private CollageLayerPanel layerPanel;
    private Parcelable listState;
    private int substrateColor;
    private MiniatureAdapter substrateAdapter;
    private int blurLevel;
    private MiniatureAdapter pathAdapter;
    private View glowTabButton;
    private View borderTabButton;
    private MiniatureAdapter bubbleAdapter;
    private int textureId = -1;
    private int gradientId = -1;
    private int substrateTextureId = -1;
    private int textAlpha = 255;
    private int shadowAlpha = 100;
    private int colorAlpha = 255;
    private int textTransparency = 100;
    private int borderTransparency = 100;
    private int shadowProgress = 50;
    private int selectedTextureId = -1;
    private int selectedBorderTextureId = -1;
    private int selectedBorderGradientId = -1;
    private int savedBorderTransparency = 100;
    /**
     * Set by showPaths and cleared by closePaths while the path list is showing.
     */
    private boolean pathSelected = false;
    private boolean pathReversed = false;
    private boolean pathInverted = false;
    /**
     * Path offset, spacing and scale in percent with their saved copies; restorePathSettings
     * divides by 100, so 50 becomes 0.5.
     */
    private int pathOffset = 50;
    private int pathScale = 100;
    private int savedPathOffset = 50;
    private int savedPathSpacing = 0;
    private int savedPathScale = 100;

    private FrameLayout bottomFrame;
    private GridView presetGridView;
    private FrameLayout bottomParentLayout;

    private int textureIndex;

    private int menuPosition;
    private int bubbleBorderAlpha;

    private MiniatureAdapter pictureAdapter;
    private int bubbleBorderSizeValue = 100;
    /**
     * Position of the style in the built-in CookieGridAdapter last tapped, -1 for none. Tapping it
     * again confirms the style; it is reset to -1 whenever a user style is tapped.
     */
    private int lastTemplateId = -1;

    private boolean changedFlag;
    /**
     * Checked by back, apply and the cross button; while set, setupBottomBar puts a cross button
     * where the delete button would be. resetLampToggle clears it and unselects lampButton.
     */
    private boolean lampActive;

    /**
     * Cookie captured when the styles grid opens, with the stored font index. Back restores it if
     * a different style was tapped, then drops it.
     */
    private TextCookie presetCookie;

    private int gridSpacing;

    private ImageView borderPreview;
    private int borderGradientBackup = -1;

    // view states
    private int lastHelpPosition;
    /**
     * Set when a border is committed. Leaving the border menu by back while it is set clears
     * cacheKey; the cross button sets it to false.
     */
    private boolean borderPending;

    private LinearLayout substratePanel;
    private LinearLayout borderPanel;
    private int shadowColor;
    private MiniatureAdapter colorAdapter;
    /**
     * Per-character colors read when the fill menu opens in multi-color mode; applyMenuChanges
     * puts them back on cancel, and they take priority over fill textures and gradients there.
     */
    private HashMap<Integer, Integer> charColors;
    /**
     * Font pack shown in the font grid after a pack row, favorites row or back row is tapped.
     */
    private int fontPackId;
    private boolean isFontPackShown;
    /**
     * Set by showKeyboard; restoreTextOperation then resets the view's edit mode once and clears
     * it.
     */
    private boolean isMiniatureShown;
    private View lampButton;
    /**
     * Alpha percents for fill texture and fill gradient, and the backups taken when the fill menu
     * opens in that mode.
     */
    private int fillTextureAlphaProgress = 100;
    private int fillGradientAlphaProgress = 100;
    private int fillGradientBackup = -1;
    private int substrateShapeBackup = -1;
    /**
     * Values the fill menu saves on opening so cancel can restore them.
     */
    private int fillAlphaBackup = 100;
    private int textureAlphaBackup = 100;
    private int gradientAlphaBackup = 100;
    /**
     * Flip and mirror state of the text path, copied from the path details when the path menu
     * opens.
     */
    private boolean glowEnabled = false;
    private boolean glowInnerEnabled = false;
    /**
     * Size factor of the text path times 100 when the path menu opened, so 1.0 is stored as 100.
     */
    private int lastBubbleAlphaIndex = 100;

    private int lastColor;
    /**
     * Scale for border width: borderSizeFromPercent returns percent times borderScale divided by
     * borderScaleMax, so 50 percent gives 0.15 / 100 * 50 = 0.075.
     */
    private float borderScale = 0.15F;
    /**
     * Shape the view had when saveBackgroundState last ran; saveSubstrateState clears cacheKey
     * when the view's shape differs from it.
     */
    private DrawFigureBgHelper.ShapeType shapeType = DrawFigureBgHelper.ShapeType.NONE;

    private boolean textModified;
    /**
     * Committed values applyMenuChanges restores: bubbleSizeValue is the fill alpha percent
     * (applyMagicTemplate sets it from the template), bubbleGlowSizeValue the fill gradient alpha,
     * bubbleShadowSizeValue the border opacity and lastLineSpacing the text scale.
     */
    private int bubbleSizeValue = 100;
    private int bubbleGlowSizeValue = 100;
    private int bubbleShadowSizeValue = 100;
    private int lastLineSpacing = 50;

    private ImageView fillColorPreview;
    private int savedPosition;

    private int lastItemId = -1;
    private int downloadedPackId = -1;

    private GridView gridView, fontGrid;
    private View changeButtonView, downloadMoreButton;

    private MiniatureAdapter miniatureAdapter;

    private int bubbleTypeId = -1;

    private int panelState;
    private View helpStub;
    private HelpView helpView;
    /**
     * Pending help flags: keyboardFlag for the vertical text help, phrasesFlag for the multi-color
     * help. isHelpVisible reads either, and onHelpDismissed clears the one shown and its settings
     * flag.
     */
    private boolean keyboardFlag;
    private int selectedStyleType;

    private boolean phrasesFlag;

    /**
     * Indicator shown next to the more category; onPanelClosed shows it only while that category
     * is selected and hideMoreIndicator hides it.
     */
    private ImageView moreIndicator;

    private LinearLayout keyboardPanel, fontsPanel, fillPanel, glowPanel, lampPanel, alignPanel;
    /**
     * Opaque RGB values. Alpha is kept apart in fillAlpha, borderAlpha and substrateAlpha, so a
     * slider can change opacity without touching the hue; applyAlphaToColor joins them when a
     * color is stored or drawn.
     */
    private int fillColor, borderColor, substrateFillColor;
    private int bubbleColor, bubbleBorderColor, bubbleGlowColor;
    private int shapeIndex;
    /**
     * Substrate blur radius and its saved copy, both taken from the cookie in restoreCookieState.
     */
    private int backgroundBlurRadius, savedBackgroundBlurRadius;
    private int lastSelectedId;
    /**
     * -1 means no texture, gradient or bitmap is set.
     * -1 means no texture or gradient; a plain fill colour is in use only while both are -1.
     * Texture and gradient ids use -1 for none. The backup fields hold the committed values that
     * applyMenuChanges restores.
     * -1 means no texture or gradient, the same value the plain-colour branch passes to clear
     * them.
     */
    private int fillTextureId = -1, fillGradientId = -1, borderTextureId = -1, borderGradientId = -1;
    /**
     * Alpha bytes from 0 to 255 that go with the colors above.
     */
    private int fillAlpha = 255, borderAlpha = 255, substrateAlpha = 255;
    private int bubbleAlpha = 255, bubbleGlowAlpha = 255;
    /**
     * Percent values from 0 to 100 for the sliders; fillAlphaDefault 100 corresponds to fillAlpha
     * 255.
     */
    private int fillAlphaDefault = 100, textureAlpha = 100, borderAlphaValue = 100;
    private int borderSizeValue = 50, substrateAlphaValue = 50;
    /**
     * -1 marks glow size, glow alpha and saved shape as not yet read from a cookie.
     * -1 means unset; updateGlowAlpha then falls back to its default.
     */
    private int glowSize = -1, glowAlpha = -1, savedShapeIndex = -1;
    private int savedTextureAlpha = 100;
    private int savedBorderSizeValue = 50, savedSubstrateAlphaValue = 50;
    private int bubbleAlphaValue = 100, bubbleGlowAlphaValue = 100;
    /**
     * -1 means the text is not on a path.
     * -1 means no path. closePaths then shows the empty-path menu instead of the selected-path
     * menu.
     */
    private int pathId = -1, savedPathId = -1;
    /**
     * Path slider percents: a pathTextSize of 100 is a size factor of 1.0. The backup set is
     * filled from the cookie in restoreCookieState.
     */
    private int pathSpacing = 50, pathShift = 0, pathTextSize = 100;
    private int backupPathSpacing = 50, backupPathShift = 0, backupPathTextSize = 100;

    /**
     * Builds the screen in a fixed order. initSettings loads colors and substrate state and
     * creates colorPicker, restoreFontPreference loads the font list that the font lookup below
     * indexes, then views are found, the stored fill is applied and adapters are built. A fresh
     * start picks by intent what to load; a restart waits for layout, copies the current photo and
     * reapplies the saved cookie and menu.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_editor_activity);
        ActivityRegistry.getInstance().register(this);

        setToolbarTitle(R.string.text_editor);

        mColorPickerLayout = (ColorPickerLayout) findViewById(R.id.color_picker_layout);

        GridPainter.instance = (GridPainter) findViewById(R.id.gridpainter);


        // Registered for the downloader action and ACTION_PACK_UPDATE, so pack installs that
        // finish while the editor is open reach mPackReceiver.
        downloadReceiver = new TextHistoryObserver(this);
        IntentFilter intentFilterDownloader = new IntentFilter("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE");
        intentFilterDownloader.addAction(BroadcastActions.ACTION_PACK_UPDATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mPackReceiver, intentFilterDownloader);

        // initSettings has to come before the view setup, since it splits stored colors into RGB
        // and alpha and builds colorPicker, which later code uses for every color panel.
        initSettings();
        restoreFontPreference();

        mExpandIndicator = (ImageView) findViewById(R.id.mb_shuffle);
        mExpandIndicator.setOnClickListener(this);
        mExpandIndicator.setOnTouchListener(mFeedbackExpandTouchListener);

        borderButton = findViewById(R.id.menu_glow_color);
        glowButton = findViewById(R.id.menu_glow_size);
        mTextView = (TextEditorView) findViewById(R.id.mainImage);
        textEditorView = mTextView;
        mTextView.setOnKeyListener(this);
        mTextView.setOnTextScaleChangeListener(this);
        mTextView.setOnTextViewListener(this);

        // A stored fill texture wins; otherwise the stored gradient id is applied as it is,
        // including -1.
        mFillTextureId = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_TEXTURE");
        mFillGradientId = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_GRADIENT");
        mTextView.setTextColor(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_COLOR"));
        if (mFillTextureId != -1) {
            mTextView.setTexture(mFillTextureId);
        } else {
            mTextView.setGradientId(mFillGradientId);
        }

        // Each change in the view's own text history schedules a cookie snapshot for the undo
        // stack.
        mTextView.getTextHistory().setListener(new TextHistory.Listener() {
            @Override
            public void onChanged() {
                scheduleHistorySave();
            }
        });

        mTextView.setBubbleColor(mBubbleColor);
        mTextView.setBubbleBorderColor(mBubbleBorderColor);
        mTextView.setBubbleGlowColor(mBubbleGlowColor);
        mTextView.setBubbleColorAlpha(mBubbleAlpha);
        mTextView.setBubbleColorAlpha(mBubbleGlowAlpha);

        mHorizontallListView = (AdapterView<ListAdapter>) findViewById(R.id.horizontal_list_view);
        listView = mHorizontallListView;
        mBottomPanel = (LinearLayout) findViewById(R.id.main_categories);
        mLinearLayout = findViewById(R.id.linear_component_layout);
        mBottomBar = (BottomBar) findViewById(R.id.configuration_component_layout);
        mColorLayout = (FrameLayout) findViewById(R.id.all_categories_layout);
        mAddOnPanel = (LinearLayout) findViewById(R.id.background_categories);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.page_relative);
        mFakePageLayout = findViewById(R.id.page_relative_fake);
        mGridView = (GridView) findViewById(R.id.grid_view);
        mKeyboardPanel = (LinearLayout) findViewById(R.id.text_border_menu_buttons_layout);
        mGlowPanel = (LinearLayout) findViewById(R.id.text_glow_menu_buttons_layout);
        mShadowPanel = (LinearLayout) findViewById(R.id.text_shadow_menu_buttons_layout);
        mFillPanel = (LinearLayout) findViewById(R.id.substrate_categories);
        mSubstratePanel = (LinearLayout) findViewById(R.id.substrate_bg_categories);
        mBubbleCreationPanel = (LinearLayout) findViewById(R.id.text_substrate_bubbles_layout);
        mBorderPanel = (LinearLayout) findViewById(R.id.text_style_categories);
        mSubstrateButton = findViewById(R.id.substrate_simple);
        mSubstrateSvgButton = findViewById(R.id.substrate_svg);
        mChangeButton = (ImageView) findViewById(R.id.change_button);
        mMenuBubbleColor = findViewById(R.id.menu_bubble_color);
        mFontsPhrasesLayout = (FrameLayout) findViewById(R.id.fonts_phrases_layout);

        mFontGrid = (GridView) findViewById(R.id.fonts_phrases_grid_view);
        mFontGrid.setOnItemClickListener(this);

        backgroundDrawable = mFontGrid.getSelector();

        mDownloadMoreButton = findViewById(R.id.button_download_more);
        mDownloadMoreButton.setOnClickListener(this);
        mDownloadMoreButton.setOnTouchListener(mFeedbackDownloadTouchListener);

        mTemplatesGridView = (GridView) findViewById(R.id.text_tamplate_grid_view);
        mTemplatesGridView.setOnItemClickListener(this);
        mGridSpacing = (int) getResources().getDimension(R.dimen.template_grid_spacing);

        mOldBorderSize = mBorderSizeProgress;

        findViewById(R.id.menu_substrate_size).setSelected(true);
        // TEXT_EDITOR_FONT holds an index into customFonts, which restoreFontPreference has just
        // reloaded and pointed at the saved font id.
        CustomFont cf = customFonts.elementAt(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FONT"));
        mTextView.setFontId(cf.getId());
        mTextView.setFont(cf.getTypeface());

        // Shape, bubble and path preset adapters are built from the ids initSettings loaded, and
        // the alignment item starts removed until the text has several lines.
        showMainCategories();
        initShapeAdapter();
        initTextureAdapter();
        initColorAdapter();
        onAlignmentVisibilityChanged(false);
        shouldShowCategories();

        // HistoryStorage is cleared on every creation, restart included, so nothing from an
        // earlier editor session carries over.
        HistoryStorage.getInstance().clear();

        if (savedInstanceState == null) {

            // Without a current photo, onRequestResult handles the request where runtime
            // permissions exist; on older platforms the permission is already held.
            if (!PSApplication.hasPhoto()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    onRequestResult(117);
                } else if ("com.ixlevia.telmelix.action.EDIT_TEXT".equals(getIntent().getAction())) {
                    loadIntentText();
                }
            } else {
                // With a photo present, the intent picks the start: EDIT_TEXT loads another app's
                // text, a SELECTED_PACK_ID extra starts a new text on that font pack, and
                // otherwise a preset or stored operation is loaded.
                final Intent intent = getIntent();

                if ("com.ixlevia.telmelix.action.EDIT_TEXT".equals(intent.getAction())) {
                    loadIntentText();
                } else if (intent.getIntExtra("SELECTED_PACK_ID", -1) != -1) {
                    startNewText(intent.getIntExtra("SELECTED_PACK_ID", -1));
                } else {
                    loadOperationPreset();
                }
            }

            // On a fresh start the layout listeners are added here; on restart they are added
            // inside the bitmap callback, after the cookie is back.
            addLayoutListeners();

        } else {

            fromAnotherAppFlag = savedInstanceState.getBoolean("IS_OPENED_FROM_ANOTHER_APP");
            anotherAppPackage = savedInstanceState.getString("ANOTHER_APP_PACKAGE_NAME");
            mLastMenuItemId = savedInstanceState.getInt("LAST_MAIN_CATEGORY");

            // Posting waits until the view is attached before the photo copy is set; nothing is
            // restored if the current photo has no bitmap.
            mTextView.post(new Runnable() {
                @Override
                public void run() {
                    if (PSApplication.getCurrentPhoto().getBitmap() != null) {
                        Bitmap bitmap = BitmapUtils.copy(PSApplication.getCurrentPhoto().getBitmap());

                        mTextView.setBitmap(bitmap, new Runnable() {
                            @Override
                            public void run() {
                                // The saved cookie is applied only after setBitmap has finished,
                                // together with typing mode and the vertical state of the anchor
                                // button.
                                TextCookie cookie = savedInstanceState.getParcelable("TEXT_COOKIE");
                                if (cookie != null) {
                                    mTextView.clearCookie();
                                    mTextView.applyCookie(cookie, true);
                                    mTextView.setTypeMode(savedInstanceState.getBoolean("IS_TYPING_MODE"));
                                    if (mAnchorView != null) {
                                        mAnchorView.setSelected(cookie.isVertical());
                                    }
                                }
                                mBorderColor = mTextView.getBorderColor();
                                addLayoutListeners();
                                syncScrollBarWithLastMenu();
                            }
                        });
                        downloadReceiver.observe(mTextView.getTextHistory());
                    }
                }
            });
            // Runs at once, before the posted restore, so the panel for LAST_MAIN_CATEGORY is
            // already open when the cookie arrives.
            showLastMenu();

        }
    }

    /**
     * Reopens the category saved as LAST_MAIN_CATEGORY. Any id other than keyboard, phrases or
     * fonts, including the 0 a bundle returns when the key is missing, opens the more-operations
     * panel.
     */
    private void showLastMenu() {
        if (mLastMenuItemId == R.id.menu_category_keyboard) {
            showKeyboard();
        } else if (mLastMenuItemId == R.id.menu_category_phrases) {
            showPhrases();
        } else if (mLastMenuItemId == R.id.menu_category_fonts) {
            showFonts();
        } else {
            restoreTextOperation();
        }
    }

    /**
     * Phrases and fonts share their bar with spacing; after a restore the view's spacing is copied
     * into mSpacing and mPreviousSpacing and pushed to mScrollBar when one exists.
     */
    private void syncScrollBarWithLastMenu() {
        if (mLastMenuItemId == R.id.menu_category_phrases || mLastMenuItemId == R.id.menu_category_fonts) {
            mSpacing = mTextView.getSpacing();
            mPreviousSpacing = mSpacing;
            if (mScrollBar != null) {
                mScrollBar.setValueByIndex(mSpacing);
            }
        }
    }

    /**
     * Keeps the text clear of the panels after each layout pass. The root listener acts only for
     * the more category while mRelativeLayout is visible and mBorderPanel is invisible; the bottom
     * panel listener acts for every other category.
     */
    private void addLayoutListeners() {
        final View rootLayout = findViewById(R.id.root_layout);
        ViewTreeObserver observer = rootLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getSelectedCategoryId() == R.id.menu_category_more && mRelativeLayout.getVisibility() == View.VISIBLE && mBorderPanel.getVisibility() == View.INVISIBLE) {
                    scrollToActivePanel();
                }
            }
        });

        ViewTreeObserver ptto = mBottomPanel.getViewTreeObserver();
        ptto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if(getSelectedCategoryId() != R.id.menu_category_more) {
                    scrollToActivePanel();
                }
            }
        });
    }

    /**
     * Reads last-used colors and substrate settings and splits each color into opaque RGB and a
     * separate alpha. For example a stored 0x80FF0000 gives fillAlpha 128, fillColor 0xFFFF0000
     * and fillAlphaDefault 50.
     */
    private void initSettings() {
        Resources res = getResources();

        colorPicker = new CollageLayerPanel(this, createColorViewLayoutParams());
        colorPicker.setColorPickerCallback((ColorPickerCallback) this);
        colorPicker.setPanelBackgroundColor(res.getColor(R.color.component_background));

        fillColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_COLOR");
        // Runs before the border color is read, so a stored border color outside the palette has
        // already been replaced.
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

        // Alphas are read before colorToAlpha overwrites the alpha byte; swapping the two blocks
        // would make every alpha 255.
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

        // Glow starts out as the opaque fill color.
        glowColor = fillColor;

        fillAlphaDefault = alphaToPercent(fillAlpha);
        borderOpacity = alphaToPercent(borderAlpha);
        substrateAlphaValue = alphaToPercent(substrateAlpha);
        bubbleAlphaProgress = alphaToPercent(bubbleAlpha);
        bubbleGlowAlpha2 = alphaToPercent(bubbleGlowAlpha);

        backgroundOpacityProgress = substrateAlphaValue;
        bubbleGlowProgress = bubbleGlowAlpha2;
        
        // A missing shape setting means shape index 0; lastGradientBorder keeps it as the
        // committed shape.
        if (PSApplication.getInstance().getSettings().contains("TEXT_EDITOR_SUBSTRATE_SHAPE_TYPE")) {
            editorMode = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_SHAPE_TYPE");
        } else {
            editorMode = 0;
        }
        lastGradientBorder = editorMode;

        
        // The draw type is stored as an enum ordinal and indexes DrawType.values().
        if (PSApplication.getInstance().getSettings().contains("TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2")) {
            drawType = DrawType.values()[PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2")];
        } else {
            drawType = defaultDrawType;
        }
        backgroundDrawType = drawType;
        // A stored substrate texture is dropped, and the draw type forced to COLOR, when the
        // texture is missing or PackagesStore.isFreeSku is true for its pack; both settings are
        // written back. Without the key at all, backgroundBitmapId becomes 1.
        if (PSApplication.getInstance().getSettings().contains("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID")) {
            backgroundBitmapId = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID");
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
                if (drawType == DrawType.IMAGE) {
                    drawType = defaultDrawType;
                }
            }
        } else {
            backgroundBitmapId = 1;
        }
    }

    /**
     * Limits how far the text may extend so it stays above, or in landscape left of, the panel in
     * use. A pending edit is committed first, and the keyboard category returns at once. For more,
     * panels are tried in order until one reports it handled the bound; other categories use
     * colorPanelView, or bottomPanel when that is null.
     */
    private void scrollToActivePanel() {
        if (textEditorView.hasPendingEdit()) {
            textEditorView.commitPendingEdit();
        }
        final int id = getSelectedCategoryId();
        if (id == R.id.menu_category_keyboard) {
            return;
        }

        if (id == R.id.menu_category_more) {
            // panels sit beside the text in landscape and below it otherwise
            if (!PSApplication.isLandscape()) {
                if (!onViewClicked(addOnPanel) && !onViewClicked(alignPanel) && !onViewClicked(gridView)) {
                    onViewClicked(colorPanel);
                }
            } else {
                if (!scrollHorizontally(frameLayout) && !scrollHorizontally(gridView)) {
                    scrollHorizontally(colorPanel);
                }
            }
        } else {
            if (colorPanelView != null) {
                onViewClicked(colorPanelView);
            } else {
                onViewClicked(bottomPanel);
            }
        }
    }

    /**
     * Sets the view's maximum visible x to the left edge of view when the text reaches past it.
     * Returns true when the bound changed, or for a visible view of width 0, which stops the
     * caller's chain without a change; returns false for null or hidden views and when the text
     * already fits. Example: left edge 600 with maximum 800 sets 600 and returns true.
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
     * Vertical counterpart of scrollHorizontally, using the view's top edge and the text view's
     * maximum visible y; a visible view of height 0 returns true so the caller's chain stops
     * there.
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

    /**
     * Request 117 returns from the app settings screen opened by showPermissionSettingsDialog and
     * rechecks storage permission whatever the result code. Request 33 returns from the pack store
     * and reloads fonts and the font pack list. Request 300 opens the textures of the downloaded
     * pack when it is installed and belongs to the text editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
                // If the saved font id vanished, restoreFontPreference has already reset the
                // stored index, so the font at that index is applied.
                if (!restoreFontPreference()) {
                    CustomFont font = customFonts.elementAt(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FONT"));
                    textEditorView.setFont(font.getTypeface());
                    textEditorView.setFontId(font.getId());
                }

                boolean isFontIdChanged = false;
                if (colorCacheId != -1 && addOnCategoryId != colorCacheId) { 
                    isFontIdChanged =  true;
                    addOnCategoryId = colorCacheId;
                }

                // A positive pack id stays listed only while the pack is installed or unknown to
                // PackagesStore; an uninstalled pack falls back to the top list, id 0.
                if (addOnCategoryId > 0) {
                    final PackInfo pack = PackagesStore.getInstance().getPack(addOnCategoryId);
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
                // Only an extras bundle with content is read; a missing LAST_DOWNLOADED_PACK_ID
                // gives 0.
                if (data.getExtras() != null && !data.getExtras().isEmpty()) {
                    final int packId = data.getExtras().getInt("LAST_DOWNLOADED_PACK_ID", 0);
                    
                    if (PackagesStore.isPackInstalled(packId) && PackagesStore.isTextEditorPack(packId)) {
                        onMiniaturePackSelected(packId);
                    }
                }
            }
        }
    }

    /**
     * Saves what the restore branch of onCreate reads back. Vertical mode is switched off before
     * the cookie is taken and on again afterward, with the vertical flag stored on the cookie
     * instead, so the saved cookie holds the horizontal layout plus that flag.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("IS_OPENED_FROM_ANOTHER_APP", fromAnotherAppFlag);
        outState.putString("ANOTHER_APP_PACKAGE_NAME", anotherAppPackage);
        outState.putInt("LAST_MAIN_CATEGORY", selectedCategory);
        outState.putBoolean("IS_TYPING_MODE", textEditorView.isTypingMode());
        // Pending edits are committed first so the saved cookie includes them.
        if (textEditorView.hasPendingEdit()) {
            textEditorView.commitPendingEdit();
        }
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

    /**
     * Hides the soft keyboard and returns to the panel in panelMode before the activity pauses.
     */
    @Override
    protected void onPause() {
        restoreCategoryAfterKeyboard();
        super.onPause();
    }

    /**
     * On each resume the add-ons view is reopened and fonts, textures and gradients are checked
     * again; the soft keyboard comes back when the keyboard category is active.
     */
    @Override
    protected void onResume() {
        super.onResume();
        openFontStore();
        restoreTextureState();
        if (getSelectedCategoryId() == R.id.menu_category_keyboard) {
            textInput.requestFocus();
            showSoftKeyboard();
        }
    }

    /**
     * Checks resources the view refers to. When the saved font is gone the font at the stored
     * index is applied. Texture, background bitmap and gradient ids whose lookup returns null are
     * replaced by id 0; the fill texture backup is reset too, so a later cancel does not bring the
     * missing id back.
     */
    private void restoreTextureState() {
        if (!restoreFontPreference()) {
            CustomFont cf = customFonts.elementAt(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FONT"));
            textEditorView.setFontId(cf.getId());
            textEditorView.setFont(cf.getTypeface());
            textEditorView.applyFont();
        }
        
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

        if (textEditorView.getGradientId() != -1) {
            GradientTexture gradient = GradientManager.getInstance().getGradientTexture(textEditorView.getGradientId());
            if (gradient == null) {
                fillGradientId = 0;
                textEditorView.setGradientId(fillGradientId);
            }
        }
    }

    /**
     * Clears the resource cache, hides the keyboard and releases downloadReceiverHelper before the
     * superclass runs; the GridPainter instance set in onCreate is cleared last.
     */
    @Override
    protected void onDestroy() {
        ResourceCache.getInstance().clear();
        restoreCategoryAfterKeyboard();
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
        // A font missing from FontManager is replaced by the first listed font, and the cookie's
        // font id is rewritten to match.
        final int id = cookie.getFontId();
        CustomFont cf = com.ixlevia.telmelix.utils.FontManager.getInstance().getFont(id);
        if (cf == null) {
            cf = com.ixlevia.telmelix.utils.FontManager.getInstance().getFonts().get(0);
            cookie.setFontId(cf.getId());
        }
        // Fonts with a path get a URI and a read grant: content URIs are parsed as they are, file
        // paths are passed with the provider name to PSFileProvider.a. Fonts without a path are
        // described by family and style instead.
        if (cf.getPath() != null) {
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

        // A bubble needs both its image URI and its mask URI granted, plus the color BubbleUtils
        // reports as replaced.
        if (cookie.getBubbleId() != -1) {
            final Uri bubbleUri = BubbleUtils.getBubbleUri(cookie.getBubbleId());
            context.grantUriPermission(permissionsToPackage, bubbleUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cookie.setBubbleUri(bubbleUri);

            final Uri bubbleMaskUri = BubbleUtils.getBubbleMaskUri(cookie.getBubbleId());
            context.grantUriPermission(permissionsToPackage, bubbleMaskUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cookie.setBubbleMaskUri(bubbleMaskUri);
            cookie.setBubbleReplacedColor(BubbleUtils.getReplacedColor(cookie.getBubbleId()));
        }

        // Text path URIs are granted as they are; the cookie already carries them.
        final TextPathDetails.TextPathCookie textPathCookie = cookie.getTextPathCookie();
        if (textPathCookie != null && textPathCookie.getUri() != null) {
            context.grantUriPermission(permissionsToPackage, textPathCookie.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // uri is reset between sections so each grant below covers only the URI found in that
        // section.
        uri = null;
        int textureId = cookie.getTextureId();
        // Non-file textures use their stored path parsed as a URI; file textures get a URI only
        // when they are custom textures.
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
            uri = null;
        }

        // Background texture: user textures use their content URI string or their path parsed as a
        // URI; any other id except -1 takes its path from the pack texture or the manager and goes
        // through PSFileProvider.a. An empty or null path yields no URI and no grant.
        String path;
        int bgTextureId = cookie.getBackgroundTextureId();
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
        if (uri != null) {
            context.grantUriPermission(permissionsToPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = null;
        }

        // Same resolution for the border texture, whose URI is stored with setTextureBorderUri.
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
        // The cookie passed in is changed in place and returned.
        return cookie;
    }

    /**
     * Used when another app opened the editor: the cookie, with URIs and grants for
     * anotherAppPackage, goes back as JSON in PS_EXTRA_COOKIE, and the shared cookie holder is
     * cleared before finishing.
     */
    private void returnResultAndFinish() {
        final TextCookie textCookie = grantCookieUriPermissions(this, (TextCookie) textEditorView.getCookie(), anotherAppPackage);

        final Intent intent = new Intent("com.ixlevia.telmelix.action.EDIT_TEXT");
        intent.putExtra("PS_EXTRA_COOKIE", textCookie.makeJSON().toString());
        intent.putExtra("PS_EXTRA_IS_NEW", isCookieEmpty);
        setResult(RESULT_OK, intent);
        PSApplication.getInstance().setCookieHolder((EditableImage) null);
        finish();
    }

    /**
     * Commits the edit. For an outside caller the cookie is returned. Otherwise the undo history
     * is attached, the text is drawn into the view's bitmap and that bitmap replaces the photo's
     * pixels; a new operation of type 16 is added, or the one at operationPosition replaced, and
     * the cookie goes to TextCookieStore. Empty text skips all that and just finishes.
     */
    @Override
    protected void onApplyChanges() {
        if (fromAnotherAppFlag) {
            returnResultAndFinish();
        } else {
            final TextCookie textCookie = (TextCookie) textEditorView.getCookie();
            textCookie.setHistory(cookieHistory.getHistory());
            if (textCookie.getText().length() != 0) {
                EditableImage photo = PSApplication.getCookieHolder();
                Operation o = new Operation(16, textCookie);
    
                Bitmap b = textEditorView.getBitmap();
                // The pixel array holds width times height ints, 1,000,000 for a 1000 by 1000
                // bitmap. Any Throwable while drawing, out-of-memory included, returns without
                // finishing, so the screen stays open.
                try {
                    int[] pixels = new int[b.getWidth() * b.getHeight()];
                    b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    
                    textEditorView.drawCookie(b, pixels, textCookie);
                    photo.setBitmap(b, pixels);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
    
                // -1 means a new text; a set position means an existing operation was edited, and
                // RESULT_OK tells the caller so.
                if (operationPosition == -1) {
                    com.ixlevia.telmelix.utils.history.OperationsManager.getInstance().add(o, b);
                } else {
                    com.ixlevia.telmelix.utils.history.OperationsManager.getInstance().set(operationPosition, o, b);
                    setResult(RESULT_OK);
                }
                TextCookieStore.getInstance().add(textCookie);
            }
            finish();
        }
    }

    /**
     * Hiding removes the alignment item and sets the adapter again so the list rebuilds. Showing
     * only refreshes the list while the item is still present, so it does not bring back a removed
     * item.
     */
    @Override
    public void onAlignmentVisibilityChanged(boolean show) {
        if (!show) {
            menuAdapter.removeItem(R.id.text_editor_aligment);
            listView.setAdapter(menuAdapter);
        } else if (menuAdapter.getItemPosition(R.id.text_editor_aligment) != -1) {
            menuAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Routes every bottom bar, category and panel click by view id. Several cases act on the
	 * border instead of the fill when colorTarget is BORDER, because the border reuses the fill's
	 * color, gradient and texture category buttons.
	 */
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
		// The add button adds a custom color while the picker is visible and otherwise opens the
		// font file picker.
		case R.id.bottom_bar_add_button:
			if (colorPicker.isColorPickerVisible()) {
				onAddColorPressed();
			} else {
				showAddFontDialog();
			}
			break;
		// On tablets these menu items arrive as plain clicks and are forwarded to onItemClick with
		// position -1 and the view id as id.
		case R.id.text_editor_styles:
		case R.id.text_editor_shadow:
		case R.id.text_editor_border:
		case R.id.text_editor_glow:
		case R.id.text_editor_background:
		case R.id.text_editor_color:
		case R.id.text_editor_aligment:
		case R.id.text_editor_line_spacing:
		case R.id.text_editor_path:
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
		// Toggling a favorite refreshes the pack list; when the favorites list (id -17) becomes
		// empty, the top list, id 0, is shown instead.
		case R.id.bottom_bar_favorite_button:
			toggleFontFavorite(textEditorView.getFontId());
			colorChangedFlag = true;

			if (addOnCategoryId == -17 && FontStore.getInstance().getFavoriteFonts().isEmpty()) {
			    addOnCategoryId = 0;
			}
			showFontPack(addOnCategoryId);
			break;
		// Forward steps through keyboard, phrases (skipped when there are no saved phrases), fonts
		// and more.
		case R.id.bottom_bar_forward_button:
			int mcId = getSelectedCategoryId();
			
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
		// Shuffle attaches its touch feedback and applies the template returned by
		// TextEditorMagicTemplateStore.
		case R.id.mb_shuffle:
			v.setOnTouchListener(shuffleTouchListener);
			applyMagicTemplate();
			break;
		// Rotation buttons set an absolute angle and record a history snapshot.
		case R.id.menu_zero_angle:
			rotateZero();
			scheduleHistorySave();
			break;
		// With borderEnabledFlag set, the flip mirrors the text path state instead of flipping the
		// text itself.
		case R.id.menu_flip_horizontal:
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
		// From the keyboard, category buttons record panelMode and let
		// restoreCategoryAfterKeyboard open the panel after hiding the keyboard; otherwise the
		// panel opens directly.
		case R.id.menu_category_fonts:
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
		// With colorTarget BORDER the color button hands off to applyColorOnly; otherwise the fill
		// becomes a plain color and multi-color mode is turned off.
		case R.id.menu_category_color:
			if (colorTarget == ColorTarget.BORDER) {
				applyColorOnly();
			} else {
				colorTarget = ColorTarget.FILL;
				textEditorView.setMultiColorMode(false);
				updateCategoryIcons(v.getId());
				extraMenuView.setVisibility(View.GONE);
				refreshEditor();
				// The fill alpha slider is enabled only when neither a texture nor a gradient is
				// set.
				setupBottomBarFull(fillTextureId == -1 && fillGradientId == -1, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
			}
			break;
		// Multi-color clears the fill texture and gradient, applies the fill alpha to the current
		// text color and opens the picker on charColorListener.
		case R.id.menu_category_multi_color:
			colorTarget = ColorTarget.MULTI_COLOR;
			updateCategoryIcons(R.id.menu_category_multi_color);
			extraMenuView.setVisibility(View.GONE);
			fillGradientId = -1;
			fillTextureId = -1;
			textEditorView.setMultiColorMode(true);
			textEditorView.setTextColor(applyAlphaToColor(fillAlpha, textEditorView.getTextColor()));
			textEditorView.setCharColor(fillColor);
			showColorPicker(fillColor, charColorListener);
			setupBottomBarFull(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
			showMultiColorHelpIfNeeded();
			break;
		// For the fill, the gradient grid opens on the current gradient and the gradient alpha
		// slider is enabled only when a gradient is set.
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
		// For the fill, textures open on the current texture, and its pack is listed when it is
		// installed; the slider is enabled only when a texture is set.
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
		// For the bubble glow the view stores size as a fraction, shown times 100, so 0.5 becomes
		// 50; the text glow is shown as the view returns it.
		case R.id.menu_glow_size:
			borderButton.setSelected(false);
			glowButton.setSelected(true);
			if (colorTarget == ColorTarget.BACKGROUND_SVG_GLOW) {
				setupBottomBar(true, 50, R.id.menu_glow_size, Math.round(textEditorView.getSvgGlowSize() * 100), true, false);
			} else {
				setupBottomBar(true, 50, R.id.menu_glow_size, textEditorView.getGlowSize(), true, false);
			}
			break;
		// One picker serves both glows: the bubble glow preloads the view's SVG glow color and
		// alpha percent, the text glow preloads glowColor and the view's glow alpha and hides the
		// glow panel.
		case R.id.menu_glow_color:
			setBottomPanelVisible(false);
			hideOptionsPanels();
			ChooseColorView colorsPicker = colorPicker.getColorsPicker();
			colorsPicker.setBorderPicker(false);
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
		// The three path buttons are mutually selected; each opens the bar on its own stored
		// percent.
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
		// The bubble border size is converted back to percent with percentFromBorderSize; for the
		// text border the current progress is saved first so cancel can restore it.
		case R.id.menu_border_size:
			if (colorTarget == ColorTarget.BACKGROUND_SVG_BORDER) {
				setupBottomBar(true, 50, R.id.menu_border_size, percentFromBorderSize(textEditorView.getSvgBorderSize()), true, false);
			} else {
				savedBorderSize = borderSizeProgress;
				setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
			}
			break;
		case R.id.menu_border_color:
			applyColorMode();
			break;
		// Shadow radius and alpha buttons are mutually selected; alpha is shown as a percent of
		// the view's alpha byte.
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
		// The two substrate tabs switch between plain shapes and SVG bubbles and swap their
		// selection.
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
		// drawType is set to BLUR before applyBlurMode runs.
		case R.id.substrate_fill_blur:
			drawType = DrawType.BLUR;
			applyBlurMode();
			break;
		case R.id.text_style_simple:
			showSimpleStyle();
			break;
		case R.id.text_style_user:	
			showUserStyle();
			break;
		// Turning vertical text on resets the horizontal flip and hides alignment; turning it off
		// shows alignment again only for text with several lines.
		case R.id.text_editor_vertical_text:
			boolean isEnabled = !textEditorView.isVerticalModeEnabled();
			textEditorView.setVerticalModeEnabled(isEnabled);

            if (anchorView != null) {
                anchorView.setSelected(isEnabled);
            }
                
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
	 * Leaves shadow editing: the view's shadow mode and lamp go off, the lamp panel is hidden, the
	 * miniatures come back and a history snapshot is taken.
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
	 * Closes the glow panel and stores the given size and alpha. handleBackAction passes -1 for
	 * both; applyGlowSize and updateGlowAlpha treat values of 0 or below as unset and fall back to
	 * 50 and 85.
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
     * Takes the text off its path: the selected path and its first-pick memory are cleared,
     * alignment and line spacing are enabled again, and the path menu is hidden.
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

    /**
     * Restores a multiplier of 1.0 and moves the bar to the index of 1.0 in LineSpacingScale, if a
     * bar exists.
     */
    private void resetLineSpacing() {
    	lineSpacing = LineSpacingScale.indexOf(1.0f);
    	textEditorView.setLineSpacingMultiplier(1.0f);
    	if (scrollBar != null) {
    		scrollBar.setValueByIndex(lineSpacing);
    	}
    }

    /**
     * Either keyboard change clears cacheKey, so the next tap in the user styles grid previews
     * again.
     */
    @Override
	public void onKeyboardVisibilityChanged(boolean open) {
    	resetSubstrateCache();
    }

    /**
     * Opens shadow editing with the radius slider selected. The view's shadow mode and lamp are
     * switched on in a posted runnable, after this click has been handled.
     */
    private void showShadowMenu() {
    	onKeyboardVisibilityChanged(true);
		setBottomPanelVisible(false);
		lampPanel.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		findViewById(R.id.menu_shadow_radius).setSelected(true);
		findViewById(R.id.menu_shadow_alpha).setSelected(false);
		setupBottomBar(true, 50, R.id.menu_shadow_radius, textEditorView.getShadowRadius(), true, false);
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

    /**
     * prepareRotate comes before each absolute angle, so pressing the same button twice gives the
     * same angle.
     */
    private void rotateNinety() {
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

	/**
	 * Swaps the bottom panel and list for keyboardPanel.
	 */
	private void showStylePanel() {
		setBottomPanelVisible(false);
		listView.setVisibility(View.GONE);
		keyboardPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the fill menu for the current substrate and locks back and apply to the substrate
	 * branch. Shapes below index 6 get the color menu; others get the menu for drawType (BLUR,
	 * COLOR or IMAGE), and an SVG draw type opens nothing. The background is saved afterwards so
	 * cancel can restore it.
	 */
	private void showSubstrateMenu() {
		isLocked = true;
		hideFontsPanel();
		hideGradientMenu();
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
        saveBackgroundState();
	}

	/**
	 * Bubble menu: the fill panel weight is 2 when the bubble's color is fixed, which hides the
	 * bubble color button, and 3 otherwise, so the remaining buttons share the row evenly.
	 */
	private void showShadowSubstrateMenu() {
		backgroundDrawType = drawType;
		isLocked = true;
		hideFontsPanel();
		hideGradientMenu();
		textEditorView.prepareBackgroundEdit();
		fillPanel.setVisibility(View.VISIBLE);
		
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

	/**
	 * Shows the substrate chooser with the tab for drawType: SVG opens the bubble patterns,
	 * vertical text hides both tabs and uses plain shapes, and other cases open shapes with both
	 * tabs. The text shadow item is hidden in each case; the view then gets the current opacity
	 * and draw type.
	 */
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
		textEditorView.prepareBackgroundEdit();
		textEditorView.setOpacity(substrateAlpha);
		textEditorView.setDrawType(drawType);
	}

	/**
	 * Replaces the bottom panel with alignPanel, prepares background editing and leaves a bar with
	 * no slider.
	 */
	private void hideAlignPanel() {
		setBottomPanelVisible(false);
		textEditorView.prepareBackgroundEdit();
		alignPanel.setVisibility(View.VISIBLE);
		setupBottomBar(false, 0, 0, 0, false, false);
	}

    /**
     * Shows substrate shapes in whichever of grid or list is visible and selects id; the change
     * button shows the other layout's icon on tablets and phones. Non-SVG substrates scroll to id
     * and apply it, SVG substrates clear the shape selection and scroll to the start. Shapes below
     * index 6 then get the thickness bar from the view's thickness.
     */
    private void showSubstrateTemplates(int id) {
        int position = substrateAdapter.getPosition(id);
        if (gridView.getVisibility() == View.VISIBLE) {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_grid_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_down_selector);
            }
            gridView.setAdapter(substrateAdapter);
            gridView.setSelected(true);
            gridView.setSelection(position);
        } else {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_list_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_up_selector);
            }
            listView.setAdapter(substrateAdapter);
            listView.setVisibility(View.VISIBLE);
            listView.setSelected(true);
            listView.setSelection(position);
            if (drawType != DrawFigureBgHelper.DrawType.SVG) {
                if (PSApplication.isTablet()) {
                    ((ListView) listView).smoothScrollToPosition(position);
                } else {
                    ((HorizontalListView) listView).scrollToPosition(position);
                }
            } else if (PSApplication.isTablet()) {
                ((ListView) listView).smoothScrollToPosition(0);
            } else {
                ((HorizontalListView) listView).scrollToPosition(0);
            }
        }
        if (drawType != DrawFigureBgHelper.DrawType.SVG) {
            substrateAdapter.setSelection(id);
            applySubstrateTemplate(id);
            if (editorMode < 6) {
                substrateThickness = thicknessToProgress(textEditorView.getSubstrateThickness());
                refreshStyleView(com.ixlevia.telmelix.R.id.menu_substrate_thickness, substrateThickness);
            } else {
                setupBottomBar(false, 0, 0, 0, true, false);
            }
        } else {
            substrateAdapter.clearSelection();
            setupBottomBar(false, 0, 0, 0, true, false);
        }
    }

    /**
     * Counterpart of showSubstrateTemplates for bubbles: only an SVG draw type scrolls to, selects
     * and applies id; otherwise the bubble selection is cleared and the list starts at 0.
     */
    private void showBubbles(int id) {
        int position = bubbleAdapter.getPosition(id);
        if (gridView.getVisibility() == View.VISIBLE) {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_grid_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_down_selector);
            }
            gridView.setAdapter(bubbleAdapter);
            gridView.setSelected(true);
            gridView.setSelection(position);
        } else {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_list_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_up_selector);
            }
            listView.setAdapter(bubbleAdapter);
            listView.setVisibility(View.VISIBLE);
            listView.setSelected(true);
            listView.setSelection(position);
            if (drawType == DrawFigureBgHelper.DrawType.SVG) {
                if (PSApplication.isTablet()) {
                    ((ListView) listView).smoothScrollToPosition(position);
                } else {
                    ((HorizontalListView) listView).scrollToPosition(position);
                }
            } else if (PSApplication.isTablet()) {
                ((ListView) listView).smoothScrollToPosition(0);
            } else {
                ((HorizontalListView) listView).scrollToPosition(0);
            }
        }
        if (drawType == DrawFigureBgHelper.DrawType.SVG) {
            bubbleAdapter.setSelection(id);
            textEditorView.setDrawType(drawType);
            textEditorView.setBubbleId(id);
        } else {
            bubbleAdapter.clearSelection();
        }
        setupBottomBar(false, 0, 0, 0, true, false);
    }

    /**
     * Opens the picker for the bubble fill with its alpha percent on the bar; colorTarget is set
     * after the picker opens.
     */
    private void showBubbleFillColor() {
        updateSubstratePanels();
        textEditorView.setBubbleColor(bubbleColor);
        showColorPicker(textEditorView.getBubbleColor(), bubbleColorListener);
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_bubble_color, transparencyToProgress(textEditorView.getBubbleAlpha()), true, false, false, true);
        colorTarget = ColorTarget.BACKGROUND_SVG_FILL;
    }

    private void showBubbleBorder() {
        updateSubstratePanels();
        // A bubble border color of 0 becomes the first default color and a size under 0.1 becomes
        // 10, so a border is visible when editing starts.
        if (textEditorView.getBubbleBorderColor() == 0) {
            textEditorView.setBubbleBorderColor(ChooseColorView.DEFAULT_COLORS[0]);
        }
        showColorPicker(textEditorView.getBubbleBorderColor(), bubbleBorderColorListener);
        if (textEditorView.getBubbleBorderSize() < 0.1) {
            textEditorView.setBubbleBorderSize(10.0F);
        }
        // the seek bar shows the border size scaled by 5
        int borderProgress = (int) (textEditorView.getBubbleBorderSize() * 5.0F);
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_border_size, borderProgress, true, false, false, true);
        colorTarget = ColorTarget.BACKGROUND_SVG_BORDER;
    }

    /**
     * A glow size of exactly 0 starts at 0.5 and a glow color of 0 at the first default color; the
     * bar shows size times 100, so 0.5 is 50.
     */
    private void showBubbleGlow() {
        bubbleSettingsPanel.setVisibility(View.GONE);
        bubbleGlowPanel.setVisibility(View.VISIBLE);
        borderTabButton.setSelected(false);
        glowTabButton.setSelected(true);
        if (textEditorView.getBubbleGlowSize() == 0.0) {
            textEditorView.setBubbleGlowSize(0.5F);
        }
        if (textEditorView.getBubbleGlowColor() == 0) {
            textEditorView.setBubbleGlowColor(ChooseColorView.DEFAULT_COLORS[0]);
        }
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_glow_size, (int) (textEditorView.getBubbleGlowSize() * 100.0F), true, false);
        colorTarget = ColorTarget.BACKGROUND_SVG_GLOW;
    }

    /**
     * The alpha slider and the BACKGROUND target are set only while drawType is COLOR; other draw
     * types get a bar with no slider but still with the color button.
     */
    private void showSubstrateColor() {
        textEditorView.beginSubstrateEditing();
        hideGridView();
        clearColorPanel();
        hideTextPanels();
        updateSubstratePanels();
        selectFillIcon(com.ixlevia.telmelix.R.id.substrate_fill_color);
        if (drawType == DrawFigureBgHelper.DrawType.COLOR) {
            colorTarget = ColorTarget.BACKGROUND;
            setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_substrate_alpha, substrateAlpha, false, false, false, true);
        } else {
            setupBottomBar(false, 0, 0, 0, false, false, false, true);
        }
    }

    /**
     * Lists textures around the current substrate texture and opens its pack when installed; 400
     * ms later the list scrolls to the texture if it still exists.
     */
    private void showSubstrateTexture() {
        textEditorView.beginSubstrateEditing();
        hideLayerPanel();
        clearColorPanel();
        showTextures(substrateTextureId);
        int packId = TextureManager.getInstance().getPackId(substrateTextureId);
        if (packId > 0 && PackagesStore.getInstance().isInstalled(packId)) {
            onMiniaturePackSelected(packId);
        }
        updateSubstratePanels();
        textEditorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Texture texture = TextureManager.getInstance().getTexture(TextEditorActivity.this.substrateTextureId);
                if (texture != null) {
                    TextEditorActivity.this.scrollToSelectedTexture();
                }
            }
        }, 400L);
        selectFillIcon(com.ixlevia.telmelix.R.id.substrate_fill_texture);
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_substrate_alpha, substrateAlpha, false, false);
    }

    /**
     * Stores drawType as the last substrate draw type first, then applies the blur; the bar starts
     * at blurLevel plus 50.
     */
    private void showSubstrateBlur() {
        PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2", String.valueOf(drawType.ordinal()));
        textEditorView.beginSubstrateEditing();
        hideLayerPanel();
        hideGridView();
        applySubstrateBlur();
        selectFillIcon(com.ixlevia.telmelix.R.id.substrate_fill_blur);
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_substrate_fill_blur, blurLevel + 50, false, false);
    }

    /**
     * Selects exactly one of the three substrate fill buttons and unselects the other two.
     */
    private void selectFillIcon(int iconId) {
        findViewById(com.ixlevia.telmelix.R.id.substrate_fill_color)
                .setSelected(iconId == com.ixlevia.telmelix.R.id.substrate_fill_color);
        findViewById(com.ixlevia.telmelix.R.id.substrate_fill_texture)
                .setSelected(iconId == com.ixlevia.telmelix.R.id.substrate_fill_texture);
        findViewById(com.ixlevia.telmelix.R.id.substrate_fill_blur)
                .setSelected(iconId == com.ixlevia.telmelix.R.id.substrate_fill_blur);
    }

    private void hideFillTypePanel() {
        fillTypePanel.setVisibility(View.GONE);
    }

    /**
     * Shows or hides both the frame and the controls of the text component.
     */
    private void setSelectionVisible(boolean isVisible) {
        textEditorView.getTextComponent().setFrameVisible(isVisible);
        textEditorView.getTextComponent().setControlsVisible(isVisible);
    }

    /**
     * Hides the options panel; a visible grid is swapped back to the list first, so the list is
     * what remains.
     */
    private void closeOptionsPanel() {
        optionsPanel.setVisibility(View.GONE);
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            restoreListView();
        }
        changeViewButton.setVisibility(View.GONE);
        textEditorView.endEditing();
        setupBottomBar(false, 0, 0, 0, false, false, true);
    }

    /**
     * Closes every substrate panel, restores the list, ends editing and leaves a bar without
     * slider.
     */
    private void closeSubstratePanels() {
        addOnPanel.setVisibility(View.GONE);
        alignPanel.setVisibility(View.GONE);
        clearColorPanel();
        hideLayerPanel();
        hideGridView();
        restoreListView();
        textEditorView.endEditing();
        setupBottomBar(false, 0, 0, 0, false, false);
    }

    private void hideGridView() {
        gridView.setVisibility(View.GONE);
    }

    private void clearColorPanel() {}

    /**
     * Hides the list, ends editing and leaves a bar without slider.
     */
    private void hideListView() {
        listView.setVisibility(View.GONE);
        textEditorView.endEditing();
        setupBottomBar(false, 0, 0, 0, false, false);
    }

    /**
     * Clears the highlighted menu item; the border size item also gets its normal icon back.
     */
    private void resetSelectedMenuItem() {
        if (selectedMenuItem != null) {
            selectedMenuItem.setBackgroundResource(com.ixlevia.telmelix.R.color.component_background);
            if (selectedMenuItem.getId() == com.ixlevia.telmelix.R.id.menu_border_size) {
                selectedMenuItem.setImageResource(com.ixlevia.telmelix.R.drawable.pf_border_normal);
            }
            selectedMenuItem = null;
        }
    }

    private void hideLayerPanel() {
        layerPanel.show(false);
    }

    /**
     * Shows path presets like showSubstrateTemplates does shapes, except that phones scroll with
     * the item at the left edge. The path is applied only while pathId is 0 or more; otherwise the
     * selection is cleared.
     */
    private void showPaths(int id) {
        pathSelected = true;
        int position = pathAdapter.getPosition(id);
        if (gridView.getVisibility() == View.VISIBLE) {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_grid_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_down_selector);
            }
            gridView.setAdapter(pathAdapter);
            gridView.setSelected(true);
            gridView.setSelection(position);
        } else {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_list_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_up_selector);
            }
            listView.setAdapter(pathAdapter);
            listView.setVisibility(View.VISIBLE);
            listView.setSelected(true);
            listView.setSelection(position);
            if (PSApplication.isTablet()) {
                ((ListView) listView).smoothScrollToPosition(position);
            } else {
                ((HorizontalListView) listView).scrollToPositionFromLeft(position, 0);
            }
        }
        if (pathId >= 0) {
            pathAdapter.setSelection(id);
            textEditorView.getTextComponent().setPath(TextPathStore.getInstance().getPath(id));
        } else {
            pathAdapter.clearSelection();
        }
        setupBottomBar(false, 0, 0, 0, true, false);
    }

    /**
     * Leaves the path list and shows the empty or selected path menu depending on pathId.
     */
    private void closePaths() {
        pathSelected = false;
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            restoreListView();
        }
        textEditorView.endEditing();
        if (pathId == -1) {
            showEmptyPathMenu();
        } else {
            showSelectedPathMenu();
        }
        setupBottomBar(false, 0, 0, 0, false, false, true);
    }

    /**
     * Opens the path sliders by clicking the text size button, which selects it and builds its
     * bar.
     */
    private void showPathSettings() {
        setBottomPanelVisible(false);
        listView.setVisibility(View.GONE);
        setTextPathMenuVisible(true);
        findViewById(com.ixlevia.telmelix.R.id.menu_path_text_size).performClick();
    }

    /**
     * Puts back the saved path id and settings; percents are divided by 100, so 50 becomes 0.5.
     */
    private void restorePathSettings() {
        pathId = savedPathId;
        textEditorView.getTextComponent().setPath(TextPathStore.getInstance().getPath(pathId));
        pathOffset = savedPathOffset;
        pathSpacing = savedPathSpacing;
        pathScale = savedPathScale;
        textEditorView.getTextComponent().getPathSettings().setReversed(pathReversed);
        textEditorView.getTextComponent().getPathSettings().setInverted(pathInverted);
        textEditorView.getTextComponent().getPathSettings().setOffset(pathOffset / 100.0F);
        textEditorView.getTextComponent().getPathSettings().setSpacing(pathSpacing / 100.0F);
        textEditorView.getTextComponent().getPathSettings().setScale(pathScale / 100.0F);
    }

    /**
     * Opens the border fill in the mode of the current border: color when both ids are -1, texture
     * when a texture is set, gradient otherwise. Border transparency is saved in every branch so
     * cancel can restore it.
     */
    private void showBorderFill() {
        setBottomPanelVisible(false);
        resetSelectedMenuItem();
        resetColorPicker();
        resetBottomPanel();
        findViewById(com.ixlevia.telmelix.R.id.menu_category_multi_color).setVisibility(View.GONE);
        if (borderTextureId == -1 && borderGradientId == -1) {
            savedBorderTransparency = borderTransparency;
            showBorderColor();
        } else if (borderTextureId != -1) {
            selectedBorderTextureId = borderTextureId;
            savedBorderTransparency = borderTransparency;
            showBorderTexture();
        } else {
            selectedBorderGradientId = borderGradientId;
            savedBorderTransparency = borderTransparency;
            showBorderGradient();
        }
        refreshMenu();
    }

    /**
     * Border texture mode: lists textures on the border texture, opens its pack when installed,
     * with the transparency slider.
     */
    private void showBorderTexture() {
        selectCategory(com.ixlevia.telmelix.R.id.menu_category_texture);
        layerPanel.show(false);
        showTextures(borderTextureId);
        showBorderCategories();
        int packId = TextureManager.getInstance().getPackId(borderTextureId);
        if (packId > 0 && PackagesStore.getInstance().isInstalled(packId)) {
            onMiniaturePackSelected(packId);
        }
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_border_transparency, borderTransparency, false, false);
    }

    /**
     * Border color mode with the transparency slider and the color button.
     */
    private void showBorderColor() {
        selectCategory(com.ixlevia.telmelix.R.id.menu_category_color);
        showBorderCategories();
        showColors();
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_border_transparency, borderTransparency, false, false, false, true);
    }

    /**
     * Border gradient mode with the transparency slider.
     */
    private void showBorderGradient() {
        selectCategory(com.ixlevia.telmelix.R.id.menu_category_gradient);
        layerPanel.show(false);
        showGradients(borderGradientId);
        showBorderCategories();
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_border_transparency, borderTransparency, false, false);
    }

    /**
     * Feeds hardware keys into the text on key up: Enter inserts a newline, Delete removes one
     * character, Shift does nothing, and other keys insert their Unicode character.
     * ACTION_MULTIPLE inserts the event's whole character string. Back is left to onKeyDown.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                char code;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SHIFT_LEFT:
                    case KeyEvent.KEYCODE_SHIFT_RIGHT:
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        textEditorView.insertText("\n");
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        textEditorView.deleteText(1);
                        break;
                    default:
                        code = (char) event.getUnicodeChar();
                        textEditorView.insertText(String.valueOf(code));
                        break;
                }
                result = true;
            } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                textEditorView.insertText(event.getCharacters());
                result = true;
            }
        }
        return result;
    }

    /**
     * Back is sent to onBackPressed and consumed, so its panel-by-panel logic runs instead of the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, msg);
    }

    /**
     * The index chosen from font_alignment goes straight to setFontAlignment, so the array order
     * must match the view's alignment values.
     */
    private void showAlignmentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources res = getResources();
        builder.setTitle(res.getString(R.string.font_alignment));
        builder.setItems(res.getStringArray(R.array.font_alignment), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                textEditorView.setFontAlignment(which);
                onPanelClosed();
                scheduleHistorySave();
            }
        });
        builder.show();
    }

    /**
     * Closes one level per press, and branch order sets priority: gradient pack, picker layout,
     * help, font pack, miniatures, edit mode outside more, styles grid, each colorTarget, the
     * substrate lock, panels, lists and picker. Cancel branches put saved values back through
     * applyMenuChanges or restoreBackgroundState. Only with nothing open does it release resources
     * and leave, cancelling the result for an outside caller.
     */
    @Override
    public void onBackPressed() {
        final int id = getSelectedCategoryId();
        // gradient pack mode
        if (isGradientPackMode) {
            // show pack grid
            showGradientGrid(colorTarget == ColorTarget.BORDER ? borderGradientId : fillGradientId);
        }
        else if (colorPickerLayout.hasColorSelected()) {
            onColorPickerShown(false);
        }
        // if help view is visible hide it
        else if (isHelpVisible()) {
            hideHelp();
        } else if (colorChangedFlag && getSelectedCategoryId() == R.id.menu_category_fonts) {
            colorChangedFlag = false;
            showFontPack(0);
        }

        // miniature mode
        else if (miniatureMode) {
            refreshMiniatureSelection();
        }
        else if (textEditorView.isEditMode() && id != R.id.menu_category_more) {
            showSaveChangesDialog();
        } else if (presetGridView.getVisibility() == View.VISIBLE) {
            // Leaving the styles grid: unless the phrases grid was in use, the cookie captured on
            // opening is restored when a different style was tapped, and the positions are reset
            // to those from opening.
            hideColorControls();
            boolean isFullRestore = downloadingFlag;
            hideStyleSelectors();
            textEditorView.applyChanges();
            if (!isFullRestore) {
                if (cacheKey != lastHelpPosition || lastTemplateId != menuPosition) {
                    if (presetCookie != null) {
                        textEditorView.setCookie(presetCookie, false);
                        textEditorView.setTextTemplatePosition(lastHelpPosition);
                        glowColor = textEditorView.getGlowColor();
                        cacheKey = lastHelpPosition;
                        lastTemplateId = menuPosition;
                        loadEditorState();
                        presetCookie = null;
                    }
                }
            }

            setupBottomBar(false, 0, 0, 0, false, false, true);
            onPanelClosed();
        } else if (colorTarget == ColorTarget.FILL) {
            // For fill and multi-color, back first closes an open palette and otherwise cancels
            // the fill through applyMenuChanges.
            if (colorPicker.isPaletteShown()) {
                colorPicker.hidePalette();
                setupBottomBar((fillTextureId == -1 && fillGradientId == -1), 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
            } else {
                colorTarget = ColorTarget.NONE;
                hideTextPanels();
                showMainCategories();
                setMiniatureLayoutVisible(true);
                applyMenuChanges();
                setupBottomBar(false, 0, 0, 0, false, false, true);
            }
        } else if (colorTarget == ColorTarget.MULTI_COLOR) {
            if (colorPicker.isPaletteShown()) {
                colorPicker.hidePalette();
                setupBottomBar((fillTextureId == -1 && fillGradientId == -1), 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
            } else {
                colorTarget = ColorTarget.NONE;
                textEditorView.setMultiColorMode(false);
                hideTextPanels();
                showMainCategories();
                setMiniatureLayoutVisible(true);
                applyMenuChanges();
                setupBottomBar(false, 0, 0, 0, false, false, true);
            }
        } else if (colorTarget == ColorTarget.BORDER) {
            // color picker show
            if (colorPicker.isPaletteShown()) {
                // Border back closes the palette here, then the picker, then the add-on panel,
                // each returning to the border size bar; the last back leaves the border menu.
                colorPicker.hidePalette();
                setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, false, false, false, true);
            } else if (colorPicker.isColorPickerVisible()) {
                hideColorControls();
                textEditorView.applyChanges();
                colorPicker.setColorPickerVisible(false);
                hideTextPanels();
                applyMenuChanges();
                setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
                showBorderControls();
            } else if (addOnPanel.getVisibility() == View.VISIBLE) {
                miniatureMode = false;
                applyMenuChanges();
                hideTextPanels();
                hideColorControls();
                textEditorView.applyChanges();
                showBorderControls();
                setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
            } else {
                colorTarget = ColorTarget.NONE;
                if (borderPending) {
                    resetSubstrateCache();
                }
                showMainCategories();
                setMiniatureLayoutVisible(true);
                applyMenuChanges();
                setupBottomBar(false, 0, 0, 0, false, false, true);
                clearSelectedMenuItem();
                keyboardPanel.setVisibility(View.GONE);
            }
        } else if (isLocked) {
            // In the substrate lock, a cancelled bubble glow or bubble fill reverts to the colors
            // stored in settings and the alpha and size saved by saveBackgroundState.
            if (colorPicker.isPaletteShown()) {
                colorPicker.hidePalette();
                updateSliderValues();
            } else if (glowPanel.getVisibility() == View.VISIBLE) {
                if (colorPicker.isColorPickerVisible()) {
                    hideColorControls();
                    colorPicker.setColorPickerVisible(false);

                    textEditorView.setBubbleGlowColor(PSApplication.getInstance().getSettings()
                            .getInt("TEXT_EDITOR_BUBBLE_GLOW_COLOR"));
                    textEditorView.setGlowAlpha(bubbleGlowProgress);
                    setupBottomBar(true, 50, R.id.menu_glow_size,
                            Math.round(textEditorView.getBubbleGlowSize() * 100), true, false);
                } else {
                    glowPanel.setVisibility(View.GONE);

                    bubbleGlowColor = colorToAlpha(PSApplication.getInstance().getSettings()
                            .getInt("TEXT_EDITOR_BUBBLE_GLOW_COLOR"));
                    textEditorView.setBubbleGlowColor(bubbleGlowColor);
                    bubbleGlowAlpha = percentToAlpha(bubbleGlowProgress);
                    textEditorView.setBubbleGlowAlpha(bubbleGlowAlpha);
                    // bubbleGlowSize is stored times 100, so 50 becomes 0.5 here.
                    textEditorView.setBubbleGlowSize(bubbleGlowSize / 100f);

                    showShadowSubstrateMenu();
                }
            } else if (fillPanel.getVisibility() == View.VISIBLE) {
                if (colorPicker.isColorPickerVisible()) {
                    hideColorControls();
                    colorPicker.setColorPickerVisible(false);

                    if (colorTarget == ColorTarget.BACKGROUND_SVG_BORDER) {
                        bubbleBorderColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_BORDER_COLOR");
                        textEditorView.setBubbleBorderColor(bubbleBorderColor);
                        // bubbleBorderSize is stored times 5, so 50 becomes 10 here.
                        textEditorView.setBubbleBorderSize(bubbleBorderSize / 5f);
                    } else {
                        bubbleColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_COLOR"));
                        textEditorView.setBubbleColor(bubbleColor);
                        bubbleAlpha = percentToAlpha(bubbleAlphaProgress);
                        textEditorView.setBubbleColorAlpha(bubbleAlpha);
                    }

                    setupBottomBar(false, 0, 0, 0, true, false);
                } else {
                    fillPanel.setVisibility(View.GONE);
                    showSubstrateOptions();
                    isLocked = false;
                    colorTarget = ColorTarget.NONE;
                }

            } else {
                isLocked = false;
                colorTarget = ColorTarget.NONE;

                if (colorPicker.isColorPickerVisible()) {
                    hideColorControls();
                    colorPicker.setColorPickerVisible(false);

                    setupBottomBar(false, 0, 0, 0, true, false);
                }

                if (alignPanel.getVisibility() == View.VISIBLE) {
                    applyMenuChanges();
                    hideTextPanel();
                    textEditorView.applyChanges();
                }

                showSubstrateOptions();
            }
        } else if (fontsPanel.getVisibility() == View.VISIBLE) {
            // Leaving the substrate options: a text that had no shape when the menu opened gets
            // its background cleared, otherwise the saved background comes back.
            if (!hasBackgroundShape) {
                textEditorView.setOpacity(100);
                textEditorView.setBackgroundColor(0);
                textEditorView.setShapeType(DrawFigureBgHelper.ShapeType.NONE);
            } else {
                restoreBackgroundState();
            }
            setTextShadowVisible(true);
            hideFontsPanel();
            clearSelectedMenuItem();
            showMainCategories();
            setMiniatureLayoutVisible(true);
        } else if (colorTarget == ColorTarget.GLOW) {
            // color picker show
            if (colorPicker.isPaletteShown()) {
                colorPicker.hidePalette();
                setupBottomBar(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false, false, true);
            } else if (colorPicker.isColorPickerVisible()) {
                colorPicker.getColorsPicker().reset();
                colorPicker.setColorPickerVisible(false);
                hideColorControls();
                glowPanel.setVisibility(View.VISIBLE);
                setupBottomBar(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false);
            } else {
                applyGlow(glowSize, glowAlpha);
            }
        } else if (lampActive) {
            // Cancels line spacing by resetting it to 1.0.
            resetLineSpacing();
            resetLampToggle();
            setupBottomBar(false, 0, 0, 0, false, false, true);
            onPanelClosed();
        } else if (lampPanel.getVisibility() == View.VISIBLE) {
            hideShadowMenu();
        } else if (listView.getVisibility() == View.VISIBLE && listView.getAdapter() instanceof MiniatureAdapter) {
            // A gradient list returns to the main categories; any other miniature list is the
            // shape list, whose committed shape index is restored.
            if (((MiniatureAdapter) listView.getAdapter()).getSpec() == MiniatureAdapter.SPEC_GRADIENTS) {
                setBottomPanelVisible(true);
                restoreCategoryAfterKeyboard();
                hideGradientMenu();
                showMainCategories();
            } else {
                editorMode = lastGradientBorder;
                closeSubstrateTextures();
                showSubstrateOptions();
            }
        } else if (colorPicker.isColorPickerVisible()) {
            if (colorPicker.isPaletteShown()) {
                colorPicker.hidePalette();
                setupBottomBar(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false);
            } else {
                colorTarget = ColorTarget.NONE;
                colorPicker.getColorsPicker().reset();
                textEditorView.applyChanges();
                textEditorView.invalidate();
                showMainCategories();
                setMiniatureLayoutVisible(true);
                applyMenuChanges();
                setupBottomBar(false, 0, 0, 0, false, false, true);
            }
        } else if (isPathTextSelected()) {
            // From the path sliders, back returns to the path list.
            setTextPathMenuVisible(false);
            showColorMenu(colorSelectedId);
            setupBottomBar(false, 0, 0, 0, true, false);
        } else if (textEditorView != null && textEditorView.isEditMode()) {
            // Edit mode with an open slider cancels that slider; without one it asks whether to
            // save.
            if (activeScrollBar != null) {
                applyMenuChanges();
                setupBottomBar(false, 0, 0, 0, false, false, true);
            } else {
                showSaveChangesDialog();
            }
        } else {
            // Nothing is open: an outside caller gets RESULT_CANCELED and the shared cookie holder
            // is cleared before the activity leaves.
            if (fromAnotherAppFlag) {
                PSApplication.getInstance().setCookieHolder((EditableImage) null);
                setResult(RESULT_CANCELED);
            }
            releaseResources();
            super.onBackPressed();
        }
    }

    /**
     * Shorthand without category buttons or color button.
     */
    public void setupBottomBar(boolean enableScrollBar, int operation, int scrollBarId, int value, boolean enableDeleteButton, boolean isOnlyApply) {
        setupBottomBar(enableScrollBar, operation, scrollBarId, value, enableDeleteButton, isOnlyApply, false);
    }

    /**
     * Shorthand without the color button.
     */
    public void setupBottomBar(boolean enableScrollBar, int operation, int scrollBarId, int value, boolean enableDeleteButton, boolean isOnlyApply, boolean showCategories) {
        setupBottomBar(enableScrollBar, operation, scrollBarId, value, enableDeleteButton, isOnlyApply, showCategories, false);
    }

    /**
     * Rebuilds the bottom bar. With enableScrollBar it holds a slider for scrollBarId at value,
     * kept in activeScrollBar; operation is passed to addScrollBar unchanged. Otherwise it holds
     * category buttons when asked and, if no delete, apply-only or color button is wanted, the
     * flip, rotate and undo-redo controls. The category bar is hidden at the end in every case.
     */
    public void setupBottomBar(boolean enableScrollBar, int operation, int scrollBarId, int value, boolean enableDeleteButton, boolean isOnlyApply, boolean showCategories, boolean addColorButton) {
        bottomBar.removeAllViews();

        if (addColorButton) {
            bottomBar.addEmptyLayout();
            bottomBar.addColorButton();

        }

        // activeScrollBar is cleared first, so branches without a slider leave it null, which back
        // handling reads as no slider open.
        activeScrollBar = null;

        // While lampActive is set, the delete slot becomes a cross button.
        if (enableDeleteButton) {
            if (lampActive) {
                bottomBar.addCrossButton(R.id.bottom_bar_cross_button);
            } else {
                bottomBar.addDeleteButton();
            }
        }

        // An empty layout is added first when the substrate fill panel is open or path flip mode
        // is on and there is no slider.
        if ((isLocked && fillPanel.getVisibility() == View.VISIBLE) || borderEnabledFlag) {
            if (!enableScrollBar) {
                bottomBar.addEmptyLayout();
            }
        }

        if (!enableScrollBar) {
            if (PSApplication.isCompactLayout() && showCategories) {
                bottomBar.addMenuItem(R.id.menu_category_keyboard, R.drawable.keyboard_grey);
                if (!TextCookieStore.getInstance().isEmpty()) {
                    bottomBar.addMenuItem(R.id.menu_category_phrases, R.drawable.i_suites_normal);
                }
                bottomBar.addMenuItem(R.id.menu_category_fonts, R.drawable.text_style_normal);
                bottomBar.addMenuItem(R.id.menu_category_more, R.drawable.more_operations_grey);
                setSelectedCategory(selectedCategory);
            }

            if (!enableDeleteButton && !isOnlyApply && !addColorButton) {
                bottomBar.addFlipButton();
                bottomBar.addRotateButton();
                if (PSApplication.isWideLayout() || !PSApplication.isCompactLayout()) {
                    bottomBar.addFlipHorizontalButton();
                    bottomBar.addFlipVerticalButton();
                    // The anchor button appears only when no path preset is selected (id -1 or
                    // Integer.MIN_VALUE) and the substrate is not an SVG bubble.
                    if (colorSelectedId == -1 || colorSelectedId == Integer.MIN_VALUE) {
                        if (textEditorView.getDrawType() != DrawFigureBgHelper.DrawType.SVG) {
                            anchorView = bottomBar.addAnchorButton();
                            anchorView.setSelected(textEditorView.isAnchored());
                        }
                    }
                }

                updateUndoRedoButtons();
            }

            bottomBar.commitLayout();
        } else {
            activeScrollBar = bottomBar.addScrollBar(operation, scrollBarId, value);
            if (PSApplication.isCompactLayout() && showCategories) {
                bottomBar.addMenuItem(R.id.menu_category_keyboard, R.drawable.keyboard_grey);
                if (!TextCookieStore.getInstance().isEmpty()) {
                    bottomBar.addMenuItem(R.id.menu_category_phrases, R.drawable.i_suites_normal);
                }
                bottomBar.addMenuItem(R.id.menu_category_fonts, R.drawable.text_style_normal);
                bottomBar.addMenuItem(R.id.menu_category_more, R.drawable.more_operations_grey);

                setSelectedCategory(selectedCategory);
            }
        }
        bottomBar.setCategoryBarVisible(false);
    }

    /**
     * Opens the fill picker on the current color for a plain fill; with a texture or gradient it
     * opens on color 0 with no focused swatch, so no color looks selected.
     */
    public void refreshEditor() {
        if (fillGradientId == -1 && fillTextureId == -1) {
            showColorPicker(fillColor, fillColorListener);
        } else {
            showColorPicker(0, fillColorListener);
            colorPicker.getColorsPicker().setFocusedElement(-1);
        }
    }

    /**
     * All color menus go through here: the list is hidden and the shared picker gets the listener,
     * so the listener set last receives the picks.
     */
    private void showColorPicker(int selectedColor, ColorSelectListener listener) {
        ChooseColorView colorsPicker = colorPicker.getColorsPicker();
        listView.setVisibility(View.GONE);
        colorsPicker.setBorderPicker(false);
        colorsPicker.setSelectedColor(selectedColor);
        colorsPicker.setColorListener(listener);
        colorPicker.setColorPickerVisible(true);
        colorPicker.updateColorPicker();
    }

    /**
     * Same rule for the border: color 0 and no focused swatch while a border texture or gradient
     * is set.
     */
    public void showBorderColorPicker() {
        if (borderGradientId == -1 && borderTextureId == -1) {
            showColorPicker(borderColor, borderColorListener);
        } else {
            showColorPicker(0, borderColorListener);
            colorPicker.getColorsPicker().setFocusedElement(-1);
        }
    }

    /**
     * Same rule for the substrate: the stored color is preselected only for a COLOR draw type.
     */
    private void showBackgroundColorPicker() {
        if (drawType == DrawFigureBgHelper.DrawType.COLOR) {
            showColorPicker(substrateFillColor, substrateColorListener);
        } else {
            showColorPicker(0, substrateColorListener);
            colorPicker.getColorsPicker().setFocusedElement(-1);
        }
    }

    /**
     * Returns to the main operations list: gradient-pack mode and colorTarget are cleared, the
     * picker hidden, menuAdapter created on first use and the saved scroll position restored.
     * While a path preset is selected the items that do not apply to a path are disabled.
     */
    public void showMainCategories() {
        isGradientPackMode = false;
        colorTarget = ColorTarget.NONE;
        colorPicker.setColorPickerVisible(false);

        if (menuAdapter == null) {
            menuAdapter = new ClipartAdapter(this, 0);
        }

        if (colorSelectedId != -1) {
            disableOptionalItems();
        }

        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(this);
        restoreListState();

        onPanelClosed();
    }

    /**
     * Disables alignment and line spacing, and the border on API 19 and 21. A horizontal list
     * still holding the adapter's initial item count is given the current count.
     */
    private void disableOptionalItems() {
        menuAdapter.disableItem(R.id.text_editor_aligment);
        menuAdapter.disableItem(R.id.text_editor_line_spacing);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            menuAdapter.disableItem(R.id.text_editor_border);
        }

        if (listView.getAdapter() instanceof ClipartAdapter && listView instanceof HorizontalListView) {
            HorizontalListView horizontalListView = (HorizontalListView) listView;

            // Only a list whose count equals the initial count is updated, so a count already
            // changed elsewhere stays.
            if (horizontalListView.getItemCount() == menuAdapter.getInitialCount()) {
                horizontalListView.setItemCount(menuAdapter.getCount());
            }
        }
    }

    /**
     * Alignment comes back only for text with several lines; the border only on API 19 and 21,
     * where it was disabled.
     */
    private void enableOptionalItems() {
        if (textEditorView.isMultiline()) {
            menuAdapter.enableItem(R.id.text_editor_aligment);
        }

        menuAdapter.enableItem(R.id.text_editor_line_spacing);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            menuAdapter.enableItem(R.id.text_editor_border);
        }
    }

    /**
     * Reloads customFonts from FontManager; the indexes stored in TEXT_EDITOR_FONT refer to this
     * list, so it must be reloaded before they are read.
     */
    protected void loadFonts() {
        customFonts = FontManager.getInstance().getFonts();

        if (downloadMoreButton != null && getSelectedCategoryId() != R.id.menu_category_fonts) {
            downloadMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the add-on panel and resizes the options area for it.
     */
    private void showBottomPanel() {
        addOnPanel.setVisibility(View.VISIBLE);
        hideOptionsPanels();
    }

    /**
     * Resizes bottomBarView to columnWidth times scale: a right-aligned column that wide in
     * landscape, a row that tall above the separator otherwise.
     */
    private void hideOptionsPanels() {
        int dimen;
        RelativeLayout.LayoutParams layoutParams;
        if (PSApplication.isLandscape()) {
            dimen = columnWidth * scale;
            layoutParams = new RelativeLayout.LayoutParams(dimen, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.bottom_bar_separator_layout);
        } else {
            dimen = columnWidth * scale;
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimen);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_bar_separator_layout);
        }

        bottomBarView.setLayoutParams(layoutParams);
    }

    /**
     * Lists texture miniatures and selects textureId in the grid.
     */
    private void loadTextures(int textureId) {
        Vector<MiniatureItem> textures = TextureManager.getInstance().getMiniatures(true, false);
        loadTextureList(textureId, textures, MiniatureAdapter.SPEC_TEXTURES);
    }

    /**
     * Chooses between the library gradient grid and the pack that holds gradientId.
     */
    private void loadGradient(int gradientId) {
        // ids from 1150 on belong to gradient packs
        if (gradientId < 1150) {
            showGradientGrid(gradientId);
        } else {
            int pack = GradientManager.getInstance().getGradientType(gradientId);
            loadGradientPack(pack, gradientId);
        }
    }

    /**
     * Builds the library adapter on first use, then selects gradientId, or position 0 when it is
     * -1.
     */
    private void showGradientGrid(int gradientId) {
        isGradientPackMode = false;

        if (gradientAdapter == null) {
            gradientAdapter = new PackTextureAdapter(GradientManager.getInstance().getLibraryGradients(), GradientManager.getInstance().getGradientTypes(), columnWidth);
        }

        int index = (gradientId != -1) ? gradientAdapter.getPosition(gradientId) : 0;
        gradientAdapter.setSelectedPosition(index);
        gradientAdapter.setSelectedId(gradientId);

        gridView.setVisibility(View.VISIBLE);
        gridView.setNumColumns(columnCount);
        gridView.setColumnWidth(columnWidth);
        gridView.setAdapter(gradientAdapter);
        gridView.setSelection(gradientAdapter.getSelectedPosition());
        gridView.setOnItemClickListener(this);
    }

    /**
     * Builds a new adapter for the gradients of type and sets isGradientPackMode, which makes back
     * return to the library grid.
     */
    private void loadGradientPack(int type, int gradientId) {
        isGradientPackMode = true;
        packGradientAdapter = new PackTextureAdapter(GradientManager.getInstance().getGradientsByType(type), columnWidth, true);

        int index = (gradientId != -1) ? packGradientAdapter.getPosition(gradientId) : 0;
        packGradientAdapter.setSelectedPosition(index);
        packGradientAdapter.setSelectedId(gradientId);

        gridView.setVisibility(View.VISIBLE);
        gridView.setNumColumns(columnCount);
        gridView.setColumnWidth(columnWidth);
        gridView.setAdapter(packGradientAdapter);
        gridView.setSelection(packGradientAdapter.getSelectedPosition());
        gridView.setOnItemClickListener(this);
    }

    /**
     * Reuses textureAdapter when its spec matches and only swaps the items; otherwise creates a
     * new adapter.
     */
    private void loadTextureList(int textureId, Vector<MiniatureItem> textures, int specId) {
        if (textureAdapter != null && textureAdapter.getSpec() == specId) {
            textureAdapter.setMiniatures(textures);
        } else {
            textureAdapter = new MiniatureAdapter(this, textures, specId, columnWidth);
        }

        loadTextureGrid(textureAdapter, textureId);
    }

    /**
     * Selects textureId, or position 0 when it is -1, and shows the grid at that position with a
     * fully opaque selector.
     */
    private void loadTextureGrid(MiniatureAdapter adapter, int textureId) {
        int index = (textureId != -1) ? adapter.getPosition(textureId) : 0;
        adapter.setSelectedPosition(index);
        adapter.setSelectedId(textureId);

        gridView.setVisibility(View.VISIBLE);
        gridView.setNumColumns(columnCount);
        gridView.getSelector().setAlpha(255);
        gridView.setColumnWidth(columnWidth);
        gridView.setAdapter(adapter);
        gridView.setSelection(adapter.getSelectedPosition());
        gridView.setOnItemClickListener(this);
    }

    /**
     * Dispatches taps by adapter type: built-in style grid, saved styles or phrases, fonts,
     * miniature grids for paths, textures, shapes and bubbles, gradient packs, and the main
     * operations list. In both style grids the first tap on a position previews it and a second
     * tap on the same position confirms it and closes the grid.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BaseAdapter adapter = (BaseAdapter) adapterView.getAdapter();
        if (adapter instanceof CookieGridAdapter) {
            // Confirming a built-in style keeps its gradients as committed fill and border values
            // and drops any textures.
            if (lastTemplateId == position) {
                hideStyleSelectors();

                setMiniatureLayoutVisible(true);
                setupBottomBar(false, 0, 0, 0, false, false, true);
                textEditorView.refreshState();

                fillGradientId = fillGradientBackup = textEditorView.getGradientId();
                fillTextureBackup = -1;
                fillTextureId = -1;
                borderGradientId = borderGradientBackup = textEditorView.getBorderGradientId();
                borderTextureBackup = -1;
                borderTextureId = -1;
                onPanelClosed();
                scheduleHistorySave();
            } else {
                Cookie cookie = (Cookie) adapter.getItem(position);

                textEditorView.setGradientId(cookie.getGradientId());

                textEditorView.setBorderGradientId(cookie.getBorderGradientId());

                // A style applied to text with no border gets border percent 50, so 0.075 on the
                // view.
                if (textEditorView.getBorderSize() == 0.0F) {
                    borderSizeProgress = 50;
                    borderSize = borderSizeFromPercent((float) borderSizeProgress);
                    textEditorView.setBorderSize(borderSize);
                }

                textEditorView.invalidate();
            }

            lastTemplateId = position;
            cacheKey = -1;

            CookieGridAdapter gridAdapter = (CookieGridAdapter) adapter;
            gridAdapter.setSelectedPosition(lastTemplateId);
        } else if (adapter instanceof TextCookieAdapter) {
            // In the phrases grid a tap restores the whole cookie; in the styles grid it previews
            // or confirms a style.
            if (downloadingFlag) {
                final TextCookie cookie = (TextCookie) adapter.getItem(position);
                restoreCookie(cookie);
                resetSubstrateCache();
                ((TextCookieAdapter) adapter).setSelectedPosition(position);
                textEditorView.setTypeMode(false);
                scheduleHistorySave();
            } else {
                // hide if pressed again
                if (cacheKey == position) {
                    editorMode = textEditorView.getShapeType().ordinal();
                    bubbleId = textEditorView.getBubbleId();
                    hideStyleSelectors();

                    setMiniatureLayoutVisible(true);
                    setupBottomBar(false, 0, 0, 0, false, false, true);
                    textEditorView.refreshState();

                    restoreCookieState(textCookie, false);
                    onPanelClosed();
                    scheduleHistorySave();
                } else {
                    // The style is applied with the grid's parent top edge in portrait or left
                    // edge in landscape.
                    int top;
                    if (PSApplication.isLandscape()) {
                        top = ((ViewGroup) gridView.getParent()).getLeft();
                    } else {
                        top = ((ViewGroup) gridView.getParent()).getTop();
                    }

                    textCookie = (TextCookie) adapter.getItem(position);
                    textEditorView.applyCookie(textCookie, false, top);
                    textEditorView.invalidate();
                }
                cacheKey = position;
                lastTemplateId = -1;
                ((TextCookieAdapter) adapter).setSelectedPosition(cacheKey);
            }
            // Every cookie tap reloads the local style fields from the view.
            loadEditorState();
        } else if (adapter instanceof FontListAdapter) {
            int vId = view.getId();

            // Font grid rows: back returns to the top list, the favorites row opens id -17, an
            // installed pack opens its fonts, and any other id is tried as a font.
            if (vId == R.id.back_button) {
                // return from fonts pack list
                isFontPackShown = false;
                fontPackId = 0;
                showFontPack(fontPackId);
            } else if (vId == R.id.more_favorite) {
                // favorite fonts
                isFontPackShown = true;
                fontPackId = -17;
                showFontPack(fontPackId);
            } else if (vId == R.id.addon_installed) {
                // open installed font pack
                isFontPackShown = true;
                fontPackId = (Integer) view.getTag(R.id.custom_tag);
                showFontPack(fontPackId);
            } else if (selectFontById(vId)) {
                // set font
                updateFavoriteButton(FontsManager.getInstance().hasFont(vId)
                        && FontsManager.getInstance().getFont(vId).isFavorite());
                ((FontListAdapter) adapter).setSelectedId(vId);
            }
        } else {
            // GridView
            if (adapterView instanceof GridView && !(adapterView.getAdapter() instanceof PackTextureAdapter)) {
                // In grids other than gradient packs the tap is redirected to the miniature image,
                // whose id the code below treats as the item id.
                if (adapter instanceof MiniatureAdapter) {
                    ((MiniatureAdapter) adapter).setSelectedPosition(position);
                }
                // Miniature press
                if (view.getId() != R.id.addon_install && view.getId() != R.id.addon_installed) {
                    View imageView = view.findViewById(R.id.custom_element_image);
                    if (imageView != null) {
                        view = imageView;
                    }
                }
            }
            final View currentView = view;
            if (adapterView.getAdapter() instanceof StripAdapter) {
                ((StripAdapter) adapterView.getAdapter()).setSelectedPosition(position);
                colorPicker.setSelectedPosition(position);
            } else if (adapter instanceof MiniatureAdapter) {
                // && binds tighter than ||, so this is true when substratePanel is hidden, or when
                // the list and navigationPanel are both hidden. That branch handles path presets
                // and texture packs; the else branches handle substrate shapes and bubbles.
                if (listView.getVisibility() != View.VISIBLE && navigationPanel.getVisibility() != View.VISIBLE
                        || substratePanel.getVisibility() != View.VISIBLE) {
                    if (addOnPanel.getVisibility() != View.VISIBLE && alignPanel.getVisibility() != View.VISIBLE) {
                        // Text path picker
                        if (lastBorderColorIndex == -1) {
                            // lastBorderColorIndex keeps the path id from before the first pick.
                            lastBorderColorIndex = colorSelectedId;
                        }

                        // Tapping the selected path again opens its settings.
                        if (colorSelectedId == currentView.getId()) {
                            showPathSettings();
                        } else {
                            colorSelectedId = currentView.getId();
                            colorAdapter.setSelectedPosition(position);
                            colorAdapter.setSelectedId(colorSelectedId);
                            colorAdapter.notifyDataSetChanged();
                            textEditorView.getTextComponent()
                                    .setPath(TextPathsStore.getInstance().getPath(colorSelectedId));
                        }
                    } else if (view.getId() == R.id.addon_install) {
                        // Texture AddOns
                        CustomAddOnElementView addOnView = (CustomAddOnElementView) view.findViewById(R.id.custom_addon_element);
                        installAddOn((AddOnItem) addOnView);
                    } else if (view.getId() == R.id.add_on_get_more) {
                        if (categoryImage.getId() == R.id.menu_category_texture) {
                            showMoreAddOns(300);
                        } else {
                            showMoreAddOns(1200);
                        }
                    } else if (view.getId() == R.id.addon_installed) {
                        CustomAddOnElementView addOnView = (CustomAddOnElementView) view.findViewById(R.id.custom_addon_element);
                        openInstalledAddOn(addOnView);
                    } else if (view.getId() == R.id.back_button) {
                        isPackContentShown = false;
                        showPackList();
                    } else if (borderTextureId == currentView.getId() && colorTarget == ColorTarget.BORDER) {
                        // Remove texture
                        isPackContentShown = false;
                        hideAddOnsPanel();
                        showBorderColors();
                        textEditorView.refreshState();
                        showBorderControls();
                        showScrollBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
                    } else if ((fillTextureId != currentView.getId() && fillGradientId != currentView.getId()
                            || addOnPanel.getVisibility() != View.VISIBLE)
                            && (backgroundBitmapId != currentView.getId() || alignPanel.getVisibility() != View.VISIBLE)) {
                        // Reached unless the tap hits the fill texture or gradient already
                        // selected with the fill panel open, or the substrate bitmap already
                        // selected with alignPanel open. A texture is applied only after
                        // PackDownloadDialog reports its pack ready; the listener keeps the tapped
                        // view.
                        if (addOnPanel.getVisibility() == View.VISIBLE) {
                            // Pack selection
                            if (categoryImage.getId() == R.id.menu_category_texture) {
                                PackDownloadDialog.Listener listener = new PackDownloadDialog.Listener() {
                                    @Override
                                    public void onPackReady() {
                                        if (colorTarget == ColorTarget.BORDER) {
                                            borderTextureId = currentView.getId();
                                            borderGradientId = -1;
                                            textEditorView.setBorderTextureId(borderTextureId);

                                            refreshAdapterSelection();

                                            showScrollBar(true, 50, R.id.menu_border_transparency, borderOpacity, false, false);
                                        } else {
                                            fillTextureId = currentView.getId();
                                            fillGradientId = -1;
                                            textEditorView.setTexture(fillTextureId);
                                            textEditorView.setTextureAlpha(textureAlpha);

                                            refreshAdapterSelection();
                                            if (activeMenuItem == null || activeMenuItem.getId() != R.id.menu_fill_texture) {
                                                showScrollBar(true, 50, R.id.menu_fill_texture, fillTextureAlphaProgress, false, false);
                                            }
                                        }
                                    }
                                };

                                PackDownloadDialog.show(this, TextureManager.getInstance().getTexture(currentView.getId()).getPack(), "texture", listener);
                            }
                        } else {
                            PackDownloadDialog.Listener listener = new PackDownloadDialog.Listener() {
                                @Override
                                public void onPackReady() {
                                    backgroundBitmapId = currentView.getId();
                                    applySubstrateTexture();
                                    refreshAdapterSelection();
                                }
                            };

                            PackDownloadDialog.show(this, TextureManager.getInstance().getTexture(currentView.getId()).getPack(), "texture", listener);
                        }

                        refreshAdapterSelection();
                    } else {
                        // Selected item pressed again
                        isPackContentShown = false;

                        hideAddOnsPanel();
                        restoreMainMenu();

                        setMiniatureLayoutVisible(true);
                        hideTextPanel();
                        scheduleHistorySave();
                    }
                } else if (substrateButton.isSelected()) {
                    // Background picker
                    if (substrateShapeBackup == -1) {
                        // substrateShapeBackup keeps the first shape from before this series of
                        // picks.
                        substrateShapeBackup = editorMode;
                    }

                    // Tapping the current plain shape again opens its fill menu.
                    if (editorMode == currentView.getId() && drawType != DrawFigureBgHelper.DrawType.SVG) {
                        showSubstrateMenu();
                    } else {
                        editorMode = currentView.getId();

                        setTextShadowVisible(false);

                        if (editorMode < 6) {
                            substrateThickness = thicknessToProgress(textEditorView.getSubstrateThickness());
                            refreshStyleView(R.id.menu_substrate_thickness, substrateThickness);
                        } else {
                            showScrollBar(false, 0, 0, 0, true, false);
                        }

                        // Leaving an SVG bubble restores the draw type stored as
                        // TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2.
                        if (drawType == DrawFigureBgHelper.DrawType.SVG) {
                            drawType = DrawFigureBgHelper.DrawType.values()[PSApplication.getInstance().getSettings()
                                    .getInt("TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2")];
                            textEditorView.setDrawType(drawType);
                        }

                        applyShapeTemplate(editorMode);
                    }
                } else {
                    // Bubble picker
                    if (shadowColor == -1) {
                        // shadowColor holds the bubble id from before the first pick.
                        shadowColor = bubbleId;
                    }

                    if (bubbleId == currentView.getId() && drawType == DrawFigureBgHelper.DrawType.SVG) {
                        showShadowSubstrateMenu();
                    } else {
                        bubbleId = currentView.getId();
                        showScrollBar(false, 0, 0, 0, true, false);
                        bubbleAdapter.setSelectedPosition(position);
                        bubbleAdapter.setSelectedId(bubbleId);
                        bubbleAdapter.notifyDataSetChanged();
                        textEditorView.setBubbleId(bubbleId);

                        // Switching to a bubble with a plain fill takes its color from the text:
                        // with a border the bubble takes the text color; without one, a bubble
                        // matching the text color gets a contrast color instead.
                        if (drawType != DrawFigureBgHelper.DrawType.SVG) {
                            drawType = DrawFigureBgHelper.DrawType.SVG;
                            textEditorView.setDrawType(DrawFigureBgHelper.DrawType.SVG);

                            if (fillTextureId == -1 && fillGradientId == -1) {
                                if (textEditorView.getBorderSize() > 0.0F) {
                                    bubbleColor = textEditorView.getTextColor();
                                    textEditorView.setBubbleColor(bubbleColor);
                                } else if (textEditorView.getTextColor() == textEditorView.getBubbleColor()) {
                                    bubbleColor = ChooseColorView.getContrastColor(textEditorView.getTextColor());
                                    textEditorView.setBubbleColor(bubbleColor);
                                }
                            }
                        }

                        // A bubble with alpha 0 is made opaque.
                        if (textEditorView.getBubbleColorAlpha() == 0) {
                            textEditorView.setBubbleColorAlpha(255);
                        }
                    }
                }
            } else if (adapter instanceof PackTextureAdapter) {
                // Pack selection
                if (currentView.getId() == R.id.back_button) {
                    // Pack back returns to the pack list; ids below 1100 open that gradient pack,
                    // and larger ids are gradients applied to the border or the fill.
                    showGradientPacks(colorTarget == ColorTarget.BORDER ? borderGradientId : fillGradientId);
                } else if (currentView.getId() < 1100) {
                    loadGradientPack(currentView.getId(), colorTarget == ColorTarget.BORDER ? borderGradientId : fillGradientId);
                } else {
                    // Select gradient
                    if (colorTarget == ColorTarget.BORDER) {
                        borderGradientId = currentView.getId();
                        borderTextureId = -1;
                        textEditorView.setBorderGradientId(borderGradientId);
                        if (isGradientPackShown) {
                            gradientPackAdapter.setSelectedPosition(position);
                            gradientPackAdapter.setSelectedId(borderGradientId);
                        } else {
                            gradientAdapter.setSelectedPosition(position);
                            gradientAdapter.setSelectedId(borderGradientId);
                        }
                        showScrollBar(true, 50, R.id.menu_border_transparency, borderOpacity, false, false);
                    } else {
                        fillGradientId = currentView.getId();
                        fillTextureId = -1;
                        textEditorView.setGradientId(fillGradientId);
                        textEditorView.setGradientAlpha(gradientAlpha);
                        if (isGradientPackShown) {
                            gradientPackAdapter.setSelectedPosition(position);
                            gradientPackAdapter.setSelectedId(fillGradientId);
                        } else {
                            gradientAdapter.setSelectedPosition(position);
                            gradientAdapter.setSelectedId(fillGradientId);
                        }
                        if (activeMenuItem == null || activeMenuItem.getId() != R.id.menu_fill_gradient) {
                            showScrollBar(true, 50, R.id.menu_fill_gradient, fillGradientAlphaProgress, false, false);
                        }
                    }
                    invalidateTextView();
                }
            } else if (adapter instanceof ClipartAdapter && listView.getVisibility() == View.VISIBLE) {
                // Main operations list. A tap anywhere but line spacing clears the lamp button
                // while colorChangedFlag is set, and any item but the align ones hides the more
                // indicator.
                int vId = view.getId();
                if (vId != R.id.text_editor_line_spacing && colorChangedFlag) {
                    resetLampToggle();
                }

                if (vId != R.id.menu_align_horizontal && vId != R.id.menu_align_vertical) {
                    hideMoreIndicator();
                }
                // The list scroll position is saved before a panel replaces the list;
                // showMainCategories restores it.
                saveListState();
                // Get item id
                switch (vId) {
                    case R.id.menu_align_horizontal:
                        alignHorizontally();
                        scheduleHistorySave();
                        setupBottomBar(false, 0, 0, 0, false, false, true);
                        break;
                    case R.id.menu_align_vertical:
                        alignVertically();
                        scheduleHistorySave();
                        setupBottomBar(false, 0, 0, 0, false, false, true);
                        break;
                    case R.id.text_editor_aligment:
                        showAlignmentDialog();
                        setupBottomBar(false, 0, 0, 0, false, false, true);
                        break;
                    case R.id.text_editor_background:
                        // hasBackgroundShape records whether a shape existed, so back from the
                        // options knows whether to clear or restore.
                        setBottomPanelVisible(false);
                        hasBackgroundShape = textEditorView.getShapeType() != DrawFigureBgHelper.ShapeType.NONE;

                        saveBackgroundState();
                        showSubstrateOptions();
                        break;
                    case R.id.text_editor_glow:
                        // Glow opens with stored size and alpha, or 50 and 85 when unset.
                        colorTarget = ColorTarget.GLOW;
                        setBottomPanelVisible(false);

                        glowPanel.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        borderButton.setSelected(false);
                        glowButton.setSelected(true);

                        updateGlowAlpha();

                        applyGlowSize();
                        textEditorView.setGlowColor(glowColor);
                        showScrollBar(true, 50, R.id.menu_glow_size, textEditorView.getGlowSize(), true, false);
                        break;
                    case R.id.text_editor_border:
                        // A border color equal to the fill becomes a contrast color and is stored.
                        // Progress 0 becomes 50, and borderSizeApplied records whether the view
                        // had a border, so applyMenuChanges can remove a border that was only
                        // previewed.
                        colorTarget = ColorTarget.BORDER;
                        setBottomPanelVisible(false);

                        if (borderColor == fillColor) {
                            int color = ChooseColorView.getContrastColor(borderColor);
                            borderColor = color;
                            PSApplication.getInstance().getSettings().setString("TEXT_EDITOR_BORDER_COLOR",
                                    String.valueOf(applyAlphaToColor(borderAlpha, color)));
                        }

                        showSubstrateMenu_border();

                        if (borderSizeProgress == 0) {
                            borderSizeProgress = 50;
                        }

                        borderSizeApplied = Float.compare(textEditorView.getBorderSize(), 0.0F) == 1;
                        savedBorderSize = borderSizeProgress;
                        showScrollBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
                        borderSize = borderSizeFromPercent((float) borderSizeProgress);
                        // When the new size differs from the view's size, cacheKey is cleared.
                        if (Float.compare(borderSize, textEditorView.getBorderSize()) != 0) {
                            resetSubstrateCache();
                        }

                        showBorderControls();
                        updateBorderSize();
                        break;
                    case R.id.text_editor_styles:
                        // Snapshot for cancel: the current cookie with the stored font index, plus
                        // both grid positions.
                        showCookieGrid();
                        textCookie = null;
                        presetCookie = (TextCookie) textEditorView.getCookie();
                        presetCookie.setFontIndex(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FONT"));
                        lastHelpPosition = cacheKey;
                        menuPosition = lastTemplateId;

                        break;
                    case R.id.text_editor_shadow:
                        setBottomPanelVisible(false);
                        showShadowMenu();
                        break;
                    case R.id.text_editor_color:
                        // The fill menu opens in the mode of the current fill: multi-color when
                        // the text has per-character colors, plain color, texture, or gradient;
                        // each branch saves what cancel restores.
                        colorTarget = ColorTarget.FILL;
                        setBottomPanelVisible(false);

                        findViewById(R.id.menu_category_multi_color).setVisibility(View.VISIBLE);

                        charColors = null;
                        if (textEditorView.hasMultiColor()) {
                            colorTarget = ColorTarget.MULTI_COLOR;
                            updateCategoryIcons(R.id.menu_category_multi_color);
                            showBottomPanel();

                            navigationPanel.setVisibility(View.GONE);

                            fillGradientId = -1;
                            fillTextureId = -1;
                            charColors = textEditorView.getCharColors();
                            textEditorView.setMultiColorMode(true);
                            textEditorView.setTextColor(applyAlphaToColor(fillAlpha, textEditorView.getTextColor()));
                            textEditorView.setCharColor(fillColor);
                            showColorPicker(fillColor, charColorListener);

                            showColorScrollBar(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
                        } else if (fillTextureId == -1 && fillGradientId == -1) {
                            updateCategoryIcons(R.id.menu_category_color);
                            showBottomPanel();
                            navigationPanel.setVisibility(View.GONE);
                            resetTextFlip();
                            fillAlphaBackup = fillAlphaDefault;

                            showColorScrollBar(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
                        } else if (fillTextureId != -1) {
                            fillTextureBackup = fillTextureId;
                            listView.setVisibility(View.GONE);
                            updateCategoryIcons(R.id.menu_category_texture);
                            colorPicker.setVisible(false);

                            loadTextures(fillTextureId);

                            showBottomPanel();
                            // Select pack
                            int packId = TextureManager.getInstance().getPackId(fillTextureId);
                            if (packId > 0 && PackagesStore.getInstance().isInstalled(packId)) {
                                onMiniaturePackSelected(packId);
                            }
                            textureAlphaBackup = fillTextureAlphaProgress;
                            showScrollBar(true, 50, R.id.menu_fill_texture, fillTextureAlphaProgress, false, false);
                            textEditorView.setTexture(fillTextureId);
                            textEditorView.setTextureAlpha(textureAlpha);
                        } else {
                            fillGradientBackup = fillGradientId;
                            listView.setVisibility(View.GONE);
                            updateCategoryIcons(R.id.menu_category_gradient);
                            colorPicker.setVisible(false);

                            loadGradient(fillGradientId);

                            showBottomPanel();
                            gradientAlphaBackup = fillGradientAlphaProgress;
                            showScrollBar(true, 50, R.id.menu_fill_gradient, fillGradientAlphaProgress, false, false);
                            textEditorView.setGradientId(fillGradientId);
                            textEditorView.setGradientAlpha(gradientAlpha);
                        }
                        updateColorMenu();
                        break;
                    case R.id.text_editor_line_spacing:
                        // Line spacing opens on the view's spacing converted to slider progress;
                        // lampButton keeps the item so resetLampToggle can unselect it.
                        colorChangedFlag = true;
                        view.setSelected(true);
                        lampButton = view;

                        lineSpacing = LineSpacingHelper.toProgress(textEditorView.getLineSpacing());

                        showScrollBar(true, 50, R.id.menu_line_spacing, lineSpacing, true, false);
                        break;
                    case R.id.text_editor_path:
                        // Backs up the path sliders and reads the size factor, flip and mirror
                        // state before path editing starts.
                        backupPathSpacing = glowSizeValue;
                        backupPathShift = glowAlphaValue;

                        TextPathDetails pathDetails = textEditorView.getTextComponent().getPathDetails();
                        lastBubbleAlphaIndex = (int) (pathDetails.getSizeFactor() * 100.0F);
                        glowEnabled = pathDetails.isFlipped();
                        glowInnerEnabled = pathDetails.isMirrored();

                        setBottomPanelVisible(false);

                        textEditorView.startPathEditing();

                        showColorMenu(colorSelectedId);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hiding uses INVISIBLE, so the path menu keeps its space in the layout.
     */
    private void setTextPathMenuVisible(boolean isVisible) {
        findViewById(R.id.text_path_menu_layout).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A glow size of 0 or less, including the unset -1, falls back to 50.
     */
    private void applyGlowSize() {
        if (glowSize > 0) {
            textEditorView.setGlowSize(glowSize);
        } else {
            textEditorView.setGlowSize(50);
        }
    }

    /**
     * A glow alpha of 0 or less falls back to 85.
     */
    private void updateGlowAlpha() {
        if (glowAlpha > 0) {
            textEditorView.setGlowAlpha(glowAlpha);
        } else {
            textEditorView.setGlowAlpha(85);
        }
    }

    /**
     * Highlights the id that matches the open panel: the fill or border gradient or texture while
     * the add-on panel is visible, the substrate bitmap otherwise; nothing happens unless the
     * options list holds a MiniaturesAdapter.
     */
    private void refreshAdapterSelection() {
        int selectedItem;

        if (addOnPanel.getVisibility() == View.VISIBLE) {
            if (categoryImage.getId() == R.id.menu_category_gradient) {
                selectedItem = colorTarget == ColorTarget.BORDER ? borderGradientId : fillGradientId;
            } else {
                selectedItem = colorTarget == ColorTarget.BORDER ? borderTextureId : fillTextureId;
            }
        } else {
            selectedItem = backgroundBitmapId;
        }

        MiniaturesAdapter adapter = optionsList.getAdapter() instanceof MiniaturesAdapter ? (MiniaturesAdapter) optionsList.getAdapter() : null;
        if (adapter != null) {
            adapter.setSelectedId(selectedItem);
            adapter.setSelectedPosition(adapter.getPositionById(selectedItem));
            adapter.notifyDataSetChanged();
            invalidateTextView();
        }
    }

    /**
     * Applies backgroundBitmapId as an IMAGE substrate on the current shape with the current
     * opacity, and stores the id.
     */
    private void applySubstrateTexture() {
        applyShapeType();

        drawType = DrawType.IMAGE;
        textEditorView.setDrawType(DrawType.IMAGE);
        textEditorView.setBackgroundBitmapId(backgroundBitmapId);
        textEditorView.setOpacity(substrateAlpha);

        PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID", String.valueOf(backgroundBitmapId));
    }

    /**
     * Selects and applies shape id and stores it as TEXT_EDITOR_SUBSTRATE_SHAPE_TYPE.
     */
    private void applyShapeTemplate(int id) {
        fontsAdapter.setSelectedId(id);
        ShapeType shapeType = DrawFigureBgHelper.getShapeType(id);
        textEditorView.setShapeType(shapeType);
        fontsAdapter.notifyDataSetChanged();

        PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_SUBSTRATE_SHAPE_TYPE", String.valueOf(id));
    }

    /**
     * Gives the previously highlighted fill category its white icon back, then highlights id.
     * categoryImage is shared with setSelectedCategory, so afterwards getSelectedCategoryId
     * returns this fill category id.
     */
    private void updateCategoryIcons(int id) {
        if (categoryImage != null) {
            if (categoryImage.getId() == R.id.menu_category_texture) {
                categoryImage.setImageResource(R.drawable.i_textura_white);
            } else if (categoryImage.getId() == R.id.menu_category_color) {
                categoryImage.setImageResource(R.drawable.i_color_white);
            } else if (categoryImage.getId() == R.id.menu_category_gradient) {
                categoryImage.setImageResource(R.drawable.gradient_white);
            } else if (categoryImage.getId() == R.id.menu_category_multi_color) {
                categoryImage.setImageResource(R.drawable.manual_correction_white);
            }
        }

        categoryImage = (ImageView) findViewById(id);

        if (id == R.id.menu_category_texture) {
            categoryImage.setImageResource(R.drawable.i_textura_pressed);
        } else if (id == R.id.menu_category_color) {
            categoryImage.setImageResource(R.drawable.i_color_pressed);
        } else if (id == R.id.menu_category_gradient) {
            categoryImage.setImageResource(R.drawable.gradient_on);
        }
        if (id == R.id.menu_category_multi_color) {
            categoryImage.setImageResource(R.drawable.manual_correction_blue);
        }
    }

    /**
     * Stops editing and hides the options list, the add-on panel and the color controls.
     */
    public void hideTextPanels() {
        textEditorView.stopEditing();
        optionsList.setVisibility(View.GONE);
        addOnPanel.setVisibility(View.GONE);
        hideColorControls();
    }

    /**
     * Applies the shape for editorMode to the view.
     */
    private void applyShapeType() {
        ShapeType shapeType = DrawFigureBgHelper.getShapeType(editorMode);
        textEditorView.setShapeType(shapeType);
    }

    /**
     * Resets miniatureLayout to its normal size for the orientation, above or right of the
     * separator.
     */
    private void hideColorControls() {
        RelativeLayout.LayoutParams rlp;
        if (PSApplication.isLandscape()) {
            rlp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.miniature_layout_size_landscape), ViewGroup.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.bottom_bar_separator_layout);
        } else {
            rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.miniature_layout_size));
            rlp.addRule(RelativeLayout.ABOVE, R.id.bottom_bar_separator_layout);
        }
        miniatureLayout.setLayoutParams(rlp);
    }

    /**
     * Collapses miniatureLayout to zero width in landscape or zero height in portrait.
     */
    private void updateConfigurationLayout() {
        RelativeLayout.LayoutParams params;
        if (PSApplication.isLandscape()) {
            params = new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.configuration_component_layout);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.addRule(RelativeLayout.ABOVE, R.id.configuration_component_layout);
        }

        miniatureLayout.setLayoutParams(params);
    }

    public int getBottomPanelHeight() {
        return bottomPanelHeight;
    }

    @Override
    public void onScrollBarTouchStart(CustomScrollBar bar) {
    }

    /**
     * Applies a slider move to the view and its field, then redraws. Most handlers add 50 to the
     * raw progress: a fill alpha progress of 30 becomes 80 percent and alpha 204. Blur, substrate
     * thickness and line spacing take progress unchanged.
     */
    @Override
    public void onScrollBarChanged(CustomScrollBar bar) {
        int progress = bar.getProgress();
        switch (bar.getId()) {
            case R.id.menu_fill_texture:
                textureAlphaProgress = progress + 50;
                textureAlpha = textureAlphaProgress;
                textEditorView.setTextureAlpha(textureAlpha);
                break;
            case R.id.menu_fill_gradient:
                glowScrollValue = progress + 50;
                gradientAlpha = glowScrollValue;
                textEditorView.setGradientAlpha(gradientAlpha);
                break;
            case R.id.menu_fill_color:
                fillAlphaDefault = progress + 50;
                fillAlpha = percentToAlpha(fillAlphaDefault);
                textEditorView.getActiveText().setTextColor(applyAlphaToColor(fillAlpha, colorToAlpha(textEditorView.getTextColor())));
                textEditorView.setColorAlpha(fillAlpha);
                break;
            case R.id.menu_bubble_color:
                // Bubble alpha is progress plus 50 as percent times 255 / 100, so progress 50
                // gives 255.
                int progressFromScrollBar = (int) ((bar.getProgress() + 50) * 255 / 100.0f);
                textEditorView.setBubbleColorAlpha(progressFromScrollBar);
                break;
            case R.id.menu_substrate_alpha:
                substrateAlphaValue = progress + 50;
                substrateAlpha = percentToAlpha(substrateAlphaValue);
                textEditorView.setOpacity(substrateAlpha);
                break;
            case R.id.menu_substrate_fill_blur:
                backgroundBlur = progress;
                textEditorView.setDrawType(DrawType.BLUR);
                textEditorView.setBlurRadiusLevel(backgroundBlur);
                break;
            case R.id.menu_substrate_thickness:
                // Thickness progress is stored raw and converted by progressToThickness.
                substrateThickness = progress;
                int emptyShapeThickness = progressToThickness(substrateThickness);
                textEditorView.setOpacity(substrateAlpha);
                textEditorView.setThickness(emptyShapeThickness);
                break;
            case R.id.menu_shadow_radius:
                textEditorView.setShadowRadius(progress + 50);
                break;
            case R.id.menu_shadow_alpha:
                textEditorView.setShadowAlpha(percentToAlpha(progress + 50));
                break;
            case R.id.menu_text_path_v_position:
                glowSizeValue = progress + 50;
                textEditorView.getActiveText().getPathParams().setVerticalPosition(glowSizeValue / 100f);
                break;
            case R.id.menu_text_path_h_offset:
                glowAlphaValue = progress + 50;
                textEditorView.getActiveText().getPathParams().setHorizontalOffset(glowAlphaValue / 100f);
                break;
            case R.id.menu_path_text_size:
                pathTextSize = progress + 50;
                textEditorView.getActiveText().getPathParams().setSizeFactor(pathTextSize / 100f);
                break;
            case R.id.menu_glow_size:
                // The bubble glow takes progress plus 50 as a fraction, so 0 gives 0.5; the text
                // glow takes it as percent.
                if (colorTarget == ColorTarget.BACKGROUND_SVG_GLOW) {
                    float firstOrderFade = (bar.getProgress() + 50) / 100f;
                    textEditorView.setBubbleGlowSize(firstOrderFade);
                } else {
                    textEditorView.setGlowSize(progress + 50);
                }
                break;
            case R.id.menu_border_transparency:
                borderOpacity = progress + 50;
                borderAlpha = percentToAlpha(borderOpacity);
                updateBorderColor();
                textEditorView.setBorderAlpha(borderAlpha);
                break;
            case R.id.menu_border_size:
                // The bubble border uses integer division by 5, so progress 0 gives 10.
                if (colorTarget == ColorTarget.BACKGROUND_SVG_BORDER) {
                    textEditorView.setBubbleBorderSize((progress + 50) / 5);
                } else {
                    borderSizeProgress = progress + 50;
                    borderSize = borderSizeFromPercent((float) borderSizeProgress);
                    updateBorderSize();
                    updateBorderColor();
                }
                break;
            case R.id.menu_glow_color:
                if (colorTarget == ColorTarget.BACKGROUND_SVG_GLOW) {
                    // The bubble glow alpha field keeps raw progress; the view gets (progress +
                    // 50) * 255 / 100.
                    bubbleGlowAlpha2 = bar.getProgress();
                    int progressGlowFromScrollBar = (int) ((bubbleGlowAlpha2 + 50) * 255 / 100.0f);
                    textEditorView.setBubbleGlowAlpha(progressGlowFromScrollBar);
                } else {
                    textEditorView.setGlowAlpha(progress + 50);
                }
                break;
            case R.id.menu_text_scale:
                // The scale is set only when it changed.
                if (textScale != progress + 50) {
                    textScale = progress + 50;
                    textEditorView.setTextScale(textScale);
                }
                break;
            case R.id.menu_line_spacing:
                // Progress is converted to a multiplier by TextOptions.
                lineSpacing = progress;
                float res = TextOptions.getLineSpacingMultiplier(lineSpacing);
                textEditorView.setLineSpacingMultiplier(res);
                break;
            default:
                break;
        }
        invalidateTextView();
    }

    /**
     * Posts the change to the view's queue, so it runs after the current event; borderAlpha and
     * borderColor are read when the runnable runs, not when it is posted.
     */
    private void updateBorderColor() {
        // Plain color border only; textures and gradients set their own border paint
        if (borderTextureId == -1 && borderGradientId == -1) {
            textEditorView.post(new Runnable() {

                @Override
                public void run() {
                    textEditorView.setBorderColor(applyAlphaToColor(borderAlpha, borderColor));
                }
            });
        }
    }

    /**
     * Posted like updateBorderColor; borderSize is read when the runnable runs.
     */
    private void updateBorderSize() {
        textEditorView.post(new Runnable() {

            @Override
            public void run() {
                textEditorView.setBorderSize(borderSize);
            }
        });
    }

    /**
     * Removes the border: size 0, color 0, alpha 255, posted like the other border updates and
     * recorded for undo. On API 19 and 21 the path item is removed as well.
     */
    private void resetBorderStyle() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            menuAdapter.removeItem(R.id.text_editor_path);
        }
        textEditorView.post(new Runnable() {

            @Override
            public void run() {
                textEditorView.setBorderSize(0f);
                textEditorView.setBorderColor(0);
                textEditorView.setBorderAlpha(255);
                textEditorView.invalidate();
                scheduleHistorySave();
            }
        });
    }

    /**
     * Percent to alpha byte, truncated: 50 gives 127.
     */
    private int percentToAlpha(int percent) {
        return (int) ((float) ((float) 255 / (float) 100) * percent);
    }

    /**
     * Alpha byte to percent, truncated: 127 gives 49, so a round trip from 50 loses one.
     */
    private int alphaToPercent(int alpha) {
        return (int) (alpha / ((float) 255 / (float) 100));
    }

    /**
     * With the defaults, 50 percent gives 0.075.
     */
    private float borderSizeFromPercent(float percent) {
        return borderScale / borderScaleMax * percent;
    }

    /**
     * Inverse of borderSizeFromPercent: 0.075 maps back to 50, or one less after float truncation.
     */
    private int percentFromBorderSize(float borderSize) {
        return (int) ((borderSize) / (borderScale / borderScaleMax));
    }

    /**
     * Replaces the alpha byte of color: alpha 127 with 0xFF336699 gives 0x7F336699. alpha must be
     * 0 to 255, since it is shifted without masking.
     */
    private int applyAlphaToColor(int alpha, int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color) & 0xFF;

        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Closes every sub-panel and returns to the main menu with the keyboard; in multi-color mode
     * it does nothing.
     */
    @Override
    public void hideSubPanels() {
        if (colorTarget != ColorTarget.MULTI_COLOR) {
            if (gridView.getVisibility() == View.VISIBLE) {
                hideStyleSelectors();
            }
            if (addOnPanel.getVisibility() == View.VISIBLE) {
                hideTextPanels();
                setMiniatureLayoutVisible(false);
            }

            if (alignPanel.getVisibility() == View.VISIBLE) {
                alignPanel.setVisibility(View.GONE);
            }

            if (glowPanel.getVisibility() == View.VISIBLE) {
                glowPanel.setVisibility(View.GONE);
            }

            if (lampPanel.getVisibility() == View.VISIBLE) {
                textEditorView.setLampVisibility(false);
                lampPanel.setVisibility(View.GONE);
            }

            if (alignPanel.getVisibility() == View.VISIBLE) {
                alignPanel.setVisibility(View.GONE);
            }

            if (borderPanel.getVisibility() == View.VISIBLE) {
                borderPanel.setVisibility(View.GONE);
            }

            if (colorPicker.isActive()) {
                if (colorPicker.isPickerShown()) {
                    colorPicker.hidePicker();
                }
                colorPicker.setActive(false);
            }

            showMainMenu();
            showSoftKeyboard();
        }
    }

    /**
     * The shape adapter is kept in fontsAdapter, which applyShapeTemplate selects through.
     */
    private void initShapeAdapter() {
        Vector<MiniatureItem> items = ShapeStore.getInstance().getMiniatures();
        fontsAdapter = new MiniaturesAdapter(this, items, MiniaturesAdapter.SHAPE_MODE, itemSize);
        fontsAdapter.setSelectedId(editorMode);
        int itemIndex = fontsAdapter.findPositionById(editorMode);
        fontsAdapter.setSelectedPosition(itemIndex);
    }

    /**
     * Bubble adapter, selected on bubbleId.
     */
    private void initTextureAdapter() {
        Vector<MiniatureItem> items = BubbleStore.getInstance().getMiniatures();
        bubbleAdapter = new MiniaturesAdapter(this, items, MiniaturesAdapter.TEXTURE_MODE, itemSize);
        bubbleAdapter.setSelectedId(bubbleId);
        int itemIndex = bubbleAdapter.findPositionById(bubbleId);
        bubbleAdapter.setSelectedPosition(itemIndex);

    }

    /**
     * Path preset adapter kept in colorAdapter, which the path picker in onItemClick selects
     * through.
     */
    private void initColorAdapter() {
        Vector<MiniatureItem> items = ColorPresetStore.getInstance().getMiniatures();
        colorAdapter = new MiniaturesAdapter(this, items, MiniaturesAdapter.COLOR_MODE, itemSize);
        colorAdapter.setSelectedId(colorSelectedId);
        int itemIndex = colorAdapter.findPositionById(colorSelectedId);
        colorAdapter.setSelectedPosition(itemIndex);
    }

    /**
     * Replaces the stored border color with a fixed default when its opaque value is not a palette
     * color.
     */
    private void ensureDefaultBorderColor() {
        if (!ChooseColorView.isPaletteColor(colorToAlpha(
                PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BORDER_COLOR")))) {
            PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_BORDER_COLOR", String.valueOf(-44204));
        }
    }

    /**
     * postInvalidate lets this be called from posted runnables and listeners alike.
     */
    private void invalidateTextView() {
        textEditorView.postInvalidate();
    }

    /**
     * Shows the border color and size buttons, with size selected, only while borderPanel is
     * visible.
     */
    @Override
    public void showBorderControls() {
        if (borderPanel != null && borderPanel.getVisibility() == View.VISIBLE) {
            findViewById(R.id.menu_border_color).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_border_size).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_border_size).setSelected(true);
        }
    }

    private void hideBorderControls() {
        findViewById(R.id.menu_border_color).setVisibility(View.GONE);
        findViewById(R.id.menu_border_size).setVisibility(View.GONE);
    }

    /**
     * Called when the color panel hides: substrate, multi-color and fill edits are applied, border
     * and glow return to their size or alpha bar, and any other state goes back to the main
     * categories after the substrate state is saved.
     */
    @Override
    public void onPanelHidden() {
        if (isLocked || colorTarget == ColorTarget.MULTI_COLOR || colorTarget == ColorTarget.FILL) {
            applyCurrentSelection();
        } else if (borderPanel.getVisibility() == View.VISIBLE) {
            hideColorControls();
            addOnPanel.setVisibility(View.GONE);
            colorPicker.setActive(false);
            setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
            showBorderControls();
        } else if (colorTarget == ColorTarget.GLOW) {
            colorPicker.setActive(false);
            hideColorControls();
            glowPanel.setVisibility(View.VISIBLE);
            setupBottomBar(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false);
        } else {
            showMainCategories();
            setMiniatureLayoutVisible(true);
            hideTextPanels();
            hideTextPanel();
            saveSubstrateState();
            hideFontsPanel();
        }
    }

    /**
     * Sizes the color panel: itemSize times the bottom panel height along one side and the panel
     * size along the other, right-aligned in landscape and above the separator otherwise.
     * initSettings calls it, so itemSize and panelSize must be set by then.
     */
    private RelativeLayout.LayoutParams createColorViewLayoutParams() {
        int width, height;
        if (PSApplication.isLandscape()) {
            width = itemSize * getBottomPanelHeight();
            height = panelSize[1];
        } else {
            width = panelSize[0];
            height = itemSize * getBottomPanelHeight();
        }

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);

        if (PSApplication.isLandscape()) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            rlp.addRule(RelativeLayout.ABOVE, R.id.bottom_bar_separator_layout);
        }

        return rlp;
    }

    /**
     * Keeps the scale slider in step with scale changes reported by the view, only while that
     * slider is shown.
     */
    @Override
    public void onTextScaleChanged(int textScale) {
        if (activeScrollBar != null && activeScrollBar.getId() == R.id.menu_text_scale) {
            activeScrollBar.setValueByIndex(textScale);
        }
    }

    /**
     * Reads the view's current style back into the local fields after a cookie changed it, and
     * writes the border color, and the substrate color for COLOR substrates, to settings, so later
     * cancels restore this style.
     */
    private void loadEditorState() {
        fillTextureId = textEditorView.getTextureId();
        fillGradientId = textEditorView.getGradientId();
        if (fillTextureId == -1 && fillGradientId == -1) {
            fillColor = colorToAlpha(textEditorView.getTextColor());
            colorPicker.getColorPicker().setLastColor(fillColor);
        }
        fillAlphaDefault = alphaToPercent(textEditorView.getColorAlpha());
        textureAlphaProgress = textEditorView.getTextureAlpha();
        borderOpacity = alphaToPercent(textEditorView.getBorderAlpha());
        borderAlpha = percentToAlpha(borderOpacity);
        borderColor = colorToAlpha(textEditorView.getBorderColor());
        PSApplication.getInstance().getSettings().putInt("TEXT_EDITOR_BORDER_COLOR", applyAlphaToColor(borderAlpha, borderColor));
        borderSizeProgress = percentFromBorderSize(textEditorView.getBorderSize());
        savedBorderSize = borderSizeProgress;
        drawType = textEditorView.getDrawType();
        backgroundDrawType = drawType;
        editorMode = DrawFigureBgHelper.getShapeId(textEditorView.getShapeType());
        lastGradientBorder = editorMode;
        backgroundBitmapId = textEditorView.getBackgroundBitmapId();
        substrateAlphaValue = alphaToPercent(textEditorView.getOpacity());
        substrateAlpha = percentToAlpha(substrateAlphaValue);
        if (drawType == DrawType.COLOR) {
            substrateFillColor = colorToAlpha(textEditorView.getSubstrateColor());
            PSApplication.getInstance().getSettings().putInt("TEXT_EDITOR_SUBSTRATE_FILL_COLOR", applyAlphaToColor(substrateAlpha, substrateFillColor));
        }
        backgroundBlur = textEditorView.getBlurRadiusLevel();
        glowColor = textEditorView.getGlowColor();
    }

    /**
     * Only clears cacheKey to -1; every reset of the user style selection goes through here.
     */
    private void resetSubstrateCache() {
        cacheKey = -1;
    }

    // Forces the color to be fully opaque
    public int colorToAlpha(int color) {
        return 0xFF000000 | color;
    }

    public int getColorAlpha(int color) {
        return Color.alpha(color);
    }

    /**
     * Stores substrate and bubble colors and clears cacheKey whenever the substrate color,
     * texture, blur or shape differs from what was stored or saved.
     */
    private void saveSubstrateState() {
        if (drawType == DrawType.COLOR) {
            int prevColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_FILL_COLOR");
            if (prevColor != applyAlphaToColor(substrateAlpha, substrateFillColor)) {
                resetSubstrateCache();
            }
            PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_SUBSTRATE_FILL_COLOR", String.valueOf(applyAlphaToColor(substrateAlpha, substrateFillColor)));
        } else if (drawType == DrawType.IMAGE) {
            int prevTextrureId = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID");
            if (prevTextrureId != backgroundTextureId) {
                resetSubstrateCache();
            }
        } else if (drawType == DrawType.BLUR && backgroundBlurRadius != backgroundBlur) {
            resetSubstrateCache();
        }

        if (drawType == DrawType.SVG) {
            PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_BUBBLE_COLOR", String.valueOf(applyAlphaToColor(textEditorView.getBubbleColorAlpha(), textEditorView.getBubbleColor())));
            PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_BUBBLE_BORDER_COLOR", String.valueOf(textEditorView.getBubbleBorderColor()));
            PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_BUBBLE_GLOW_COLOR", String.valueOf(applyAlphaToColor(textEditorView.getBubbleGlowAlpha(), textEditorView.getBubbleGlowColor())));
        }

        if (shapeType != textEditorView.getShapeType()) {
            resetSubstrateCache();
        }
    }

    /**
     * True only for installed packs.
     */
    @Override
    public boolean isPackAvailable(int packId) {
        return PackagesStore.isPackInstalled(packId);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        restoreFontPreference();
    }

    /**
     * A font pack reaching state 3 is recorded and the pack list refreshed; every state update is
     * passed on to addonsAdapter.
     */
    @Override
    public void onDownloadStateChanged(int downloadState, int packId, int progress) {
        if (downloadState == 3 && PackagesStore.isFontPack(packId)) {
            downloadedPackId = packId;
            refreshPackList(0);
        }
        updateDownloadProgress(addonsAdapter, downloadState, packId, progress, false);
    }

    /**
     * Snapshot of the substrate taken when its menus open and read by restoreBackgroundState. SVG
     * bubbles save colors, alpha percents, border size times 5 and glow size times 100; COLOR and
     * EMPTY shapes save opacity; IMAGE its bitmap id; BLUR its radius.
     */
    private void saveBackgroundState() {
        backgroundDrawType = drawType;

        shapeType = textEditorView.getShapeType();
        if (drawType == DrawFigureBgHelper.DrawType.SVG) {
            bubbleGlowColor = textEditorView.getBubbleGlowColor();
            bubbleBorderColor = textEditorView.getBubbleBorderColor();
            bubbleColor = textEditorView.getBubbleColor();
            bubbleAlphaProgress = alphaToPercent(textEditorView.getBubbleColorAlpha());
            bubbleGlowProgress = alphaToPercent(textEditorView.getBubbleGlowAlpha());
            bubbleBorderSize = (int) (textEditorView.getBubbleBorderSize() * 5f);
            bubbleGlowSize = (int) (textEditorView.getBubbleGlowSize() * 100f);
        } else if (drawType == DrawFigureBgHelper.DrawType.COLOR || textEditorView.getShapeType().name().contains("EMPTY")) {
            backgroundOpacityProgress = substrateAlphaValue;
            textEditorView.setBackgroundColor(substrateFillColor);
        } else if (drawType == DrawFigureBgHelper.DrawType.IMAGE) {
            backgroundTextureId = backgroundBitmapId;
            textEditorView.setBackgroundBitmapId(backgroundBitmapId);
        } else if (drawType == DrawFigureBgHelper.DrawType.BLUR) {
            backgroundBlur = backgroundBlurRadius;
            textEditorView.setBlurRadiusLevel(textEditorView.getBlurRadiusLevel());
        }
    }

    /**
     * Cancels substrate edits. Bubble colors come from settings plus saved alphas and sizes, a
     * COLOR substrate gets its stored color, an IMAGE the saved id or the view's own when none was
     * saved. Opacity and blur are reapplied only when they changed.
     */
    private void restoreBackgroundState() {
        drawType = backgroundDrawType;
        textEditorView.setDrawType(drawType);
        editorMode = lastGradientBorder;
        selectSubstrateItem(editorMode);

        if (drawType == DrawFigureBgHelper.DrawType.SVG) {
            bubbleGlowColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_GLOW_COLOR"));
            bubbleBorderColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_BORDER_COLOR");
            bubbleColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_COLOR"));
            textEditorView.setBubbleGlowColor(bubbleGlowColor);
            textEditorView.setBubbleBorderColor(bubbleBorderColor);
            textEditorView.setBubbleColor(bubbleColor);

            bubbleAlpha = percentToAlpha(bubbleAlphaProgress);
            textEditorView.setBubbleColorAlpha(bubbleAlpha);
            bubbleGlowAlpha = percentToAlpha(bubbleGlowProgress);
            textEditorView.setBubbleGlowAlpha(bubbleGlowAlpha);
            textEditorView.setBubbleBorderSize(bubbleBorderSize / 5f);
            textEditorView.setBubbleGlowSize(bubbleGlowSize / 100f);
        } else if (drawType == DrawFigureBgHelper.DrawType.COLOR) {
            substrateFillColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_FILL_COLOR"));
            textEditorView.setBackgroundColor(substrateFillColor);
            colorPicker.getColorPickerView().resetSelection();
        } else if (drawType == DrawFigureBgHelper.DrawType.IMAGE) {
            if (backgroundTextureId == -1) {
                backgroundBitmapId = textEditorView.getBackgroundBitmapId();
            } else {
                backgroundBitmapId = backgroundTextureId;
            }
            textEditorView.setBackgroundBitmapId(backgroundBitmapId);
        } else if (drawType == DrawFigureBgHelper.DrawType.BLUR) {
            backgroundBlurRadius = backgroundBlur;
            textEditorView.setBlurRadiusLevel(backgroundBlurRadius);
        }

        if (backgroundOpacityProgress != substrateAlphaValue) {
            substrateAlphaValue = backgroundOpacityProgress;
            substrateAlpha = percentToAlpha(substrateAlphaValue);
            textEditorView.setOpacity(substrateAlpha);
        }

        if (backgroundBlur != backgroundBlurRadius) {
            backgroundBlurRadius = backgroundBlur;
            textEditorView.setBlurRadiusLevel(backgroundBlurRadius);
        }
    }

    /**
     * Cancels the slider named by activeMenuItem by putting back the values saved when it opened;
     * with no active item nothing changes.
     */
    private void applyMenuChanges() {
        if (activeMenuItem != null) {
            switch (activeMenuItem.getId()) {
            case R.id.menu_fill_color:
            case R.id.menu_fill_texture:
            case R.id.menu_fill_gradient:
                // Fill cancel restores the texture and gradient backups; saved per-character
                // colors win over both.
                fillTextureId = fillTextureBackup;
                fillGradientId = fillGradientBackup;

                if (charColors != null) {
                    textEditorView.setCharColors(charColors);
                    textEditorView.setTexture(-1);
                    textEditorView.setGradientId(-1);
                } else {
                    if (fillTextureId != -1) {
                        textureAlphaProgress = textureAlphaBackup;
                        textureAlpha = textureAlphaProgress;

                        textEditorView.setTexture(fillTextureId);
                        textEditorView.setTextureAlpha(textureAlpha);
                    } else if (fillGradientId != -1) {
                        glowScrollValue = bubbleGlowSizeValue;
                        gradientAlpha = glowScrollValue;

                        textEditorView.setGradientId(fillGradientId);
                        textEditorView.setGradientAlpha(gradientAlpha);
                    } else {
                        // Plain color cancel: the stored fill color returns with the committed
                        // alpha percent bubbleSizeValue.
                        fillColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_COLOR"));
                        if (bubbleSizeValue != fillAlphaDefault) {
                            fillAlphaDefault = bubbleSizeValue;
                            fillAlpha = percentToAlpha(fillAlphaDefault);
                            textEditorView.setTextColor(applyAlphaToColor(fillAlpha, fillColor));
                            textEditorView.setColorAlpha(fillAlpha);
                        } else {
                            textEditorView.setTextColor(applyAlphaToColor(fillAlpha, fillColor));
                        }

                        colorPicker.getColorPickerView().resetSelection();
                    }
                }
                break;
            case R.id.menu_border_size:
                // A changed size goes back to the saved one; an unchanged size removes a border
                // that did not exist when the menu opened.
                if (savedBorderSize != borderSizeProgress) {
                    borderSizeProgress = savedBorderSize;
                    borderSize = borderSizeFromPercent((float) borderSizeProgress);
                    updateBorderSize();
                    updateBorderColor();
                }
                else {
                    if (!borderSizeApplied) {
                        resetBorderStyle();
                        resetSubstrateCache();
                    }
                }
                break;
            case R.id.menu_border_transparency:
                // Transparency cancel restores the border texture and gradient backups and the
                // committed opacity, then the stored plain color if neither is set.
                borderTextureId = borderTextureBackup;
                borderGradientId = borderGradientBackup;
                if (bubbleShadowSizeValue != borderOpacity) {
                    borderOpacity = bubbleShadowSizeValue;
                    borderAlpha = percentToAlpha(borderOpacity);
                    textEditorView.setBorderAlpha(borderAlpha);
                }

                if (borderTextureId == -1 && borderGradientId == -1) {
                    borderColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BORDER_COLOR"));
                    updateBorderColor();
                    colorPicker.getColorPickerView().resetSelection();
                } else {
                    if (borderTextureId != -1) {
                        textEditorView.setBorderTextureId(borderTextureId);
                    } else {
                        textEditorView.setBorderGradientId(borderGradientId);
                    }
                }
                break;
            case R.id.menu_text_scale:
                // Scale returns to the value from when phrases or fonts opened.
                if (lastLineSpacing != textScale) {
                    textScale = lastLineSpacing;
                    textEditorView.setTextScale(textScale);
                }
                break;
            case R.id.menu_substrate_fill_blur:
            case R.id.menu_substrate_alpha:
                // Substrate alpha and blur cancel through restoreBackgroundState.
                restoreBackgroundState();

                break;
            case R.id.menu_glow_size:
                textEditorView.setGlowSize(glowSize);
                break;
            default:
                break;
            }

            invalidateTextView();
        }
    }

    /**
     * Cross button. In the keyboard category it clears the text; elsewhere it removes the effect
     * of the open menu (border, bubble glow, substrate, glow, shadow, line spacing or path) rather
     * than restoring it, then returns to the main categories.
     */
    private void handleBackAction() {
        if (getSelectedCategoryId() == R.id.menu_category_keyboard) {
            textInput.setText("");
            textEditorView.clearText();
        } else {
            if (keyboardPanel.getVisibility() == View.VISIBLE) {
                borderPending = false;
                resetBorderStyle();
                resetSubstrateCache();
                if (colorPicker.isColorPickerActive()) {
                    colorPicker.setColorPickerActive(false);
                }
                setupBottomBar(false, 0, 0, 0, false, false, true);
                hideSubstratePanel();
            } else if (lampActive) {
                resetPathText();
                return;
            } else if (fontsPanel.getVisibility() == View.VISIBLE || isLocked) {
                // The bubble glow is removed by size 0 and the bubble menu reopens; the rest of
                // the substrate stays.
                if (colorTarget == ColorTarget.BACKGROUND_SVG_GLOW) {
                    if (colorPicker.isColorPickerActive()) {
                        colorPicker.setColorPickerActive(false);
                        hideColorControls();
                    }
                    textEditorView.setBubbleGlowSize(0);

                    glowPanel.setVisibility(View.GONE);
                    showShadowSubstrateMenu();
                    colorTarget = ColorTarget.NONE;
                    return;
                }
                // Removing the substrate resets shape, color and draw type to none, COLOR and 0.
                colorTarget = ColorTarget.NONE;
                isLocked = false;
                resetSubstrateCache();
                textEditorView.setBackgroundColor(0);
                textEditorView.setShapeType(DrawFigureBgHelper.ShapeType.NONE);
                textEditorView.setDrawType(DrawFigureBgHelper.DrawType.COLOR);
                keyboardPanel.setVisibility(View.GONE);
                glowPanel.setVisibility(View.GONE);
                alignPanel.setVisibility(View.GONE);
                hideFontsPanel();
                setTextShadowVisible(true);
            } else if (glowPanel.getVisibility() == View.VISIBLE
                    || (activeMenuItem != null && activeMenuItem.getId() == R.id.menu_glow_color)) {
                applyGlow(-1, -1);
            } else if (lampPanel.getVisibility() == View.VISIBLE) {
                hideShadowMenu();
            } else if (isPathTextSelected()) {
                resetLineSpacing();
            } else if (listView.getVisibility() == View.VISIBLE) {
                // A path preset list resets line spacing; any other list clears the substrate
                // shape.
                if (((MiniatureAdapter) listView.getAdapter()).getContentType() == MiniatureAdapter.CONTENT_TEXT_PATH) {
                    resetLineSpacing();
                } else {
                    textEditorView.setBackgroundColor(0);
                    textEditorView.setShapeType(DrawFigureBgHelper.ShapeType.NONE);
                    hideGradientMenu();
                    setupBottomBar(false, 0, 0, 0, false, false, true);
                }
            } else {
                setupBottomBar(false, 0, 0, 0, false, false, true);
            }

            clearSelectedMenuItem();
            showMainCategories();
            setMiniatureLayoutVisible(true);
        }
    }

    /**
     * True while one of the three path sliders is the active item.
     */
    private boolean isPathTextSelected() {
        return activeMenuItem != null && (activeMenuItem.getId() == R.id.menu_path_text_size
                || activeMenuItem.getId() == R.id.menu_text_path_v_position
                || activeMenuItem.getId() == R.id.menu_text_path_h_offset);
    }

    /**
     * Apply button. A history snapshot is scheduled first, then the innermost open state is
     * committed in nearly the same order as onBackPressed. Committing writes backups and settings,
     * so a later cancel keeps the new value. With nothing open and no active item it finishes
     * through onApplyChanges.
     */
    private void applyCurrentSelection() {
        scheduleHistorySave();
        if (gridView.getVisibility() == View.VISIBLE) {
            hideStyleSelectors();
            hideColorControls();
            setMiniatureLayoutVisible(true);
            textEditorView.refresh();
            if (gridView.getAdapter() instanceof CookieGridAdapter) {
                fillGradientBackup = textEditorView.getGradientId();
                fillGradientId = fillGradientBackup;
                fillTextureBackup = -1;
                fillTextureId = -1;

                borderGradientBackup = textEditorView.getBorderGradientId();
                borderGradientId = borderGradientBackup;
                borderTextureBackup = -1;
                borderTextureId = -1;
            } else {
                restoreCookieState(textCookie, false);
            }
            setupBottomBar(false, 0, 0, 0, false, false, true);
            onPanelClosed();
        } else if (colorTarget == ColorTarget.FILL) {
            // A custom color still open is applied first and keeps the menu; a second apply closes
            // it.
            if (colorPicker.isCustomColorMode()) {
                colorPicker.applyCustomColor();
                colorPicker.closeCustomColor();
                setupBottomBar(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
            } else {
                addOnsShown = false;
                hideTextPanels();
                showMainCategories();
                setMiniatureLayoutVisible(true);
                setupBottomBar(false, 0, 0, 0, false, false, true);
                if (fillColorPreview != null) {
                    // A plain color commit stores the color with its alpha and clears cacheKey if
                    // it changed; a texture commit makes the texture the new backup.
                    if (fillTextureId == -1 && fillGradientId == -1) {
                        fillTextureBackup = fillTextureId = -1;
                        textEditorView.setTexture(fillTextureId);
                        fillGradientBackup = fillGradientId = -1;
                        textEditorView.setGradientId(fillGradientId);

                        int prevFillTextColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_COLOR"));
                        if (prevFillTextColor != fillColor || fillTextureId != -1) {
                            resetSubstrateCache();
                        }
                        PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_FILL_COLOR", String.valueOf(applyAlphaToColor(fillAlpha, fillColor)));
                    } else {
                        if (fillTextureId != -1) {
                            if (fillTextureBackup != fillTextureId) {
                                resetSubstrateCache();
                            }
                            fillTextureBackup = fillTextureId;
                        }
                    }
                    PSApplication.getInstance().getSettings().putInt("TEXT_EDITOR_FILL_TEXTURE", fillTextureId);
                    PSApplication.getInstance().getSettings().putInt("TEXT_EDITOR_FILL_GRADIENT", fillGradientId);
                }
            }
        } else if (colorTarget == ColorTarget.MULTI_COLOR) {
            if (colorPicker.isCustomColorMode()) {
                colorPicker.applyCustomColor();
                colorPicker.closeCustomColor();
                setupBottomBar(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
            } else {
                colorTarget = ColorTarget.NONE;
                textEditorView.setMultiColorMode(false);
                textEditorView.setTexture(-1);
                textEditorView.setGradientId(-1);
                hideTextPanels();
                showMainCategories();
                setMiniatureLayoutVisible(true);
                setupBottomBar(false, 0, 0, 0, false, false, true);
            }
        } else if (colorTarget == ColorTarget.BORDER) {
            if (colorPicker.isCustomColorMode()) {
                colorPicker.applyCustomColor();
                colorPicker.closeCustomColor();
                setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, false, false, false, true);
            } else {
                if (colorPicker.isColorPickerActive()) {
                    hideColorControls();
                    textEditorView.refresh();
                    colorPicker.setColorPickerActive(false);
                    setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
                    hideTextPanels();
                    showBorderControls();
                    PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_BORDER_COLOR", String.valueOf(applyAlphaToColor(borderAlpha, borderColor)));
                } else if (addOnPanel.getVisibility() == View.VISIBLE) {
                    addOnsShown = false;
                    hideTextPanels();
                    hideColorControls();
                    textEditorView.refresh();
                    showBorderControls();
                    setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
                } else {
                    // Committing the border makes current ids and size the backups and sets
                    // borderPending; on API 19 and 21 a visible border also removes the path item.
                    borderTextureBackup = borderTextureId;
                    borderGradientBackup = borderGradientId;
                    savedBorderSize = borderSizeProgress;
                    keyboardPanel.setVisibility(View.GONE);
                    clearSelectedMenuItem();
                    hideSubstratePanel();
                    showMainCategories();
                    setMiniatureLayoutVisible(true);
                    setupBottomBar(false, 0, 0, 0, false, false, true);
                    borderPending = true;
                    resetSubstrateCache();

                    if (textEditorView.getBorderSize() > 0
                            && (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)) {
                        menuAdapter.removeItem(R.id.text_editor_path);
                    }
                }
            }
        } else if (isLocked) {
            if (colorPicker.isCustomColorMode()) {
                colorPicker.applyCustomColor();
                colorPicker.closeCustomColor();

                updateSliderValues();
            } else if (glowPanel.getVisibility() == View.VISIBLE) {
                if (colorPicker.isColorPickerActive()) {
                    hideColorControls();
                    colorPicker.setColorPickerActive(false);
                    setupBottomBar(true, 50, R.id.menu_glow_size, Math.round(textEditorView.getBubbleGlowSize() * 100f), true, false);
                } else {
                    glowPanel.setVisibility(View.GONE);
                    showShadowSubstrateMenu();
                }
            } else if (alignPanel.getVisibility() == View.VISIBLE) {
                if (colorPicker.isColorPickerActive()) {
                    hideColorControls();
                    colorPicker.setColorPickerActive(false);
                    setupBottomBar(false, 0, 0, 0, true, false);
                } else {
                    alignPanel.setVisibility(View.GONE);
                    showSubstrateOptions();
                    isLocked = false;
                    colorTarget = ColorTarget.NONE;
                }
            } else {
                addOnsShown = false;
                isLocked = false;
                colorTarget = ColorTarget.NONE;
                if (colorPicker.isColorPickerActive()) {
                    hideColorControls();
                    colorPicker.setColorPickerActive(false);

                    setupBottomBar(false, 0, 0, 0, true, false);
                }

                if (fillPanel.getVisibility() == View.VISIBLE) {
                    hideTextPanel();
                    textEditorView.refresh();
                }

                showSubstrateOptions();
            }
        } else if (fontsPanel.getVisibility() == View.VISIBLE) {
            // Commits the substrate shape and saves its colors to settings.
            lastGradientBorder = editorMode;
            setTextShadowVisible(true);
            hideFontsPanel();
            showMainCategories();
            setMiniatureLayoutVisible(true);
            saveSubstrateSettings();
        } else if (colorTarget == ColorTarget.GLOW) {
            if (colorPicker.isCustomColorMode()) {
                colorPicker.applyCustomColor();
                colorPicker.closeCustomColor();
                setupBottomBar(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false, false, true);
            } else {
                if (colorPicker.isColorPickerActive()) {
                    colorPicker.setColorPickerActive(false);

                    hideColorControls();
                    glowPanel.setVisibility(View.VISIBLE);
                    setupBottomBar(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false);
                } else {
                    // Committing glow stores the view's size and alpha as the values later cancels
                    // return to.
                    colorTarget = ColorTarget.NONE;
                    glowSize = textEditorView.getGlowSize();
                    glowAlpha = textEditorView.getGlowAlpha();
                    glowPanel.setVisibility(View.GONE);
                    setMiniatureLayoutVisible(true);
                    setupBottomBar(false, 0, 0, 0, false, false, true);
                    onPanelClosed();
                }
            }
        } else if (lampActive) {
            resetLampToggle();
            setupBottomBar(false, 0, 0, 0, false, false, true);
            onPanelClosed();
        } else if (lampPanel.getVisibility() == View.VISIBLE) {
            textEditorView.setLampVisibility(false);
            lampPanel.setVisibility(View.GONE);
            setMiniatureLayoutVisible(true);
            setupBottomBar(false, 0, 0, 0, false, false, true);
            onPanelClosed();
        } else if (isPathTextSelected()) {
            setTextPathMenuVisible(false);
            showColorMenu(colorSelectedId);
            setupBottomBar(false, 0, 0, 0, true, false);
        } else if (listView.getVisibility() == View.VISIBLE && listView.getAdapter() instanceof MiniatureAdapter) {
            if (((MiniatureAdapter) listView.getAdapter()).getContentType() == MiniatureAdapter.CONTENT_TEXT_PATH) {
                lastBorderColorIndex = colorSelectedId;
                setBottomPanelVisible(true);
                hideColorMenu();
                showMainCategories();
            } else {
                hideGradientMenu();
                showSubstrateOptions();
            }
        } else {
            if (activeMenuItem != null) {
                setupBottomBar(false, 0, 0, 0, false, false);
                return;
            }

            onApplyChanges();
        }
    }

    /**
     * Unselects lampButton and clears lampActive.
     */
    private void resetLampToggle() {
        lampButton.setSelected(false);
        lampActive = false;
    }

    /**
     * Records id for onSaveInstanceState and gives the previous category its grey (landscape) or
     * white icon before highlighting id; tablets look the button up in categoriesView. More shows
     * the more indicator, other categories hide it.
     */
    private void setSelectedCategory(int id) {
        selectedCategory = id;

        final boolean isLandscapeScreen = PSApplication.isLandscape();
        if (categoryImage != null) {
            if (categoryImage.getId() == R.id.menu_category_keyboard) {
                categoryImage.setImageResource(isLandscapeScreen ? R.drawable.keyboard_grey : R.drawable.keyboard_white);
            } else if (categoryImage.getId() == R.id.menu_category_phrases) {
                categoryImage.setImageResource(isLandscapeScreen ? R.drawable.i_suites_normal : R.drawable.i_suites_white);
            } else if (categoryImage.getId() == R.id.menu_category_fonts) {
                categoryImage.setImageResource(isLandscapeScreen ? R.drawable.text_style_normal : R.drawable.text_style_white);
            } else if (categoryImage.getId() == R.id.menu_category_more) {
                categoryImage.setImageResource(isLandscapeScreen ? R.drawable.more_operations_grey : R.drawable.more_operations_white);
            }
        }

        if (PSApplication.isTablet()) {
            categoryImage = (ImageView) categoriesView.findViewById(id);
        } else {
            categoryImage = (ImageView) findViewById(id);
        }
        if (categoryImage != null) {
            if (id == R.id.menu_category_keyboard) {
                categoryImage.setImageResource(R.drawable.keyboard_blue);
                hideMoreIndicator();
            } else if (id == R.id.menu_category_phrases) {
                categoryImage.setImageResource(R.drawable.i_suites_pressed);
                hideMoreIndicator();
            } else if (id == R.id.menu_category_fonts) {
                categoryImage.setImageResource(R.drawable.text_style_pressed);
                hideMoreIndicator();
            } else if (id == R.id.menu_category_more) {
                categoryImage.setImageResource(R.drawable.more_operations_blue);
                onPanelClosed();
            }
        }
    }

    /**
     * Reads categoryImage's id, which updateCategoryIcons also sets, so it can be a fill category
     * id; -1 before any category is chosen.
     */
    private int getSelectedCategoryId() {
        return categoryImage != null ? categoryImage.getId() : -1;
    }

    /**
     * Shows or removes the bottom category panel from the layout.
     */
    private void setBottomPanelVisible(boolean visible) {
        bottomPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the bar with a text field bound to the view's text watcher, so typing edits the
     * text. Focusing the field opens the soft keyboard, and focus is requested in a post after the
     * bar is built.
     */
    private void setupKeyboardMenu() {
        bottomBar.removeAllViews();
        bottomBar.prepareForEditText();
        textInput = bottomBar.addEditText(textEditorView.getText(), textEditorView.getTextWatcher());
        if (PSApplication.isTablet()) {
            bottomBar.addCategoryButton(R.id.menu_category_keyboard, R.drawable.keyboard_grey);
            if (!TextCookieStore.getInstance().isEmpty()) {
                bottomBar.addCategoryButton(R.id.menu_category_phrases, R.drawable.i_suites_normal);
            }
            bottomBar.addCategoryButton(R.id.menu_category_fonts, R.drawable.text_style_normal);
            bottomBar.addCategoryButton(R.id.menu_category_more, R.drawable.more_operations_grey);
        }
        bottomBar.build(false);
        textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    showSoftKeyboard();
                }
            }
        });
        textInput.post(new Runnable() {
            @Override
            public void run() {
                textInput.requestFocus();
            }
        });
    }

    /**
     * Bar for phrases and fonts: optional add and favorite buttons, then the scale slider kept in
     * scrollBar; tablets also get the category buttons.
     */
    private void setupCategoryMenu(int operation, int scrollBarId, int value, boolean addFavoriteIcon, boolean isFavoriteFont, boolean showAddButton) {
        bottomBar.removeAllViews();
        if (showAddButton) {
            bottomBar.addAddButton();
        }
        if (addFavoriteIcon) {
            bottomBar.addFavoriteButton(isFavoriteFont);
        }
        scrollBar = bottomBar.addScrollBar(operation, scrollBarId, value);
        if (PSApplication.isTablet()) {
            bottomBar.addCategoryButton(R.id.menu_category_keyboard, R.drawable.keyboard_grey);

            if (!TextCookieStore.getInstance().isEmpty()) {
                bottomBar.addCategoryButton(R.id.menu_category_phrases, R.drawable.i_suites_normal);
            }
            bottomBar.addCategoryButton(R.id.menu_category_fonts, R.drawable.text_style_normal);
            bottomBar.addCategoryButton(R.id.menu_category_more, R.drawable.more_operations_grey);
            setSelectedCategory(selectedCategory);
        }
        bottomBar.build(false);
    }

    /**
     * Returns false when there are no saved phrases. In portrait it then also removes child 1 of
     * the bottom panel and sets the weight to 4, but only while more than 3 children remain, so
     * repeated calls remove it once; exceptions there are ignored.
     */
    private boolean shouldShowCategories() {
        boolean result = true;
        if (TextCookieStore.getInstance().isEmpty()) {
            if (!PSApplication.isLandscape()) {
                try {
                    if (bottomPanel.getChildCount() > 3) {
                        bottomPanel.removeViewAt(1);
                        bottomPanel.setWeightSum(4f);
                    }
                } catch (Exception ignored) {
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * Collapses or restores miniatureLayout along the orientation's axis and shows or hides the
     * list with it; the bottom panel is shown in both cases.
     */
    private void setMiniatureLayoutVisible(boolean isVisible) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) miniatureLayout.getLayoutParams();
        if (PSApplication.isLandscape()) {
            params.width = isVisible ? getResources().getDimensionPixelSize(R.dimen.miniature_layout_size_landscape) : 0;
        } else {
            params.height = isVisible ? getResources().getDimensionPixelSize(R.dimen.miniature_layout_size) : 0;
        }
        miniatureLayout.setLayoutParams(params);
        miniatureLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        listView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        setBottomPanelVisible(true);
    }

    /**
     * Does nothing when keyboard is already the category. Otherwise collapses miniatures, builds
     * the text field bar, hides the grid and overlay, and hides the banner in a post.
     */
    public void showKeyboard() {
        if (getSelectedCategoryId() != R.id.menu_category_keyboard) {
            hideMoreIndicator();
            isMiniatureShown = true;
            setMiniatureLayoutVisible(false);
            addOnPanel.setVisibility(View.GONE);
            setupKeyboardMenu();
            setSelectedCategory(R.id.menu_category_keyboard);
            hideGrid();
            panelMode = BottomMenuMode.KEYBOARD;
            if (overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setVisibility(View.GONE);
            }
            isPackContentShown = false;
            textEditorView.post(new Runnable() {
                @Override
                public void run() {
                    setBannerVisible(false);
                }
            });
        }
    }

    /**
     * Shows saved phrases in the font grid with the scale bar; lastLineSpacing keeps the starting
     * scale for cancel. downloadingFlag is set before the store is read, so getCookies receives
     * false.
     */
    private void showPhrases() {
        if (getSelectedCategoryId() != R.id.menu_category_phrases) {
            scheduleHistorySave();
            hideMoreIndicator();
            setMiniatureLayoutVisible(false);
            textScale = textEditorView.getScaleProgress();
            lastLineSpacing = textScale;
            setupCategoryMenu(50, R.id.menu_text_scale, textScale, false, false, false);
            if (backgroundDrawable != null) fontGrid.setSelector(backgroundDrawable);
            downloadMoreButton.setVisibility(View.GONE);
            // Set before the adapter is built, so phrase taps in onItemClick restore whole
            // cookies.
            downloadingFlag = true;
            Vector<TextCookie> textCookies = TextCookieStore.getInstance().getCookies(!downloadingFlag);
            TextCookieAdapter adapter = new TextCookieAdapter(this, textCookies, downloadingFlag, gridSpacing, PSApplication.isLandscape() ? screenSize[0] / 2 : screenSize[0]);
            setGridAdapter(adapter);
            showFontListPanel();
            setSelectedCategory(R.id.menu_category_phrases);
            panelMode = BottomMenuMode.PHRASES;
            setBannerVisible(true);
        }
    }

    /**
     * Lists fonts for packId: -17 the favorites, any other value of 0 or less the full list with
     * pack rows, positive ids that pack's fonts. For 0 the pack count becomes addOnCategoryId, and
     * the favorite icon follows the selected font.
     */
    private void showFontPack(final int packId) {
        Vector<CustomFont> fonts;
        boolean displayPack = false;
        if (packId <= 0) {
            // -17 stands for the favorite fonts
            if (packId == -17) {
                fonts = CustomFontManager.getInstance().getFavoriteFonts();
            } else {
                fonts = CustomFontManager.getInstance().getFonts();
                displayPack = true;
            }
        } else {
            fonts = CustomFontManager.getInstance().getPackFonts(packId);
        }
        final FontListAdapter adapter = new FontListAdapter(this, textEditorView.getComponent().getPreviewText(), fonts, textEditorView.getFontId(), displayPack);
        if (packId == 0) {
            addOnCategoryId = adapter.getPackCount();
        }
        fontGrid.setAdapter(adapter);
        fontGrid.setSelector(android.R.color.transparent);
        fontGrid.setSelected(true);
        fontGrid.setSelection(adapter.getSelectedPosition());
        boolean isCurrentFontFavorite = CustomFontManager.getInstance().contains(adapter.getSelectedFontId())
                && CustomFontManager.getInstance().getFont(adapter.getSelectedFontId()).isFavorite();
        updateFavoriteButton(isCurrentFontFavorite);
    }

    /**
     * Opens the font grid on the current font; the scale before opening is kept for cancel. When
     * the font belongs to a pack with id above 0 that pack's list is shown.
     */
    private void showFonts() {
        if (getSelectedCategoryId() != R.id.menu_category_fonts) {
            hideMoreIndicator();
            setMiniatureLayoutVisible(false);
            scheduleHistorySave();
            textScale = textEditorView.getScaleProgress();
            lastLineSpacing = textScale;
            FontListAdapter adapter = new FontListAdapter(
                    this,
                    textEditorView.getComponent().getPreviewText(),
                    CustomFontManager.getInstance().getFonts(),
                    textEditorView.getFontId(),
                    true);
            adapter.showPacks();

            setGridAdapter(adapter);
            showFontListPanel();

            fontGrid.setSelector(android.R.color.transparent);
            fontGrid.setSelected(true);
            fontGrid.setSelection(adapter.getSelectedPosition());
            final CustomFont selectedFont = CustomFontManager.getInstance().getFont(adapter.getSelectedFontId());
            final CustomFont customFont;
            if (selectedFont == null) {
                // Font id 10 is applied and selected when the current font is unknown.
                customFont = CustomFontManager.getInstance().getFont(10);
                adapter.setSelectedFontId(customFont.getId());
                textEditorView.setFont(customFont.getTypeface());
                textEditorView.setFontId(customFont.getId());
            } else {
                customFont = selectedFont;
            }
            boolean isCurrentFontFavorite = customFont.isFavorite();
            setupCategoryMenu(50, R.id.menu_text_scale, textScale, true, isCurrentFontFavorite, true);
            if (customFont.getPackId() > 0) {
                showFontPack(customFont.getPackId());
            }

            setSelectedCategory(R.id.menu_category_fonts);
            panelMode = BottomMenuMode.FONTS;
            downloadMoreButton.setVisibility(View.VISIBLE);
            // offer the matching font pack once for Arabic or Cyrillic text
            Package p = null;
            if (textEditorView.getComponent().isArabic()) {
                // The flag is cleared before the dialog shows; the dialog appears only while the
                // pack is not installed.
                if (PSApplication.getInstance().getSettings().getBoolean("SHOW_ARABIC_FONT_DOWNLOAD_DLG")) {
                    PSApplication.getInstance().getSettings().setString("SHOW_ARABIC_FONT_DOWNLOAD_DLG", "0");
                    p = PackagesStore.getInstance().getPack(43);
                }

            } else if (textEditorView.getComponent().isCyrillic()) {
                if (PSApplication.getInstance().getSettings().getBoolean("SHOW_CYRILLIC_FONT_DOWNLOAD_DLG")) {
                    PSApplication.getInstance().getSettings().setString("SHOW_CYRILLIC_FONT_DOWNLOAD_DLG", "0");
                    p = PackagesStore.getInstance().getPack(89);
                }
            }
            if (p != null && !p.isInstalled()) {
                PackInfo pi = new PackInfo(p);
                packDownloadHelper.showDownloadDialog(pi);
            }
            setBannerVisible(true);
        }
    }

    /**
     * Opens a file picker at the first asset list path, filtered to .ttf and .otf; the activity is
     * the callback, so onFontFileSelected gets the file.
     */
    private void showAddFontDialog() {
        new FilePickerDialog(this, this, ((AssetList.Item) AssetList.getItems().get(0)).path, new String[]{".ttf", ".otf"}, getString(R.string.add_font));
    }

    /**
     * Adds the file as a font, applies it and appends it to customFonts so index lookups find it,
     * then rebuilds the font grid. A missing file is ignored.
     */
    @Override
    public void onFontFileSelected(final File file) {
        if (file.exists()) {
            final CustomFont newFont = CustomFontManager.getInstance().addFont(file.getPath());
            textEditorView.setFont(newFont.getTypeface());
            textEditorView.setFontId(newFont.getId());
            customFonts.add(newFont);
            final FontListAdapter adapter = new FontListAdapter(
                    this,
                    textEditorView.getComponent().getPreviewText(),
                    CustomFontManager.getInstance().getFonts(),
                    textEditorView.getFontId(),
                    true);
            adapter.showPacks();
            setGridAdapter(adapter);
            showFontListPanel();
            fontGrid.setSelector(android.R.color.transparent);
            fontGrid.setSelected(true);
            fontGrid.setSelection(adapter.getSelectedPosition());
            final CustomFont selectedFont = CustomFontManager.getInstance().getFont(adapter.getSelectedFontId());
            boolean isCurrentFontFavorite = selectedFont.isFavorite();
            setupCategoryMenu(50, R.id.menu_text_scale, textScale, true, isCurrentFontFavorite, true);
        }
    }

    /**
     * Opens the more-operations panel unless it is already the category: the font grid closes,
     * miniatures return, and the vertical text help shows if still pending.
     */
    private void restoreTextOperation() {
        if (getSelectedCategoryId() != R.id.menu_category_more) {
            onPanelClosed();
            if (isMiniatureShown) {
                isMiniatureShown = false;
                textEditorView.resetEditMode();
                textEditorView.refresh();
            }
            hideFontListPanel();
            setMiniatureLayoutVisible(true);
            bottomFrame.setVisibility(View.INVISIBLE);
            miniatureLayout.setVisibility(View.VISIBLE);
            setupBottomBar(false, 0, 0, 0, false, false, true);
            setSelectedCategory(R.id.menu_category_more);
            panelMode = BottomMenuMode.MORE;
            setBannerVisible(true);
            showVerticalTextHelpIfNeeded();
            scheduleHistorySave();
        }
    }

    /**
     * The font and phrase grid takes a third of the screen height.
     */
    private void showFontListPanel() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
        params.height = screenSize[1] / 3;
        bottomFrame.setLayoutParams(params);
        bottomFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Collapses the grid to height 0 and clears phrases mode, so taps no longer restore whole
     * cookies.
     */
    private void hideFontListPanel() {
        fontGrid.setOnScrollListener(null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
        params.height = 0;
        bottomFrame.setLayoutParams(params);
        bottomFrame.setVisibility(View.INVISIBLE);
        if (backgroundDrawable != null) fontGrid.setSelector(backgroundDrawable);
        downloadingFlag = false;
        downloadMoreButton.setVisibility(View.GONE);
    }

    /**
     * Grid columns: 4 on large tablets, 3 on tablets, 2 otherwise.
     */
    private void setGridAdapter(ListAdapter adapter) {
        fontGrid.setAdapter(adapter);
        fontGrid.setHorizontalSpacing(gridSpacing);
        fontGrid.setVerticalSpacing(gridSpacing);
        fontGrid.setOnScrollListener(null);
        if (PSApplication.isLargeTablet()) {
            fontGrid.setNumColumns(4);
        } else {
            fontGrid.setNumColumns(PSApplication.isTablet() ? 3 : 2);
        }

        fontGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the font and phrase grid.
     */
    private void hideGrid() {
        fontGrid.setVisibility(View.GONE);
    }

    /**
     * Linear search of customFonts. On a match it stores both the list index (TEXT_EDITOR_FONT)
     * and the id (TEXT_EDITOR_FONT_ID), applies the font and returns true; it returns false when
     * no font has that id.
     */
    private boolean selectFontById(final int fontId) {
        boolean result = false;
        int index = 0;
        for (CustomFont f : customFonts) {
            if (f.getId() == fontId) {
                result = true;
                PSApplication.getInstance().getSettings().setString("TEXT_EDITOR_FONT", String.valueOf(index));
                textEditorView.setFont(f.getTypeface());
                textEditorView.setFontId(f.getId());
                PSApplication.getInstance().getSettings().setString("TEXT_EDITOR_FONT_ID", String.valueOf(f.getId()));
                scheduleHistorySave();
                break;
            } else {
                index++;
            }
        }
        return result;
    }

    /**
     * Switches to resize mode and hides the font grid; 50 ms later it shows the cursor, forces the
     * keyboard with the caret at the end and recomputes the text bounds against the panels.
     */
    private void showSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideFontListPanel();
        textInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                textEditorView.showCursor();
                if (!PSApplication.isTablet()) changeButtonView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    textInput.requestFocus();
                    imm.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
                    textInput.setSelection(textInput.length());
                    scrollToActivePanel();
                }
            }
        }, 50);
    }

    /**
     * Reverse of showSoftKeyboard: stops resizing, hides the keyboard and cursor and opens the
     * panel in panelMode. Nothing happens until textInput has been created.
     */
    public void restoreCategoryAfterKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && textInput != null) {
            textInput.clearFocus();
            textEditorView.hideCursor();
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);

            textEditorView.hideCursor();

            if (panelMode == BottomMenuMode.PHRASES) {
                showPhrases();
            } else if (panelMode == BottomMenuMode.FONTS) {
                showFonts();
            } else if (panelMode == BottomMenuMode.MORE) {
                restoreTextOperation();
            }
            changeButtonView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets panelMode to MORE before hiding the keyboard, so the more panel opens.
     */
    public void showMoreAfterKeyboard() {
        panelMode = BottomMenuMode.MORE;
        restoreCategoryAfterKeyboard();
    }

    /**
     * Always reports a non-empty editor.
     */
    @Override
    public boolean isEditorEmpty() {
        return false;
    }

    @Override
    public void onViewSelected(int viewId) {

    }
    @Override
    public void onPanelToggled(boolean hasChildren) {

    }

    @Override
    public void onPaletteHidden() {

    }
    @Override
    public void onHelpClosed() {

    }

    /**
     * Mirrors the view's text into the input field; the watcher is removed around setText so the
     * update does not flow back into the view.
     */
    @Override
    public void onTextChanged(String selectedText) {
        if(textInput != null) {
            textInput.removeTextChangedListener(textEditorView.getTextWatcher());
            textInput.setText(selectedText);
            textInput.setSelection(textInput.length());
            textInput.addTextChangedListener(textEditorView.getTextWatcher());
        }
    }

    /**
     * Current bar value, 0 when there is no bar.
     */
    @Override
    public int getSelectedIndex() {
        return bottomBar != null ? bottomBar.getValue() : 0;
    }

    /**
     * Yes applies and finishes through onApplyChanges; No finishes without saving and cancels the
     * result for an outside caller.
     */
    private void showSaveChangesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.alert_save_changes)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onApplyChanges();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (fromAnotherAppFlag) {
                    PSApplication.getInstance().setCookieHolder((EditableImage) null);
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the built-in styles, with the simple or user tab only when saved phrases exist. In
     * landscape the grid is miniatureSize times miniatureCount wide; in portrait its height is
     * computed below.
     */
    private void showCookieGrid() {
        if (!TextCookieStore.getInstance().isEmpty()) {
            borderPanel.setVisibility(View.VISIBLE);
            borderPanel.findViewById(R.id.text_style_simple).setSelected(true);
            borderPanel.findViewById(R.id.text_style_user).setSelected(false);
        }

        Vector<Cookie> items;
        int width;
        if (PSApplication.isLandscape()) {
            width = miniatureSize * miniatureCount;
            final View menuView = miniatureLayout;
            RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
            int optimalStyleSize = getResources().getDimensionPixelSize(R.dimen.configuration_component_size);
            menuParams.width = width + optimalStyleSize;
        } else {
            width = screenSize[0];
        }
        items = CookieStore.getInstance().getCookies();
        CookieGridAdapter cookieGridAdapter = new CookieGridAdapter(this, items, gridSpacing, width, textEditorView.getStyle());
        gridView.setAdapter(cookieGridAdapter);
        gridView.setNumColumns(cookieGridAdapter.getColumnCount());
        gridView.setVisibility(View.VISIBLE);
        gridView.setVerticalSpacing(gridSpacing);

        cookieGridAdapter.setSelectedPosition(lastTemplateId);
        gridView.setSelection(lastTemplateId);
        if (!PSApplication.isLandscape()) {
            // the grid is no taller than its rows need
            int minSize = miniatureSize * miniatureCount;
            // ceil(10 / 3) gives 4 rows for 10 items in 3 columns; with item height 100 and a cap
            // of 500 the grid is 400 tall.
            int size = (int) Math.ceil((float) items.size() / cookieGridAdapter.getColumnCount());
            if (cookieGridAdapter.getItemHeight() * size < minSize) {
                size *= cookieGridAdapter.getItemHeight();
            } else {
                size = minSize;
            }
            gridView.getLayoutParams().height = size;
        }
        setupBottomBar(false, 0, 0, 0, false, true);
    }

    /**
     * Switches to built-in styles unless that tab is already selected.
     */
    private void showSimpleStyle() {
        if (!borderPanel.findViewById(R.id.text_style_simple).isSelected()) {
            borderPanel.findViewById(R.id.text_style_simple).setSelected(true);
            borderPanel.findViewById(R.id.text_style_user).setSelected(false);
            Vector<Cookie> items;
            int width;
            if (PSApplication.isLandscape()) {
                width = miniatureSize * miniatureCount;
            } else {
                width = screenSize[0];
            }
            items = CookieStore.getInstance().getCookies();
            CookieGridAdapter cookieGridAdapter = new CookieGridAdapter(this, items, gridSpacing, width, textEditorView.getStyle());
            gridView.setAdapter(cookieGridAdapter);
            cookieGridAdapter.setSelectedPosition(lastTemplateId);
            gridView.setSelection(lastTemplateId);
        }
    }

    /**
     * Switches to saved user styles, selecting cacheKey, unless that tab is already selected.
     */
    private void showUserStyle() {
        if (!borderPanel.findViewById(R.id.text_style_user).isSelected()) {
            borderPanel.findViewById(R.id.text_style_simple).setSelected(false);
            borderPanel.findViewById(R.id.text_style_user).setSelected(true);

            int width;
            if (PSApplication.isLandscape()) {
                width = miniatureSize * miniatureCount;
            } else {
                width = screenSize[0];
            }
            Vector<TextCookie> textCookies = TextCookieStore.getInstance().getCookies(true);
            TextCookieAdapter textCookieAdapter = new TextCookieAdapter(this, textCookies, false, gridSpacing, width);
            gridView.setAdapter(textCookieAdapter);
            textCookieAdapter.setSelectedPosition(cacheKey);
            gridView.setSelection(cacheKey);
        }
    }

    /**
     * Closes the styles grid, shows the list and clears phrases mode.
     */
    private void hideStyleSelectors() {
        borderPanel.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        downloadingFlag = false;
    }

    /**
     * Opens the add-ons view when it exists.
     */
    private void openFontStore() {
        if (addOnsView != null) {
            addOnsView.open();
        }
    }

    /**
     * Lists a texture pack, selecting the current fill gradient or texture while the add-on panel
     * is visible and the substrate bitmap otherwise.
     */
    @Override
    public void onMiniaturePackSelected(final int packId) {
        isPackContentShown = true;
        final Vector<MiniatureItem> items = TextureManager.getInstance().getPackMiniatures(packId);
        if (pictureAdapter == null) {
            pictureAdapter = new MiniatureAdapter(this, items, MiniatureAdapter.CONTENT_PACK, miniatureSize, true);
        } else {
            pictureAdapter.setItems(items);
        }
        int currentTexture;
        if (addOnPanel.getVisibility() == View.VISIBLE) {
            if (categoryImage.getId() == R.id.menu_category_gradient) {
                currentTexture = fillGradientId;
            } else {
                currentTexture = fillTextureId;
            }
        } else {
            currentTexture = backgroundBitmapId;
        }
        loadTextureGrid(pictureAdapter, currentTexture);
    }

    /**
     * Returns from a pack's contents to the texture list with the same selection rule.
     */
    private void refreshMiniatureSelection() {
        isPackContentShown = false;
        if (addOnsView != null) {
            int spec = addOnsView.getContentType();
            if (spec == MiniatureAdapter.CONTENT_PACK) {
                int currentTexture;
                if (addOnPanel.getVisibility() == View.VISIBLE) {
                    if (categoryImage.getId() == R.id.menu_category_gradient) {
                        currentTexture = fillGradientId;
                    } else {
                        currentTexture = fillTextureId;
                    }
                } else {
                    currentTexture = backgroundBitmapId;
                }
                loadTextures(currentTexture);
            }
        }
    }

    /**
     * Reloads fonts and points TEXT_EDITOR_FONT at the saved id's position in customFonts. An
     * unknown id is reset to 10 and false is returned, telling callers to apply the font by index
     * themselves.
     */
    private boolean restoreFontPreference() {
        boolean result = true;
        loadFonts();
        int savedFontId = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FONT_ID");
        CustomFont savedFont = CustomFontManager.getInstance().getFont(savedFontId);
        if (savedFont == null) {
            result = false;
            PSApplication.getInstance().getSettings().setLong("TEXT_EDITOR_FONT_ID", 10L);
            savedFont = CustomFontManager.getInstance().getFont(10); 
        }
        int savedFontIndex = customFonts.indexOf(savedFont);
        PSApplication.getInstance().getSettings().setInt("TEXT_EDITOR_FONT", savedFontIndex);
        return result;
    }

    /**
     * Picks one of two banner slots by comparing two settings values; no effect when ads are not
     * allowed or the app is purchased.
     */
    public void setBannerVisible(boolean visible) {
        if (!ActivityHelper.isAdsAllowed() || PSApplication.isPurchased()) return;
        final RelativeLayout adLayout;
        PreferenceStore settings = PSApplication.getInstance().getSettings();
        if (settings.getInt("ADMOB_BANNER_LOCATION_RANDOM") <= settings.getInt("ADMOB_BANNER_LOCATION_RANDOM_REMOTE")) {
            adLayout = (RelativeLayout) findViewById(R.id.banner_layout_2);
        } else {
            adLayout = (RelativeLayout) findViewById(R.id.banner_layout);
        }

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
     * Requests storage write permission with code 117; the answer comes to
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void onRequestResult(int requestCode) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Sends the user to this app's details settings with code 117, which onActivityResult
     * rechecks; the dialog cannot be cancelled.
     */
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

    /**
     * A denial reopens the settings dialog; a grant loads another app's text when the intent asks
     * for it. An empty result array does nothing.
     */
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 117:

                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        showPermissionSettingsDialog();
                    } else {
                        if ("com.ixlevia.telmelix.action.EDIT_TEXT".equals(getIntent().getAction())) {
                            loadIntentText();
                        }
                    }
                }

                break;
        }
    }

    /**
     * Starts a new text over a photo copy and opens the fonts panel on packId. Text and scale
     * follow 100 ms later: the first saved phrase, or a prompt when none exist.
     */
    private void startNewText(int packId) {
        final Bitmap originBitmap = PSApplication.getPhoto().getBitmap();
        if (originBitmap != null) {
            downloadReceiverHelper.attach(textEditorView.getEditComponent());
            textEditorView.setBitmap(BitmapUtils.createCopy(originBitmap));

            textEditorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textEditorView.addNewText();
                    if (TextCookieStore.getInstance().isEmpty()) {
                        textEditorView.setText(getString(R.string.text_type_message_here));
                    } else {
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

    /**
     * Entry for another app's request: marks the edit as external, hides the blur option and
     * stores PS_EXTRA_FILE_PATH. After layout it builds the text from the first cookie in the
     * PS_EXTRA_COOKIE JSON array; parse failures are printed and the new empty text stays.
     */
    private void loadIntentText() {
        restoreCategoryAfterKeyboard();
        fromAnotherAppFlag = true;

        findViewById(R.id.substrate_fill_blur).setVisibility(View.GONE);

        final Bundle bundle = getIntent().getExtras();
        String path = bundle.getString("PS_EXTRA_FILE_PATH");
        PSApplication.getInstance().getSettings().putString("SELECTED_PATH", path);
        PSApplication.getInstance().setCookieHolder((EditableImage) null);
        PSApplication.setExternalEdit(true);

        showKeyboard();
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
                try {
                    JSONArray jsonArray = new JSONArray(jsonObj);
                    isCookieEmpty = jsonArray.length() == 0;

                    if (!isCookieEmpty) {
                        TextCookie[] textCookies = TextCookieStore.getInstance().getGson().fromJson(jsonObj, TextCookie[].class);
                        if (textCookies != null && textCookies.length > 0) {
                            TextCookie cookie = textCookies[0];
                            // The incoming font id is resolved to a local font and its index
                            // before the cookie is restored.
                            int fontId = cookie.getFontId();
                            CustomFont customFont = CustomFontStore.getInstance().getFont(fontId);
                            int fontIndex = customFonts.indexOf(customFont);
                            cookie.setFontIndex(fontIndex);
                            cookie.setFontId(fontId);
                            cookie.setFontType(customFont.getTypeface());
                            restoreCookie(cookie);
                        }
                    }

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

    /**
     * With EDIT_PRESET_OPERATION the last operation in the cookie holder is applied and the holder
     * cleared, leaving an empty edit component; otherwise the operation at OPERATION_POSITION is
     * loaded, with the keyboard as fallback.
     */
    private void loadOperationPreset() {
        textEditorView.post(new Runnable() {

            @Override
            public void run() {
                final Bitmap originBitmap = PSApplication.getPhoto().getBitmap();
                if (originBitmap != null) {
                    downloadReceiverHelper.attach(textEditorView.getEditComponent());
                    if (getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
                        textEditorView.setBitmap(BitmapUtils.createCopy(originBitmap), new Runnable() {

                            @Override
                            public void run() {
                                if (PSApplication.getInstance().getCookieHolder() != null) {
                                    List<Operation> operations = PSApplication.getInstance().getCookieHolder().getOperations();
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

                        final int position = getIntent().getIntExtra("OPERATION_POSITION", -1);
                        if (!loadOperationAt(position))
                            showKeyboard();
                    }
                }
            }
        });
    }

    /**
     * Shows the vertical text help after 100 ms while its settings flag is set.
     */
    private void showVerticalTextHelpIfNeeded() {
        keyboardFlag = PSApplication.getInstance().getSettings().getBoolean("SHOW_VERTICAL_TEXT_HELP");
        if (keyboardFlag) {
            inflateHelpStub();
            handler.postDelayed(new Runnable() {
                public void run() {
                    helpStub.setOnClickListener(TextEditorActivity.this);
                    showLineSpacingHelp();
                }
            }, 100);
        }
    }

    /**
     * Shows the multi-color help after 100 ms while its settings flag is set.
     */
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

    /**
     * Inflates the help stub on first use only.
     */
    private void inflateHelpStub() {
        if (helpStub == null) {
            ViewStub helpStub = (ViewStub) findViewById(R.id.stub_help);
            this.helpStub = helpStub.inflate();
            this.helpStub.setOnClickListener(this);
        }
    }

    /**
     * Places the balloon just above the scroll bar.
     */
    private void showMultiColorHelp() {
        helpView = (HelpView) helpStub.findViewById(R.id.help_view);
        helpView.setVisibility(View.VISIBLE);
        helpStub.setVisibility(View.VISIBLE);

        final int tHeight = helpView.getHeight();
        final int[] location = new int[2];
        scrollBar.getLocationOnScreen(location);
        helpView.hideMarker();
        helpView.setMarginLeftTop(0, location[1] - tHeight, 1);

        helpView.setTexts(new int[]{R.string.multi_color_text_help});
        helpView.showNext();

        helpStub.bringToFront();
        helpStub.invalidate();
    }

    private void showLineSpacingHelp() {
        helpView = (HelpView) helpStub.findViewById(R.id.help_view);
        helpView.setVisibility(View.INVISIBLE);

        final int tWidth = helpView.getWidth();
        final int tHeight = helpView.getHeight();
        // Shift binds looser than minus, so this centers: (1080 - 400) >> 1 gives 340.
        int left = screenSize[0] - tWidth >> 1;

        final int[] location = new int[2];
        final int position = menuAdapter.getPositionById(R.id.text_editor_line_spacing);

        if (PSApplication.isLandscape()) {
            listView.setSelection(position);
        } else {
            ((HorizontalListView) listView).scrollToPositionDelayed(position, 0);
        }

        if (!PSApplication.isPurchased() && PSApplication.isTablet()) {
            final RelativeLayout.LayoutParams params = helpView.computeLayoutParams(-1, R.string.adjust_line_spacing, 1, new Point(0, 0));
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
                            // When the item sits above the screen top, half the overshoot is kept
                            // and the marker moves by the rest: top -40 becomes -20 and an anchor
                            // of 60 becomes 40.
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
            // The balloon is moved left of the anchor button when the centered position would pass
            // it.
            if (left > anchorView.getLeft()) {
                left = anchorView.getLeft() - anchorView.getWidth();
            }

            final int fLeft = left;
            helpView.setMarginLeftTop(left, location[1] - tHeight - helpView.getMarkerSize(), 1);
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

    /**
     * True while either help is pending.
     */
    private boolean isHelpVisible() {
        return keyboardFlag || phrasesFlag;
    }

    /**
     * Advances the help balloon to its next text.
     */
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

    /**
     * Clears the flag and settings key of the help that was shown; the vertical help also scrolls
     * the list back to its start.
     */
    @Override
    public void onHelpDismissed() {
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

    /**
     * In more with no saved phrases the style settings are hidden; phrases without saved phrases
     * switch to fonts.
     */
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

    /**
     * Rebuilds the bar with a single slider for id at progress.
     */
    private void refreshStyleView(int id, int progress) {
        scrollBar.removeAllViews();
        scrollBar.clearItems();
        scrollBar.addScrollBar(0, id, progress);
        scrollBar.build();
    }

    /**
     * Progress 0 gives half of MAX_BORDER_SIZE, by integer division.
     */
    private int progressToThickness(int thicknessProgress) {
        return  ((ScrollBarLabels.MAX_BORDER_SIZE * (thicknessProgress + 50)) / 100);
    }

    /**
     * Inverse of progressToThickness; thickness is cast to int before scaling, so fractions are
     * dropped.
     */
    private int thicknessToProgress(float thickness) {
        return ((int) thickness * 100 / ScrollBarLabels.MAX_BORDER_SIZE) - 50;
    }

    /**
     * Applies a template from TextEditorMagicTemplateStore. When its pack is neither installed nor
     * downloading, only the download starts. Otherwise font, fill, border, glow, shadow and
     * substrate are set from the template, colors are written to settings, and the fill values
     * become the committed backups.
     */
    private void applyMagicTemplate() {
        // получаем шаблон
        TextEditorMagicTemplateStore textEditorMagicTemplateStore = TextEditorMagicTemplateStore.getInstance();
        TextEditorMagicTemplate textEditorMagicTemplate = textEditorMagicTemplateStore.getTemplate(this);

        if (textEditorMagicTemplate != null) {
            addOnCategoryId = textEditorMagicTemplate.getFontId();
            magicPackId = textEditorMagicTemplate.getPackId();

            PackagesStore store = PackagesStore.getInstance();
            // A pack id of 0 means the font is a regular font found by id.
            if (magicPackId > 0 && !store.getPack(magicPackId).isInstalled() && !store.getPack(magicPackId).isDownloading()) {
                // пакет шаблона не установлен — загружаем его
                textEditorMagicTemplateStore.downloadPack(this, magicPackId);
            } else {
                if (magicPackId > 0 && store.getPack(magicPackId).isInstalled()) {
                    loadFontFromPack(addOnCategoryId, magicPackId);
                } else if (addOnCategoryId > 0 && magicPackId == 0) {
                    selectFontById(addOnCategoryId);
                }

                fillGradientBackup = fillGradientId = textEditorMagicTemplate.getGradientId();

                // The fill color is also written to substrateFillColor, which the template's
                // background color replaces below.
                fillColor = substrateFillColor = textEditorMagicTemplate.getFillColor();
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
                editorMode = lastGradientBorder = DrawFigureBgHelper.getShapeIndex(shapeType);

                drawType = backgroundDrawType = textEditorMagicTemplate.getDrawType();

                // прозрачность подложки
                substrateAlpha = textEditorMagicTemplate.getBackgroundOpacity();
                substrateAlphaValue = alphaToPercent(substrateAlpha);

                // цвет подложки
                substrateFillColor = textEditorMagicTemplate.getBackgroundColor();

                // применение настроек

                if (fillAlpha != 0 && fillColor != 0) {
                    // Only non-zero color and alpha pairs are stored; a zero substrate color falls
                    // back to the stored one.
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

                // Gradient wins over texture, and texture over plain color.
                if (fillGradientId != -1) {
                    textEditorView.setGradientId(fillGradientId);
                } else if (fillTextureId != -1) {
                    textEditorView.setTexture(fillTextureId);
                } else {
                    textEditorView.setTextColor(applyAlphaToColor(fillAlpha, fillColor));
                    textEditorView.setTexture(-1);
                    textEditorView.setGradientId(-1);
                }

                // A border size of 0 removes the border; below 100 percent opacity the alpha is
                // merged into the color as well.
                if (borderSizeProgress > 0) {
                    textEditorView.setBorderSize(borderSize);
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

                textEditorView.resetShadow();

                // тень
                if (shadowRadius > 0) {
                    // A radius above 0 enables the shadow, anything else disables it.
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

                textEditorView.updateBackgroundLayout();
                textEditorView.updateLayoutParams();
                textEditorView.invalidate();
            }
        }
    }

    /**
     * Applies the font with fontId from the pack's fonts; nothing changes when it is not there.
     */
    private void loadFontFromPack(int fontId, int packId) {
        CustomFontStore packManager = CustomFontStore.getInstance();
        Vector<CustomFont> customFonts = packManager.getPackFonts(packId);
        for (CustomFont customFont : customFonts) {
            if (customFont.getId() == fontId) {
                textEditorView.setFontId(fontId);
                textEditorView.setFont(customFont.getTypeface());
            }
        }
    }

    /**
     * Shows the more indicator only while more is the selected category.
     */
    public void onPanelClosed() {
        if (selectedCategory == R.id.menu_category_more) {
            moreIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideMoreIndicator() {
        moreIndicator.setVisibility(View.GONE);
    }

    /**
     * Toggles the favorite state of a known font, updates the button and refreshes the font list.
     */
    private void toggleFontFavorite(int fontId) {
        CustomFontsManager manager = CustomFontsManager.getInstance();
        if (manager.contains(fontId)) {
            boolean isFavorite = manager.getFont(fontId).isFavorite();
            if (!isFavorite) {
                manager.getFont(fontId).addToFavorites();
                updateFavoriteButton(true);
                Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.item_added_favorites, Toast.LENGTH_SHORT).show();
            } else {
                manager.getFont(fontId).removeFromFavorites();
                updateFavoriteButton(false);
                Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.item_removed_favorites, Toast.LENGTH_SHORT).show();
            }
            if (fontGrid.getAdapter() instanceof FontListAdapter) {
                ((FontListAdapter) fontGrid.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Changes the favorite icon only while fonts is the panel mode.
     */
    private void updateFavoriteButton(boolean isFavorite) {
        if (panelMode == BottomMenuMode.FONTS) {
            if (isFavorite) {
                ((ImageView)findViewById(R.id.bottom_bar_favorite_button)).setImageResource(R.drawable.i_top_favorite_plus_pressed);
            } else {
                ((ImageView)findViewById(R.id.bottom_bar_favorite_button)).setImageResource(R.drawable.i_top_favorite_plus_normal);
            }
        }
    }

    /**
     * Moves the same adapter between grid and list and keeps the selected position across the
     * swap.
     */
    private void toggleGridView() {
        if (gridView.getVisibility() == View.VISIBLE) {
            hideColorControls();
            if (PSApplication.isTablet()) {
                changeButtonIcon.setImageResource(R.drawable.change_to_list_selector);
            }
            else {
                changeButtonIcon.setImageResource(R.drawable.change_button_up_selector);
            }
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(gridView.getAdapter());
            
            // получаем позицию на которой остановился пользователь при прокрутке grid'а установим именно ее
            int position = 0;
            if (gridView.getAdapter() instanceof MiniatureAdapter) {
                position = ((MiniatureAdapter) gridView.getAdapter()).getSelectedPosition();
            }
            else if (gridView.getAdapter() instanceof PackTextureAdapter) {
                position = ((PackTextureAdapter) gridView.getAdapter()).getSelectedPosition();
                
            }
            listView.setSelected(true);
            listView.setSelection(position);
            
            if (PSApplication.isTablet()) {
                ((ListView)listView).smoothScrollToPosition(position);
            }
            else {
                ((HorizontalListView)listView).scrollToPosition(position);
            }
        }
        else {
            int position = 0;
            // получаем позицию на которой остановился пользователь при прокрутке списка установим именно ее
            if (listView.getAdapter() instanceof MiniatureAdapter) {
                position = ((MiniatureAdapter) listView.getAdapter()).getSelectedPosition();
            }
            else if (listView.getAdapter() instanceof PackTextureAdapter) {
                position = ((PackTextureAdapter) listView.getAdapter()).getSelectedPosition();
                
            }
            hideOptionsPanels();

            if (PSApplication.isTablet()) {
                changeButtonIcon.setImageResource(R.drawable.change_to_grid_selector);
            }
            else {
                changeButtonIcon.setImageResource(R.drawable.change_button_down_selector);
            }
            gridView.setVisibility(View.VISIBLE);
            gridView.setNumColumns(gridColumns);
            gridView.getSelector().setAlpha(255);
            gridView.setColumnWidth(gridColumnWidth);
            gridView.setAdapter(listView.getAdapter());
            gridView.setSelected(true);
            gridView.setSelection(position);
            gridView.setOnItemClickListener(this);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Greys out undo and redo when the history cannot move that way.
     */
    private void updateUndoRedoButtons() {
        ImageView undoButton = (ImageView) findViewById(R.id.bottom_bar_undo);
        if (undoButton != null) {
            if (cookieHistory.canUndo()) {
                undoButton.setImageResource(R.drawable.action_bar_item_undo_selector);
            } else {
                undoButton.setImageResource(R.drawable.undo_disabled);
            }
        }
        
        ImageView redoButton = (ImageView) findViewById(R.id.bottom_bar_redo);
        if (redoButton != null) {
            if (cookieHistory.canRedo()) {
                redoButton.setImageResource(R.drawable.action_bar_item_redo_selector);
            } else {
                redoButton.setImageResource(R.drawable.redo_disabled);
            }
        }
    }

    /**
     * Restores the previous cookie with a full restore.
     */
    private void undo() {
        if (cookieHistory.canUndo()) {
            TextCookie cookie = cookieHistory.undo();
            restoreCookie(cookie);
            updateUndoRedoButtons();
        }
    }

    private void redo() {
        if (cookieHistory.canRedo()) {
            TextCookie cookie = cookieHistory.redo();
            restoreCookie(cookie);
            updateUndoRedoButtons();
        }
    }

    /**
     * Takes the snapshot 100 ms later, after posted view updates such as border changes have run;
     * empty text is not recorded.
     */
    private void scheduleHistorySave() {
        textEditorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (textEditorView.getText().length() > 0) {
                    cookieHistory.add((TextCookie) textEditorView.getCookie());
                    updateUndoRedoButtons();
                }
            }
        }, 100);
    }

    /**
     * Full restore: resets the view and applies the cookie.
     */
    private void restoreCookie(TextCookie cookie) {
        restoreCookieState(cookie, true);
    }

    /**
     * Copies a cookie's style into the local fields and settings. With isFullRestore the view is
     * reset and given the cookie; otherwise the view already shows it and only the fields follow.
     * Settings get only non-zero color and alpha pairs.
     */
    private void restoreCookieState(TextCookie cookie, boolean isFullRestore) {
        if (cookie != null) {
            if (isFullRestore) {
                textEditorView.resetState();
            }
            
            glowColor = cookie.getGlowColor();
            glowSize = (int) cookie.getGlowSize();
            glowAlpha = cookie.getGlowAlpha();
            savedBorderSizeValue = borderSizeValue = percentFromBorderSize(cookie.getBorderSize());
            textureAlpha = savedTextureAlpha = cookie.getTextureAlpha();

            fillAlpha = cookie.getColorAlpha();
            borderAlpha = cookie.getBorderColorAlpha();
            substrateAlpha = cookie.getBackgroundOpacity();

            fillColor = cookie.getFontColor();
            borderColor = cookie.getBorderColor();
            substrateFillColor = cookie.getBackgroundColor();

            fillAlphaDefault = alphaToPercent(fillAlpha);
            borderAlphaValue = alphaToPercent(borderAlpha);
            substrateAlphaValue = alphaToPercent(substrateAlpha);
            savedSubstrateAlphaValue = substrateAlphaValue;

            textEditorView.setLineSpacingMultiplier(cookie.getLineSpacingMultiplier());
            lineSpacing = LineSpacingConverter.toProgress(cookie.getLineSpacingMultiplier());


            savedBackgroundBlurRadius = backgroundBlurRadius = cookie.getBackgroundBlurRadius();

            bubbleGlowColor = cookie.getBubbleGlowColor();
            bubbleBorderColor = cookie.getBubbleBorderColor();
            bubbleColor = cookie.getBubbleColor();
            bubbleAlpha = cookie.getBubbleColorAlpha();
            bubbleAlphaValue = alphaToPercent(bubbleAlpha);
            bubbleGlowAlpha = cookie.getBubbleGlowAlpha();
            bubbleGlowAlphaValue = alphaToPercent(bubbleGlowAlpha);

            if (fillAlpha != 0 && fillColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_FILL_COLOR", applyAlphaToColor(fillAlpha, fillColor));
            }
            if (borderAlpha != 0 && borderColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_BORDER_COLOR", applyAlphaToColor(borderAlpha, borderColor));
            }
            if (substrateAlpha != 0 && substrateFillColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_SUBSTRATE_FILL_COLOR", applyAlphaToColor(substrateAlpha, substrateFillColor));
            }
            if (bubbleGlowAlpha != 0 && bubbleGlowColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_BUBBLE_GLOW_COLOR", applyAlphaToColor(bubbleGlowAlpha, bubbleGlowColor));
            }
            if (bubbleBorderColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_BUBBLE_BORDER_COLOR", bubbleBorderColor);
            }
            if (bubbleAlpha != 0 && bubbleColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_BUBBLE_COLOR", applyAlphaToColor(bubbleAlpha, bubbleColor));
            }

            // Vertical cookies have their newlines removed before use.
            if (cookie.isVertical()) {
                String text = cookie.getText().replace("\n", "");
                cookie.setText(text);
            }

            if (isFullRestore) {
                textEditorView.applyCookie(cookie, isFullRestore);
            }

            
            // Цвет
            if (cookie.getCharColors() != null) {
                // With per-character colors the fill color becomes the first value in the map.
                fillColor = (Integer) cookie.getCharColors().values().toArray()[0];
            }
            
            fillTextureId = textEditorView.getFillTextureId();
            fillGradientId = textEditorView.getFillGradientId();
            borderTextureId = textEditorView.getBorderTextureId();
            borderGradientId = textEditorView.getBorderGradientId();
            
            // Текстура фона
            backgroundBitmapId = cookie.getBackgroundTextureId();
            drawType = cookie.getDrawType();
            bubbleId = cookie.getBubbleId();
            shapeType = cookie.getShapeType();
            shapeIndex = savedShapeIndex = DrawFigureBgHelper.getShapeIndex(shapeType);
            textEditorView.setTypeMode(false);

            if (anchorView != null) {
                anchorView.setSelected(cookie.isVertical());
            }

            if (textEditorView.getCurvature() > 0 && (Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 21)) {
                menuAdapter.disableItem(R.id.text_editor_path);
            }

            TextPathDetails.TextPathCookie textPathCookie = cookie.getTextPathCookie();
            // A different path id re-enables or disables the path-dependent items and reloads the
            // path sliders; the bar is rebuilt unless phrases are shown.
            if (textPathCookie != null && pathId != textPathCookie.getPathId()) {
                savedPathId = pathId = textPathCookie.getPathId();
                if (pathId > -1) {
                    disableOptionalItems();
                } else {
                    enableOptionalItems();
                }
                backupPathTextSize = pathTextSize = (int) (textPathCookie.getTextSize() * 100);
                backupPathShift = pathShift = (int) (textPathCookie.getShift() * 100);
                backupPathSpacing = pathSpacing = (int) (textPathCookie.getSpacing() * 100);
                if (panelMode != BottomMenuMode.PHRASES) {
                    setupBottomBarWithCategories(false, 0, 0, 0, false, false, true);
                }
            } else if (textPathCookie != null) {
                savedPathId = pathId = textPathCookie.getPathId();
            } else {
                pathId = -1;
                savedPathId = -1;
            }
        }
    }

    /**
     * Type 16 is the type onApplyChanges records for text, so only text operations load; the
     * position is kept so applying replaces that operation.
     */
    private boolean loadOperationAt(int pos) {
        Operation op = OperationsManager.getInstance().getOperation(pos);
        if (op != null && op.getType() == 16) {
            operationPosition = pos;
            applyOperation(op);
            restoreTextOperation();
            return true;
        }
        
        return false;
    }

    /**
     * Replaces a missing font with id 10 and missing textures with -1 before restoring, then takes
     * the cookie's history as the undo stack.
     */
    private void applyOperation(Operation op) {
        TextCookie cookie = (TextCookie) op.getCookie();

        // особая обработка id шрифта
        if (CustomFontsManager.getInstance().getFont(cookie.getFontId()) == null) {
            cookie.setFontId(10);
        }

        // особая обработка id текстуры
        if (!TextureManager.isTextureAvailable(cookie.getTextureId())) {
            cookie.setTextureId(-1);
        }

        if (!TextureManager.isTextureAvailable(cookie.getBackgroundTextureId())) {
            cookie.setBackgroundTextureId(-1);
        }
        
        restoreCookie(cookie);
        
        Vector<TextCookie> history = cookie.getHistory();
        if (history.isEmpty()) {
            cookieHistory = new TextCookieHistory();
        } else {
            cookieHistory = new TextCookieHistory(history);
        }
    }

    /**
     * On tablets anchors the component layout to the bottom, optionally left of the categories and
     * above the font grid.
     */
    private void updateLayoutRule(boolean addLefOfRule) {
        if (PSApplication.isTablet()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (addLefOfRule) {
                params.addRule(RelativeLayout.LEFT_OF, R.id.all_categories_layout);
                params.addRule(RelativeLayout.ABOVE, R.id.fonts_phrases_layout);
            }
            findViewById(R.id.linear_component_layout).setLayoutParams(params);
        }
    }

    /**
     * The panel under the full picker becomes INVISIBLE rather than GONE; onColorPickerShown finds
     * it by that state and shows it again.
     */
    public void onColorPickerHidden() {
        colorPicker.setActive(false);
        bottomPanelView.setVisibility(View.GONE);
        colorPickerLayout.setListener(this);
        colorPickerLayout.reset();
        
        if (isLocked) {
            if (fillPanel.getVisibility() == View.VISIBLE) {
                fillPanel.setVisibility(View.INVISIBLE);
            }
            else if (glowPanel.getVisibility() == View.VISIBLE) {
                glowPanel.setVisibility(View.INVISIBLE);
            }
            else if (alignPanel.getVisibility() == View.VISIBLE) {
                alignPanel.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (addOnPanel.getVisibility() == View.VISIBLE) {
                addOnPanel.setVisibility(View.INVISIBLE);
            } else if (keyboardPanel.getVisibility() == View.VISIBLE) {
                keyboardPanel.setVisibility(View.INVISIBLE);
            }
        }
        
        refreshMenuState();
        updateLayoutRule(false);
    }

    /**
     * Shows the panel hidden by onColorPickerHidden again and rebuilds the bar for the target.
     */
    public void onColorPickerShown(boolean isColorApplied) {
        colorPicker.setActive(true);
        bottomPanelView.setVisibility(View.VISIBLE);
        colorPickerLayout.setColorApplied(isColorApplied);
        if (isLocked) {
            if (fillPanel.getVisibility() == View.INVISIBLE) {
                fillPanel.setVisibility(View.VISIBLE);
            }
            else if (glowPanel.getVisibility() == View.INVISIBLE) {
                glowPanel.setVisibility(View.VISIBLE);
            }
            else if (alignPanel.getVisibility() == View.INVISIBLE) {
                alignPanel.setVisibility(View.VISIBLE);
            }

            updateSliderValues();
        }
        else {
            if (addOnPanel.getVisibility() == View.INVISIBLE) {
                addOnPanel.setVisibility(View.VISIBLE);
                setupBottomBarWithColorButton(fillTextureId == -1 && fillGradientId == -1, 50, R.id.menu_fill_color,
                        fillAlphaDefault, false, false, false, true);
            } else if (keyboardPanel.getVisibility() == View.INVISIBLE) {
                keyboardPanel.setVisibility(View.VISIBLE);
                setupBottomBarWithColorButton(true, 50, R.id.menu_border_size, borderSizeValue, false, false, false, true);
            } else if (colorTarget == ColorTarget.GLOW) {
                setupBottomBarWithColorButton(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false, false, true);
            } else {
                setupBottomBarWithColorButton(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
            }
        }
        updateLayoutRule(true);
    }

    /**
     * Sets and redraws the picker's selected color.
     */
    private void setPaletteColor(int color) {
        colorPicker.setSelectedColor(color);
        colorPicker.refresh();
    }

    /**
     * Rebuilds the bar with the color button for the current target; the bubble border size is
     * shown times 5. Other targets keep the current bar.
     */
    private void updateSliderValues() {
        switch (colorTarget) {
            case BACKGROUND:
                setupBottomBarWithColorButton(true, 50, R.id.menu_substrate_alpha, substrateAlphaValue, false, false, false, true);
                break;

            case BACKGROUND_SVG_FILL:
                setupBottomBarWithColorButton(true, 50, R.id.menu_bubble_color, alphaToPercent(textEditorView.getBubbleColorAlpha()), true, false, false, true);
                break;

            case BACKGROUND_SVG_BORDER:
                int borderSize = (int) (textEditorView.getBubbleBorderSize() * 5);
                setupBottomBarWithColorButton(true, 50, R.id.menu_border_size, borderSize, true, false, false, true);
                break;

            case BACKGROUND_SVG_GLOW:
                int alpha = alphaToPercent(textEditorView.getBubbleGlowAlpha());
                setupBottomBarWithColorButton(true, 50, R.id.menu_glow_color, alpha, true, false, false, true);
                break;

            case GLOW:
                setupBottomBarWithColorButton(true, 50, R.id.menu_glow_color, alphaToPercent(textEditorView.getGlowAlpha()), true, false, false, true);
                break;
        }
    }

    // Re-applies the stored color of the current target after the picker was closed without applying
    private void applyCurrentColor() {
        switch (colorTarget) {
            case FILL:
                // Textures and gradients are reapplied as the fill; otherwise the stored color.
                if (fillTextureId != -1 || fillGradientId != -1) {
                    if (fillTextureId != -1) {
                        textEditorView.setTexture(fillTextureId);
                    } else {
                        textEditorView.setGradientId(fillGradientId);
                    }
                } else {
                    textEditorView.setTextColor(fillColor);
                }
                break;

            case BACKGROUND:
                // backgroundBitmapId -1 means a color substrate.
                if (backgroundBitmapId == -1) {
                    textEditorView.setBackgroundColor(substrateFillColor);
                    textEditorView.invalidate();
                } else {
                    textEditorView.setBackgroundBitmapId(backgroundBitmapId);
                }
                break;

            case BACKGROUND_SVG_FILL:
                textEditorView.setBubbleColor(bubbleColor);
                break;

            case BACKGROUND_SVG_BORDER:
                textEditorView.setBubbleBorderColor(bubbleBorderColor);
                break;

            case BACKGROUND_SVG_GLOW:
                textEditorView.setBubbleGlowColor(bubbleGlowColor);
                break;

            case GLOW:
                textEditorView.setGlowColor(glowColor);
                break;

            case BORDER:
                textEditorView.setBorderColor(borderColor);
                break;
        }
    }

    /**
     * Routes palette events to this activity before opening the palette.
     */
    public void openPalette() {
        colorPicker.setPaletteListener((PaletteView.PaletteListener) this);
        colorPicker.openPalette();
    }

    /**
     * Selects color in the given strip.
     */
    @Override
    public void onPaletteColorSelected(int color, int colorStrip) {
        colorPicker.setPaletteListener((PaletteView.PaletteListener) this);
        colorPicker.selectColor(color, colorStrip);
    }

    /**
     * Live preview while the palette changes; nothing is stored, so onPaletteClosed can put the
     * stored color back.
     */
    @Override
    public void onPaletteColorChanged(int color) {
        switch (colorTarget) {
            case FILL:
                textEditorView.setTextColor(color);
                break;
            case MULTI_COLOR:
                textEditorView.setCharColor(color);
                break;
            case BACKGROUND:
                textEditorView.setBackgroundColor(color);
                textEditorView.invalidate();
                break;
            case BORDER:
                textEditorView.setBorderColor(color);
                textEditorView.invalidate();
                break;
            case GLOW:
                textEditorView.setGlowColor(color);
                break;
            case BACKGROUND_SVG_FILL:
                textEditorView.setBubbleColor(color);
                break;
            case BACKGROUND_SVG_BORDER:
                textEditorView.setBubbleBorderColor(color);
                break;
            case BACKGROUND_SVG_GLOW:
                textEditorView.setBubbleGlowColor(color);
                break;
        }
    }

    /**
     * Without an applied color the stored color of the target returns.
     */
    @Override
    public void onPaletteClosed(boolean isColorApplied) {
        colorPicker.setPaletteListener((PaletteView.PaletteListener) null);
        if (!isColorApplied) {
            applyCurrentColor();
        }
    }

    /**
     * Live preview from the picker, same targets as the palette.
     */
    @Override
    public void onColorPreview(int color) {
        switch (colorTarget) {
            case FILL:
                textEditorView.setTextColor(color);
                break;
            case MULTI_COLOR:
                textEditorView.setCharColor(color);
                break;
            case BACKGROUND:
                textEditorView.setBackgroundColor(color);
                textEditorView.invalidate();
                break;
            case BORDER:
                textEditorView.setBorderColor(color);
                textEditorView.invalidate();
                break;
            case GLOW:
                textEditorView.setGlowColor(color);
                break;
            case BACKGROUND_SVG_FILL:
                textEditorView.setBubbleColor(color);
                break;
            case BACKGROUND_SVG_BORDER:
                textEditorView.setBubbleBorderColor(color);
                break;
            case BACKGROUND_SVG_GLOW:
                textEditorView.setBubbleGlowColor(color);
                break;
        }
    }

    /**
     * Detaches from the picker layout; without an applied color the stored color returns.
     */
    @Override
    public void onColorPickerClosed(boolean isColorApplied) {
        colorPickerLayout.setListener(null);
        if (!isColorApplied) {
            applyCurrentColor();
        }
    }

    /**
     * Texture packs that are available open their contents; other packs open the add-ons view.
     */
    @Override
    public void onPackSelected(int packId) {
        if (PackagesStore.isTexturePack(packId) && PackagesStore.isPackAvailable(packId)) {
            onMiniaturePackSelected(packId);
        } else {
            openFontStore();
        }
    }

    // restore/save list scroll position
    private void restoreListState() {
        // The saved state is used once and cleared.
        if (savedState != null) {
            if (listView instanceof ListView) {
                ((ListView) listView).onRestoreInstanceState(savedState);
            } else if (listView instanceof HorizontalListView) {
                ((HorizontalListView) listView).restoreState(savedState, menuAdapter.getCount());
            }
            savedState = null;
        }
    }

    /**
     * Saves the list scroll state for restoreListState.
     */
    private void saveListState() {
        if (listView instanceof ListView) {
            savedState = ((ListView) listView).onSaveInstanceState();
        } else if (listView instanceof HorizontalListView) {
            savedState = ((HorizontalListView) listView).saveState();
        }
    }

}
