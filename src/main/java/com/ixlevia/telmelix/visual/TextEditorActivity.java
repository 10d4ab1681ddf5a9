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

public class TextEditorActivity extends EditorBaseActivity implements
        View.OnKeyListener, TextCookieAdapter.Listener, EditorActionListener, HelpView.HelpListener,
        PaletteView.PaletteListener, OnTextScaleChangeListener, ColorPickerView.ColorPickerListener, FilePickerDialog.Callback,
        ColorPanelListener, OnTextViewListener, ColorPickerCallback {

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

    private enum MainCategory {
        NONE,
        KEYBOARD,
        PHRASES,
        FONTS,
        MORE
    }

    private static final DrawType defaultDrawType = DrawType.COLOR;

    protected TextEditorView mTextView;
    private int mColorTarget;

    private DrawType mDrawType;

    private int mLastItemPosition;
    private int mBottomMenuMode;
    
    private GridView mFontGrid;

    /**
     * NONE until the user picks a background shape.
     */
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
    /**
     * 255 is fully opaque in Android's 0–255 alpha range.
     */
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
     * For texture and gradient ids and positions, -1 means none is selected.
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

    private ColorSelectListener mBorderColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int borderColor) {
            mBorderTextureId = -1;
            mBorderGradientId = -1;
            updateBorderColor();
            // Picking the color that is already current acts as a confirmation: it commits the
            // change and stores the color with mBorderAlpha applied. A first pick only previews.
            // This test has to run before mBorderColor is overwritten below, or it would always be
            // true.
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

    private ColorSelectListener mFillColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int textColor) {
            // A solid color replaces any texture or gradient fill. Both the ids and the adapter
            // positions go back to -1, meaning "none", so no list item stays highlighted.
            mFillTextureId = mFillTexturePosition = -1;
            mFillGradientId = mFillGradientPosition = -1;
            mColorPicker.getColorView().setLastColor(textColor);
            // A repeated pick commits and persists the fill, as for the border. onFillColorChanged
            // fires only when the stored value, passed through colorToAlpha, differs from the
            // picked color. Picking again a color that is already saved does not raise it.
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
            // The bottom bar is built only when none exists yet. Later picks keep the current bar
            // and its alpha position.
            if (mScrollBar == null) {
                setupBottomBar(true, 50, R.id.menu_fill_color, mFillAlphaIndex, false, false, false, true);
            }
        }
    };

    private ColorSelectListener mSubstrateColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int color) {
            mTextureIndex = mGradientIndex = -1;
            // The draw type is switched to COLOR before the background color is set, so the new
            // color replaces any texture or gradient background.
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
            // Unlike the other color listeners, a repeated glow pick does not commit.
            mGlowColor = color;
            mTextView.setGlowColor(color);
        }
    };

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

    private ColorSelectListener mCharColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int textColor) {
            // mFillColor is updated as well, so a later fill pick compares against the last
            // per-character color.
            mFillColor = textColor;
            mTextView.setCharColor(textColor);
        }
    };

    private TouchFeedbackListener mFeedbackExpandTouchListener = new TouchFeedbackListener();
    private TouchFeedbackListener mFeedbackDownloadTouchListener = new TouchFeedbackListener();


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_editor_activity);
        ActivityRegistry.getInstance().register(this);

        setToolbarTitle(R.string.text_editor);

        mColorPickerLayout = (ColorPickerLayout) findViewById(R.id.color_picker_layout);

        // The static instance is reassigned on every create, so it refers to the grid painter of
        // the most recent activity.
        GridPainter.instance = (GridPainter) findViewById(R.id.gridpainter);


        downloadReceiver = new TextHistoryObserver(this);
        IntentFilter intentFilterDownloader = new IntentFilter("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE");
        intentFilterDownloader.addAction(BroadcastActions.ACTION_PACK_UPDATE);
        // Registered with LocalBroadcastManager, so only broadcasts sent within this process reach
        // mPackReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPackReceiver, intentFilterDownloader);

        initSettings();
        restoreFontPreference();

        mExpandIndicator = (ImageView) findViewById(R.id.mb_shuffle);
        mExpandIndicator.setOnClickListener(this);
        mExpandIndicator.setOnTouchListener(mFeedbackExpandTouchListener);

        borderButton = findViewById(R.id.menu_glow_color);
        glowButton = findViewById(R.id.menu_glow_size);
        mTextView = (TextEditorView) findViewById(R.id.mainImage);
        mTextView.setOnKeyListener(this);
        mTextView.setOnTextScaleChangeListener(this);
        mTextView.setOnTextViewListener(this);

        mFillTextureId = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_TEXTURE");
        mFillGradientId = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_GRADIENT");
        mTextView.setTextColor(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_COLOR"));
        // A texture takes precedence over a gradient. -1 means no texture is stored, and only then
        // is the gradient id applied.
        if (mFillTextureId != -1) {
            mTextView.setTexture(mFillTextureId);
        } else {
            mTextView.setGradientId(mFillGradientId);
        }

        // Every change to the text history schedules a save.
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

        // The current border progress becomes the baseline that later border edits are measured
        // from.
        mOldBorderSize = mBorderSizeProgress;

        findViewById(R.id.menu_substrate_size).setSelected(true);
        // The stored TEXT_EDITOR_FONT value is used as a position in customFonts, not as a font
        // id. Vector.elementAt throws ArrayIndexOutOfBoundsException when the position is outside
        // the vector, so customFonts must already hold that entry when this line runs.
        CustomFont cf = customFonts.elementAt(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FONT"));
        mTextView.setFontId(cf.getId());
        mTextView.setFont(cf.getTypeface());

        showMainCategories();
        initShapeAdapter();
        initTextureAdapter();
        initColorAdapter();
        onAlignmentVisibilityChanged(false);
        shouldShowCategories();

        // History storage is cleared on every create, including recreation with saved state.
        HistoryStorage.getInstance().clear();

        if (savedInstanceState == null) {

            // Without a current photo, no text is loaded and onRequestResult handles the request
            // instead.
            if (!PSApplication.hasPhoto()) {
                onRequestResult(117);
            } else {
                final Intent intent = getIntent();

                // Priority of the start sources: an EDIT_TEXT action first, then a pack id (-1
                // means the extra is absent), then the saved operation preset.
                if ("com.ixlevia.telmelix.action.EDIT_TEXT".equals(intent.getAction())) {
                    loadIntentText();
                } else if (intent.getIntExtra("SELECTED_PACK_ID", -1) != -1) {
                    startNewText(intent.getIntExtra("SELECTED_PACK_ID", -1));
                } else {
                    loadOperationPreset();
                }
            }

            // In a fresh start the layout listeners are added at once. On recreation they are
            // added only after the bitmap is restored below.
            addLayoutListeners();

        } else {

            fromAnotherAppFlag = savedInstanceState.getBoolean("IS_OPENED_FROM_ANOTHER_APP");
            anotherAppPackage = savedInstanceState.getString("ANOTHER_APP_PACKAGE_NAME");
            mLastMenuItemId = savedInstanceState.getInt("LAST_MAIN_CATEGORY");

            // Posting defers restoration until the view has been attached. It is skipped entirely
            // when the current photo has no bitmap. In that case the layout listeners and history
            // observer are never set up.
            mTextView.post(new Runnable() {
                @Override
                public void run() {
                    if (PSApplication.getCurrentPhoto().getBitmap() != null) {
                        // The view receives the result of BitmapUtils.copy, not the photo's own
                        // bitmap object.
                        Bitmap bitmap = BitmapUtils.copy(PSApplication.getCurrentPhoto().getBitmap());

                        mTextView.setBitmap(bitmap, new Runnable() {
                            @Override
                            public void run() {
                                // The saved cookie is applied only in the setBitmap callback,
                                // after the bitmap is in place. A missing cookie leaves the view
                                // as it is.
                                TextCookie cookie = savedInstanceState.getParcelable("TEXT_COOKIE");
                                if (cookie != null) {
                                    // The existing cookie is cleared first so the restored one is
                                    // applied onto an empty state.
                                    mTextView.clearCookie();
                                    mTextView.applyCookie(cookie, true);
                                    mTextView.setTypeMode(savedInstanceState.getBoolean("IS_TYPING_MODE"));
                                    // mAnchorView is not assigned in onCreate and may still be
                                    // null here.
                                    if (mAnchorView != null) {
                                        mAnchorView.setSelected(cookie.isVertical());
                                    }
                                }
                                // The border color is read back from the view so the border
                                // listener's repeat-pick check compares against the restored
                                // color.
                                mBorderColor = mTextView.getBorderColor();
                                addLayoutListeners();
                                // Spacing is synced only after the cookie has been applied, since
                                // the value comes from the view.
                                syncScrollBarWithLastMenu();
                            }
                        });
                        downloadReceiver.observe(mTextView.getTextHistory());
                    }
                }
            });
            // This runs immediately, before the posted restoration above. Menus that depend on
            // restored values are corrected later by syncScrollBarWithLastMenu.
            showLastMenu();

        }
    }

    /**
     * Reopens the main category that was active when state was saved. Any other id, including 0
     * when none was saved, falls back to the text operation menu.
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
     * Only the phrases and fonts menus show spacing. mPreviousSpacing is reset to the same value
     * so the restored spacing counts as unchanged.
     */
    private void syncScrollBarWithLastMenu() {
        if (mLastMenuItemId == R.id.menu_category_phrases || mLastMenuItemId == R.id.menu_category_fonts) {
            mSpacing = mTextView.getSpacing();
            mPreviousSpacing = mSpacing;
            // The scroll bar may not exist yet if the menu has not built it.
            if (mScrollBar != null) {
                mScrollBar.setValueByIndex(mSpacing);
            }
        }
    }

    /**
     * These global layout listeners are never removed and fire on every layout pass. Each call
     * adds another pair, so this must run once per activity instance.
     */
    private void addLayoutListeners() {
        final View rootLayout = findViewById(R.id.root_layout);
        ViewTreeObserver observer = rootLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // In the "more" category, it scrolls only while the page layout is visible and the
                // style panel is still invisible.
                if (getSelectedCategoryId() == R.id.menu_category_more && mRelativeLayout.getVisibility() == View.VISIBLE && mBorderPanel.getVisibility() == View.INVISIBLE) {
                    scrollToActivePanel();
                }
            }
        });

        ViewTreeObserver ptto = mBottomPanel.getViewTreeObserver();
        ptto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // For every other category, it scrolls to the active panel after each layout of
                // the bottom panel.
                if(getSelectedCategoryId() != R.id.menu_category_more) {
                    scrollToActivePanel();
                }
            }
        });
    }

}
