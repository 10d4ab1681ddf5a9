/*
 * Shows one block of text on a collage as an ImageView that can be typed into, moved, rotated,
 * scaled and given an outline, texture, frame and shadow. Keyboard input goes into a small hidden
 * CustomEditText, and a TextWatcher copies each edit into textBuilder through insertText and
 * deleteChars. layoutText turns textBuilder into a StaticLayout and sizes textRect from it, and
 * setRotationAngle then builds the rotated quads and hit rectangles that onTouchEvent tests.
 * onDraw redoes the layout on every frame before drawing the dimmed bounds, figure background,
 * border, outline, text, cursor and handles. toCookie and restoreCookieAt save and restore the
 * state as fractions of textBounds. textBounds must be set through setTextBounds or setBounds, and
 * a SelectionManager through setSelectionManager, before the view is drawn or touched, because
 * both are read there without a null check.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.TextRenderer;
import com.ixlevia.telmelix.collage.views.CollageComponent;
import com.ixlevia.telmelix.collage.views.RotationGestureHelper;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.data.TransformBuffer;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.DrawType;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.ShapeType;
import com.ixlevia.telmelix.visual.TextSizeListener;
import com.ixlevia.belnebex.utils.TextureManager;
import com.ixlevia.belnebex.visual.components.frames.FrameColorUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TextEditorComponent extends ImageView implements CollageComponent, ISaveComponent {
    /**
     * Initial value of shapeType. With NONE, onDraw draws no figure behind the text.
     */
    public static final ShapeType defaultShape = ShapeType.NONE;

    /**
     * Shared by every instance and decoded only once, in the first init. Its height sets the half
     * size of each corner and middle hit square in setRotationAngle, and it is drawn at the four
     * corners when controls are shown.
     */
    private static Bitmap handleBitmap;

    /**
     * Drawn at cursorX while editing. Its measured width is also the smallest line width
     * layoutText allows, so an empty box still has room for the cursor.
     */
    private final String cursorChar = "|";
    private final int maxLength = 500;
    /**
     * Gap in pixels between textRect and the laid out text on each side. Heights add it twice, and
     * innerQuad is textRect shrunk by it.
     */
    private final int figurePadding = 20;
    private final int defaultLineCount = 1;
    private final float defaultScale = 1.0f;

    /**
     * Integer alignment codes. setAlignment maps them to StaticLayout alignments and saves them in
     * preferences under TEXT_EDITOR_FONT_ALIGN, which init reads back.
     */
    private final int alignmentNormal = 0;
    private final int alignmentOpposite = 1;
    private final int alignmentCenter = 2;

    /**
     * Area the text lives in. onDraw clips to it, dimPaint darkens it, and toCookie stores every
     * position and size as a fraction of its width or height.
     */
    private Rect textBounds;
    private Bitmap rotateIcon;

    private PointF touchPoint = new PointF();

    /**
     * The text box in unrotated coordinates, padding included. Rotation is applied only when
     * drawing and in the quads, so edits to this rectangle must be followed by updateCenter and
     * setRotationAngle to keep hit testing in step.
     */
    RectF textRect = new RectF();
    private RectF figureRect = new RectF();

    /**
     * The text as it is edited here. insertText and deleteChars change it at cursorPos, and every
     * layout is built from it.
     */
    StringBuilder textBuilder = new StringBuilder();
    private SelectionManager selectionManager;

    /**
     * Hit and anchor shapes made by setRotationAngle. bodyQuad is textRect grown by outlineWidth
     * and is the area that counts as touching the text. innerQuad is textRect shrunk by
     * figurePadding, and its first point is the text origin that toCookie saves. handleQuad is a
     * box the size of the handle bitmap at the top left corner.
     */
    private TransformBuffer handleQuad;
    private TransformBuffer bodyQuad;
    private TransformBuffer innerQuad;

    private Paint borderPaint;

    /**
     * Square hit areas centred on the rotated corners and edge midpoints of bodyQuad. Only the
     * four corner squares start a resize in onTouchEvent.
     */
    private RectF topLeftHandle;
    private RectF topRightHandle;
    private RectF bottomLeftHandle;
    private RectF bottomRightHandle;
    private RectF topMidHandle;
    private RectF bottomMidHandle;

    /**
     * dimPaint darkens the whole bounds while the component is selected. clearPaint is drawn
     * afterwards over textRect with a transparent colour in SRC_IN mode, so the box itself is not
     * left darkened.
     */
    private Paint dimPaint;
    private Paint clearPaint;

    /**
     * currentLineWidth is a scratch width. maxLineWidth is the widest line, never less than
     * cursorWidth. layoutWidth is the width of an empty box, cursorWidth plus three paddings.
     */
    private float currentLineWidth;
    private float maxLineWidth;
    private float cursorWidth;
    private int layoutWidth;

    TextPaint textPaint;

    /**
     * textLayout is rebuilt by each layoutText call and is the source for drawing, line metrics
     * and getText. cursorLayout holds the cursor character alone, and its height sets the height
     * of an empty box.
     */
    private StaticLayout textLayout;
    private StaticLayout cursorLayout;

    private ScaleGestureDetector scaleDetector;
    private ScaleHandler scaleHandler;
    private RotationGestureHelper rotationHelper;

    /**
     * Switched by the cursor timer every 500 ms while editing so the cursor blinks. It is forced
     * back to true on each touch of the text.
     */
    boolean cursorVisible = true;
    private boolean editing = false;
    private boolean locked = false;

    /**
     * Where a drag of a component that is not being edited started. ACTION_UP compares against it
     * to tell a tap from a drag.
     */
    private float downX;
    private float downY;

    /**
     * Multiplier on baseTextSize. The percent shown to the user is textScale * 100 / 8, so 8.0
     * counts as 100 %. For example setTextScale(50) stores 4.0, and getTextScalePercent then gives
     * round(400 / 8) = 50.
     */
    float textScale = 1.0f;

    private Context context;
    private int[] screenSize;
    CustomEditText editText;
    private TextWatcher textWatcher;

    /**
     * startX and startY are where a resize or body press began. savedRotation and savedScale are
     * taken on every ACTION_UP and are the base values that the next corner drag adds to.
     */
    private float startX, startY;
    private float savedRotation;
    private float savedScale = 1.0f;

    float rotation;
    /**
     * multiTouch stays set from the first event with two pointers until ACTION_UP, so a pinch
     * never ends as a tap or a move.
     */
    private boolean multiTouch;
    boolean moving;
    private boolean rotating;
    private boolean resizing;
    private boolean keyboardAdjusted;
    private boolean suppressTap;

    /**
     * tapSlop is the largest movement on each axis, in pixels, that ACTION_UP still treats as a
     * tap. moveSlop must be exceeded on both axes at once before a drag starts moving or resizing.
     */
    private static float tapSlop = 2.5f;
    private static float moveSlop = 5.0f;

    TextSizeListener sizeListener;
    TextEditorListener editorListener;

    private int handleColor;
    /**
     * Change in pixel distance from the centre that adds 1.0 to the scale in updateScale.
     */
    private float scaleDistance = 100.0f;

    int textSize;
    int baseTextSize;

    /**
     * lineIndex is the line holding the cursor. cursorPos is the cursor index in textBuilder, with
     * each newline counted as one character. cursorX is the cursor position in pixels from the
     * left edge of the layout.
     */
    private int lineIndex = 0;
    private int cursorPos = 0;
    private float cursorX = 0.0f;

    float outlineWidth;

    private Paint rotateHandlePaint;

    /**
     * savedBottom and savedLeft hold the box position from before setBottomEdge or setLeftEdge
     * moved it for the keyboard, and restoreBounds puts it back. centerX and centerY are the pivot
     * for drawing and for bodyQuad and innerQuad, kept up to date by updateCenter.
     */
    private float savedBottom;
    private float savedLeft;
    private float centerX = 0.0f;
    private float centerY = 0.0f;
    private boolean pressed;
    /**
     * textBuilder split on newlines. String.split drops trailing empty strings, so after a
     * trailing newline lineIndex can equal lines.length. Every branch that checks lineIndex <
     * lines.length handles that case.
     */
    private String[] lines;
    private int cursorLine;
    private int fillColor;
    private int outlineColor;

    /**
     * cursorTimer blinks the cursor while editing. longPressTimer fires onLongPress once when a
     * press during editing lasts longPressDelay ms. Both run on timer threads and post back to the
     * UI thread.
     */
    private int longPressDelay = 500;
    private Timer cursorTimer;
    private Timer longPressTimer;
    private boolean showControls;
    private boolean touchEnabled = true;

    /**
     * -1 means no texture. Any other id makes setTextureId build a repeating shader that replaces
     * the fill colour in onDraw.
     */
    private int textureId = -1;

    /**
     * Percent from 0 to 100, turned into a paint alpha of 0 to 255 when textured text is drawn.
     */
    private int figureOpacity = 100;

    private int textAlpha = 255;
    private int backgroundAlpha = 255;

    private StaticLayout.Alignment alignment;

    private Bitmap frameBitmap;
    private Bitmap figureBitmap;
    private ShapeType shapeType = defaultShape;
    private DrawType drawType = DrawType.COLOR;
    private int frameId;
    /**
     * Screen position of the handle whose offset from the text centre sets the shadow offset in
     * updateShadow. (-1, -1) means not placed yet, and setTextBounds checks for it.
     */
    PointF rotateHandle = new PointF(-1, -1);
    private float shadowDy = 0f;
    private float shadowDx = 0f;
    private float shadowRadius = 0f;
    private boolean draggingRotate = false;
    /**
     * When set, onDraw draws the handle and a shadow under the text, and updateShadow derives the
     * offset from the handle. When clear, updateShadow zeroes the shadow.
     */
    private boolean rotationMode = false;
    private int figureFlag = 0;
    private int shadowOpacity = 100;
    private int backgroundColor = 0;
    private Shader shader;
    private int shadowColor = Color.WHITE;
    private int shadowTint = Color.WHITE;
    private float outlineScale;

    public TextEditorComponent(Context context) {
        super(context);
        init(context);
    }

    public TextEditorComponent(final Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public TextEditorComponent(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void initDefaultColor() {
        // Forces the colour opaque before the check. Only the stored preference is written here,
        // and the fillColor field keeps its value.
        if (!FrameColorUtils.isValidColor(fillColor | 0xff000000)) {
            PSApplication.getInstance().getPreferences().putString("COLLAGE_TEXT_EDITOR_FILL_COLOR", String.valueOf(-4041728));
        }
    }

    /**
     * Re-lays out the text and refreshes its transform.
     */
    final void refreshText() {
        final int savedLength = textBuilder.length();

        if (savedLength < 0) {
            return;
        }

        // layoutText must come first because applyTransform builds the quads from the textRect it
        // has just sized.
        layoutText();
        applyTransform();
    }

    /**
     * Measures every line to find the widest, then sets the width of textRect from it plus 40. The
     * height is taken from the new StaticLayout while the bottom edge stays in place, so the box
     * grows upward as lines are added.
     */
    private void layoutText() {
        if (textBuilder != null) {
            currentLineWidth = textPaint.measureText(textBuilder.toString());
            cursorWidth = textPaint.measureText(cursorChar);
            lines = textBuilder.toString().split("\n");

            maxLineWidth = 0;

            for (int i = 0; i < lines.length; i++) {
                currentLineWidth = textPaint.measureText(lines[i]);
                if (currentLineWidth > maxLineWidth) {
                    maxLineWidth = currentLineWidth;
                }
            }

            if (cursorWidth > maxLineWidth) {
                maxLineWidth = cursorWidth;
            }

            // Add some padding for the cursor
            int lineWidth = (int) maxLineWidth + 40;

            // While editing, a box narrower than the bounds is centred in them. For example, with
            // a widest line of 200, lineWidth 240 and bounds 1000 wide, left becomes 380 and right
            // 620. In every other case the left edge stays where it is and the box grows to the
            // right.
            if (lineWidth < textBounds.width() && !suppressTap && editing) {
                textRect.right = textBounds.width() / 2 + lineWidth / 2;
                textRect.left = textBounds.width() / 2 - lineWidth / 2;
            } else {
                textRect.right = textRect.left + lineWidth;
            }

            if (editing) {
                savedLeft = textRect.left;
            }

            // The layout width equals the widest measured line, so lines break at the newlines in
            // the text.
            textLayout = new StaticLayout(textBuilder.subSequence(0, textBuilder.length()), textPaint, (int) maxLineWidth,
                    alignment, 1.0f, 0.0f, false);

            // Keeps textRect.bottom fixed and moves top, so the height is layout height plus
            // padding on both sides.
            textRect.top = textRect.bottom - textLayout.getHeight() - figurePadding * 2;
        }
    }

    private Rect defaultBounds() {
        // Full screen size, shortened at the bottom by the margin_xxlarge dimension.
        return new Rect(0, 0, screenSize[0], screenSize[1] - PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_xxlarge));
    }

    private void applyTransform() {
        // Calls setRotationAngle with the unchanged angle. This skips the handle rotation but
        // rebuilds every quad and hit square from the current textRect.
        setRotationAngle(rotation);
    }

    /**
     * Changes textScale in steps of 0.01 until the longest line, counted in characters and not in
     * pixels, crosses the current layout width. The shrink loop stops at the first size that fits.
     * The grow loop stops at the first size wider than the layout. textPaint gets the new size on
     * each step.
     */
    private void fitTextSize() {
        final int maxWidth = textLayout.getWidth();
        lines = textBuilder.toString().split("\n");

        String longestString = "";
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() > longestString.length()) {
                longestString = lines[i];
            }
        }


        if (maxWidth != 0 && longestString.length() > 0 && textPaint.measureText(longestString) >= maxWidth) {

            while (textPaint.measureText(longestString) >= maxWidth) {
                textScale -= 0.01f;
                textSize = (int) (baseTextSize * textScale);
                textPaint.setTextSize(textSize);
            }
        } else if (maxWidth != 0 && longestString.length() > 0 && textPaint.measureText(longestString) <= maxWidth) {

            while (textPaint.measureText(longestString) <= maxWidth) {
                textScale += 0.01f;
                textSize = (int) (baseTextSize * textScale);
                textPaint.setTextSize(textSize);
            }
        }
    }

    /**
     * Finds line location for setting cursor.
     *
     * @param y the y-coordinate touched.
     */

    private void findLineAt(final int y) {
        int lineHeight = textLayout.getHeight() / textLayout.getLineCount();

        for (int i = 1; i <= textLayout.getLineCount(); i++) {
            if (y <= lineHeight * i) {
                lineIndex = i - 1;
                break;
            }
        }
    }

    /**
     * Cancels the long press timer.
     */

    private void cancelLongPress() {
        if (longPressTimer != null) {
            try {
                longPressTimer.cancel();
            } catch (Exception ignored) {
            } finally {
                // Clearing the field lets the next ACTION_DOWN during editing schedule a new
                // timer, because scheduling only happens when the field is null.
                longPressTimer = null;
            }
        }
    }

    /**
     * Rotate a point around the center of the text.
     *
     * @param point the original position of the point
     * @param angle to rotate
     * @return the new position
     */

    private PointF rotatePoint(final PointF point, final float angle) {
        final PointF newPoint = new PointF();
        final float[] pointArray = new float[]{point.x, point.y};
        final Matrix m = new Matrix();

        // The pivot is the centre of textRect and not centerX and centerY, which can differ until
        // updateCenter runs.
        m.preRotate(angle, textRect.centerX(), textRect.centerY());
        m.mapPoints(pointArray);

        newPoint.x = pointArray[0];
        newPoint.y = pointArray[1];

        return newPoint;
    }

    /**
     * @param touchX the x-coordinate of the touch
     * @param touchY the y-coordinate of the touch
     */

    private void updateScale(float touchX, float touchY) {
        // The scale follows how far the finger has moved toward or away from the centre since the
        // gesture began, and adds that to savedScale. For example, a drag from 100 px to 150 px
        // from the centre gives (150 - 100) / 100 = 0.5, so with savedScale 1.0 the scale becomes
        // 1.5.
        float currentDistance = (float) Math.sqrt(Math.pow(startX - centerX, 2)
                + Math.pow(startY - centerY, 2));

        final float newDistance = (float) Math.sqrt(Math.pow(touchX
                - centerX, 2) + Math.pow(touchY - centerY, 2));

        float scale = ((newDistance - currentDistance))
                / scaleDistance;

        scaleHandler.setScale(scale + savedScale);

        if (sizeListener != null) {
            sizeListener.onTextSizeChanged(getTextScalePercent());
        }
    }

    /**
     * Moves the cursor behind the first character of the current line that reaches the x position.
     */
    private void placeCursorAt(int x, int lineOffset) {
        // Adds character widths from lineOffset, which is where the line starts for its alignment.
        // The cursor goes after the first character whose right edge reaches x. If x is past the
        // line, the cursor ends after the last character. updateCursorOffset turns the in-line
        // index into cursorPos.
        float currentTextWidth = lineOffset;

        if (lineIndex < lines.length) {
            for (int i = 0; i < lines[lineIndex].length(); i++) {

                char currentChar = lines[lineIndex].charAt(i);
                currentTextWidth += textPaint.measureText(String.valueOf(currentChar));
                cursorX = currentTextWidth;
                updateCursorOffset(i + 1);

                if (currentTextWidth >= x) break;
            }
        }
    }

    private void init(final Context context) {
        // fillColor must be read before textPaint is created, because the paint takes its colour
        // from it.
        fillColor = PSApplication.getInstance().getPreferences().getInt("COLLAGE_TEXT_EDITOR_FILL_COLOR");
        initDefaultColor();
        this.context = context;

        final Resources resources = PSApplication.getInstance().getResources();
        rotateIcon = BitmapFactory.decodeResource(resources, R.drawable.rotate_handle);
        rotationHelper = new RotationGestureHelper(this);
        scaleHandler = new ScaleHandler(this);
        scaleDetector = new ScaleGestureDetector(this.context, scaleHandler);

        borderPaint = new Paint();
        borderPaint.setStrokeWidth(1.0f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);

        handleColor = resources.getColor(R.color.belnebex_filled_button_background_normal);

        baseTextSize = resources.getDimensionPixelSize(R.dimen.text_editor_text_size);
        textSize = baseTextSize;

        textPaint = new TextPaint();
        textPaint.setColor(fillColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        setFocusableInTouchMode(true);

        // The box for empty text is the cursor width plus three paddings wide.
        cursorWidth = textPaint.measureText(cursorChar);
        layoutWidth = (int) (cursorWidth + figurePadding * 3);

        setAlignment(PSApplication.getInstance().getPreferences().getInt("TEXT_EDITOR_FONT_ALIGN"));

        // An empty placeholder layout, so line counts, widths and getText work before the first
        // layoutText call.
        textLayout = new StaticLayout("", textPaint, 0, alignment, 0.0f, 0.0f, false);
        cursorLayout = new StaticLayout(cursorChar.subSequence(0, 1), textPaint, layoutWidth, alignment, 1.0f, 0, false);

        // The static bitmap has to exist before setRotationAngle, which sizes the hit squares from
        // its height.
        if (handleBitmap == null) {
            handleBitmap = BitmapFactory.decodeResource(resources, R.drawable.drag_handle);
        }

        handleQuad = new TransformBuffer();
        bodyQuad = new TransformBuffer();
        innerQuad = new TransformBuffer();

        topLeftHandle = new RectF();
        topRightHandle = new RectF();
        bottomLeftHandle = new RectF();
        bottomRightHandle = new RectF();
        topMidHandle = new RectF();
        bottomMidHandle = new RectF();

        // Builds the quads and hit squares once so they exist before the first touch.
        setRotationAngle(0.0f);

        dimPaint = new Paint();
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(Color.BLACK);
        dimPaint.setAlpha(80);
        dimPaint.setAntiAlias(true);

        // SRC_OUT draws the dim only where the layer is still empty.
        dimPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setColor(0);
        clearPaint.setAntiAlias(true);

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        rotateHandlePaint = new Paint();
        rotateHandlePaint.setColor(Color.YELLOW);

        editText = new CustomEditText(this.context);
        editText.setSingleLine(false);
        // Keep the enter key for new lines instead of an IME action
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        editText.setInputType(524288);

        // The IME next action ends editing. onCreateInputConnection asks for that same action.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    stopEditing();
                    handled = true;
                }
                return handled;
            }
        });

        // Every key is consumed except BACK while a listener is set. BACK then goes through so
        // onKeyPreIme and the system can close the keyboard. Other keys are passed to the
        // listener. Without a listener, every key, BACK included, is consumed.
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = true;

                if (editorListener != null) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) result = false;
                    else editorListener.onKey(v, keyCode, event);
                }

                return result;
            }
        });

        // Mirrors every edit in the hidden editText into textBuilder. beforeTextChanged keeps the
        // replaced chars. onTextChanged skips the prefix shared by old and new chars, deletes the
        // rest of the old ones before the cursor and inserts the rest of the new ones. For
        // example, "ab" to "abc" gives start 2, before 0, count 1, so "c" is inserted.
        textWatcher = new TextWatcher() {
            private String replaced = "";

            @Override
            public void onTextChanged(final CharSequence theCharSequence, final int start, final int before, int count) {
                final String added = theCharSequence.subSequence(start, start + count).toString();
                int same = 0;
                while (same < before && same < count && replaced.charAt(same) == added.charAt(same)) {
                    same++;
                }

                if (before > same) {
                    deleteChars(before - same);
                }

                if (count > same) {
                    insertText(added.substring(same));
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, int count, int after) {
                replaced = s.subSequence(start, start + count).toString();
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        };

        editText.addTextChangedListener(textWatcher);

        // The field stays visible but 3 by 3 pixels with a transparent background. It needs a
        // place in the window so it can take focus and keyboard input.
        editText.setVisibility(VISIBLE);

        editText.setLayoutParams(new RelativeLayout.LayoutParams(3, 3));
        editText.setBackgroundColor(Color.TRANSPARENT);

        // The field is added only for an Activity context. onAttachedToWindow applies the same
        // check when adding it again.
        if (this.context != null && this.context instanceof Activity) {
            ViewGroup rootView = (ViewGroup) ((Activity) this.context).getWindow().getDecorView().getRootView();
            rootView.addView(editText);
        }

        if (Build.VERSION.SDK_INT >= 15) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Moves the shadow handle relative to the text center.
     *
     * @param dy     vertical step
     * @param dx     horizontal step
     * @param width  divisor for the horizontal distance to the center
     * @param height divisor for the vertical distance to the center
     */
    void scaleShadowHandle(int dy, int dx, int width, int height) {
        // Works in unrotated space. Each step is scaled by how far the handle is from the centre
        // on that axis, divided by width or height, and a positive step moves it toward the
        // centre. For example, centre x 500, handle x 400, width 100 and dx 10 give a ratio of 1,
        // so the handle moves to 410 before it is rotated back.
        float ratioX = Math.abs(textRect.centerX() - rotateHandle.x) / width;
        float ratioY = Math.abs(textRect.centerY() - rotateHandle.y) / height;
        PointF point = rotatePoint(rotateHandle, -rotation);
        point.x += ratioX * (textRect.centerX() > point.x ? dx : -dx);
        point.y += ratioY * (textRect.centerY() > point.y ? dy : -dy);
        rotateHandle = rotatePoint(point, rotation);
    }

    void stopMoving() {
        moving = false;
    }

    private void updateCursorOffset(int offset) {
        // Adds the length plus one newline for every line above lineIndex. For example, lines "ab"
        // and "cde", lineIndex 1 and offset 2 give cursorPos 3 + 2 = 5.
        int lineOffset = 0;

        if (lines.length > 0)
            for (int i = 0; (i < lineIndex) && (i < lines.length); i++) {
                lineOffset += lines[i].length() + 1;
            }

        cursorPos = offset + lineOffset;
    }

    private void updateCursorX(int offset2) {
        int lineOffset = 0;
        cursorX = 0.0f;

        // Turns the offset in the whole text into an offset in the cursor's line by taking off
        // each earlier line and its newline.
        if (offset2 > 0) {
            for (int i = 0; i < lineIndex; i++) {
                offset2 -= lines[i].length() + 1;
            }
        }

        if (lines != null) {
            float textWidth = 0.0f;

            if (lines.length > lineIndex)
                textWidth = textPaint.measureText(lines[lineIndex].subSequence(0, offset2).toString());

            // A prefix that measures zero is replaced by the width of the whole line.
            if (lines.length > lineIndex && textWidth == 0) {
                textWidth = textPaint.measureText(lines[lineIndex]);
            }
            // Adds the blank space that the alignment leaves in front of the line. That is all the
            // spare width for opposite alignment and half of it for centred. When the cursor sits
            // past the last stored line after a trailing newline, it goes at the right edge, or at
            // the middle when centred.
            if (alignment == StaticLayout.Alignment.ALIGN_OPPOSITE) {
                if (lineIndex < lines.length) {
                    lineOffset = (int) (textLayout.getWidth()
                            - textPaint.measureText(lines[lineIndex]));
                    lineOffset = lineOffset >= 0 ? lineOffset : 0;
                } else {
                    lineOffset = (int) (textLayout.getWidth() - cursorWidth);
                }
            } else if (alignment == StaticLayout.Alignment.ALIGN_CENTER) {
                if (lineIndex < lines.length) {
                    lineOffset = (int) ((textLayout.getWidth()
                            - textPaint.measureText(lines[lineIndex])) / 2);
                    lineOffset = lineOffset >= 0 ? lineOffset : 0;
                } else if (cursorPos > 0) {
                    if (String.valueOf(textBuilder.charAt(cursorPos - 1)).equals("\n")) {
                        lineOffset = textLayout.getWidth() / 2;
                    }
                }
            }
            cursorX = textWidth + lineOffset;
        }
    }


    public final int getTextureId() {
        return textureId;
    }

    public final DrawType getDrawType() {
        return drawType;
    }

    public final int getFillColor() {
        // Runs the preference check on every read.
        initDefaultColor();

        return fillColor;
    }

    public final int getTextAlpha() {
        return textAlpha;
    }

    public final int getShadowOpacity() {
        return shadowOpacity;
    }

    public final int getFrameId() {
        return frameId;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public final void disableEditing() {
        editing = false;
        invalidate();
    }

    public final Bitmap getFigureBitmap() {
        return figureBitmap;
    }

    public final void growFrame() {
        // Left moves right by two paddings and bottom down by four. When not editing, the next
        // layoutText keeps the width and height, so the box moves right by 40 and down by 80 px
        // with the default padding of 20.
        textRect.left += 2 * figurePadding;
        textRect.bottom += 4 * figurePadding;

        invalidate();
    }

    public final int getShadowColor() {
        return shadowColor;
    }

    public final int getShadowTint() {
        return shadowTint;
    }

    /**
     * Both bitmaps are recycled and their fields cleared, so they must not be drawn again until
     * setFrameId or other setters supply new ones.
     */
    public final void releaseBitmaps() {
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        if (figureBitmap != null) {
            figureBitmap.recycle();
            figureBitmap = null;
        }
    }

    /**
     * @return whether or not keyboard size adjustment has occurred
     */

    public final boolean isKeyboardAdjusted() {
        return keyboardAdjusted;
    }

    @Override
    public final Object toCookie() {
        // Sizes and positions are divided by the size of textBounds so the cookie can be restored
        // into bounds of another size. For example, a base size of 40, scale 1.5 and a bounds
        // height of 1200 store 0.05, and restoring into a height of 800 gives a text size of 40.
        final int lineCount = textLayout.getLineCount();
        final float widthRatio = (float) textLayout.getWidth() / textBounds.width();
        final float heightRatio = (float) textLayout.getHeight() / textBounds.height();
        final float textSizeScale = (baseTextSize * textScale) / textBounds.height();
        // The origin is the first point of innerQuad, the rotated top left corner inside the
        // padding, measured from the left and top of the bounds.
        final float textXScale = (innerQuad.getPoints()[0] - textBounds.left) / textBounds.width();
        final float textYScale = (innerQuad.getPoints()[1] - textBounds.top) / textBounds.height();

        final TextCookie cookie = new TextCookie(textSizeScale, textXScale, textYScale, rotation,
                textBuilder.toString(), widthRatio, heightRatio, lineCount,
                textLayout.getPaint().getTypeface(),
                textLayout.getPaint().getColor(),
                alignment,
                outlineScale,
                outlineColor,
                textureId,
                figureOpacity,
                shadowDx,
                shadowDy,
                shadowRadius,
                shapeType,
                drawType,
                frameId,
                figureFlag,
                backgroundColor,
                shadowOpacity, (float) figurePadding / textLayout.getHeight(),
                textRect.left / textBounds.width(), textRect.top / textBounds.height(),
                rotateHandle.x / textBounds.width(), rotateHandle.y / textBounds.height(),
                textAlpha, backgroundAlpha);

        return cookie;
    }

    /**
     * @param outlineScale outline width relative to the width of a "T" glyph
     */
    public final void setOutlineScale(final float outlineScale) {
        // outlineWidth, the width of a "T" glyph times the scale, grows bodyQuad and shifts the
        // drawing in onDraw. The stroke itself is drawn at the text size times the scale. For
        // example, a "T" 20 px wide at scale 0.1 gives an outlineWidth of 2.
        outlineWidth = textLayout.getPaint().measureText("T") * outlineScale;
        this.outlineScale = outlineScale;
    }

    public final void setTextureId(final int textureId) {
        this.textureId = textureId;

        // The texture tiles in both directions. setFillColor clears the shader again, so the last
        // of the two calls decides how the text is filled.
        if (this.textureId != -1) {
            final Bitmap bmp = TextureManager.getInstance().getTextureBitmap(textureId);
            shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            shader = null;
        }
    }

    /**
     * Updates the bounds in which the text can be edited.
     *
     * @param bounds the new Rect
     */

    public final void setTextBounds(final Rect bounds) {
        // Puts an empty, cursor-sized box in the middle of the bounds. For example, bounds 1080
        // wide and a layoutWidth of 80 give left 500.
        textBounds = (bounds == null) ? defaultBounds() : bounds;

        textRect.left = (textBounds.left + (((textBounds.right - textBounds.left) / 2))) - layoutWidth / 2;

        // When the centred box would start left of zero, it is placed at the centre of the view
        // instead, and the right and bottom of the Rect held in textBounds are set to the view
        // size.
        if (textRect.left < 0) {
            textRect.left = getWidth() / 2;
            textRect.top = getHeight() / 2 - cursorLayout.getHeight() / 2;
            textBounds.right = getWidth();
            textBounds.bottom = getHeight();
        } else {
            textRect.top = textBounds.top + (textBounds.height() / 2 -
                    (cursorLayout.getHeight() / 2));
            textRect.bottom = textRect.top + cursorLayout.getHeight() + figurePadding * 2;
            textRect.right = textRect.left + (layoutWidth);
        }

        savedBottom = textRect.bottom;
        savedLeft = textRect.left;

        // Only on the first call, the shadow handle is put on the box centre, which gives no
        // shadow offset.
        if (rotateHandle.x == -1 && rotateHandle.y == -1) {
            rotateHandle.x = textRect.centerX();
            rotateHandle.y = textRect.centerY();
            updateShadow();
        }
    }

    public final void setTextTypeface(final Typeface typeface) {
        textLayout.getPaint().setTypeface(typeface);
        invalidate();
    }

    /**
     * @param textCookie cookie object to be used to restore state.
     * @param onLoad     true the cookie is being restored when loaded, false otherwise
     */

    public final void restoreCookie(final TextCookie textCookie, final boolean onLoad) {
        restoreCookieAt(textCookie, onLoad, -1);
    }

    /**
     * @param textCookie cookie object to be used to restore state.
     * @param onLoad     true the cookie is being restored when loaded, false otherwise
     * @param edge       if not -1, align to edge
     */

    public final void restoreCookieAt(TextCookie textCookie, boolean onLoad, int edge) {
        Typeface typeface = textCookie.getTypeface();
        // Recorded before the typeface changes, because the edge mode refits the size only when
        // the typeface differs.
        boolean sameTypeface = textLayout.getPaint().getTypeface() == typeface;

        setTextTypeface(typeface);
        PSApplication.getInstance().getPreferences().putString("TEXT_EDITOR_FONT", textCookie.getFontId());

        // Load mode: rebuilds text, size and position from the cookie. The text size is the stored
        // fraction times the bounds height, and textScale is worked out again from it.
        if (onLoad) {
            textSize = (int) (textCookie.getTextSize() * textBounds.height());
            textPaint.setTextSize(textSize);
            textScale = (float) textSize / baseTextSize;
            cursorLayout = new StaticLayout("|", textPaint, layoutWidth, alignment, 1.0f, 0.0f, false);
            textBuilder.delete(0, textBuilder.length());
            textBuilder.append(textCookie.getText());

            // The watcher is taken off while the hidden field is filled. Otherwise setting its
            // text would pass the whole text to insertText a second time.
            editText.removeTextChangedListener(textWatcher);
            editText.setText(textBuilder);
            editText.setSelection(editText.length());
            editText.addTextChangedListener(textWatcher);

            layoutText();

            float width = textRect.width();
            float height = textLayout.getHeight() + figurePadding * 2;

            // The restored box is centred by the bounds width and height, without adding the
            // bounds left and top.
            textRect.left = (textBounds.width() - width) / 2;
            textRect.top = (textBounds.height() - height) / 2;
            textRect.right = textRect.left + width;
            textRect.bottom = textRect.top + textLayout.getHeight() + figurePadding * 2;

            updateCenter();
            setRotationAngle(textCookie.getAngle());
            savedRotation = rotation;
            // editorListener is used here without a null check, so a listener must be set before a
            // cookie is loaded.
            editorListener.onMultilineChanged(textCookie.getLineCount() > 1);

        } else if (edge != -1) {

            if (!sameTypeface) {
                fitTextSize();
            }

            if (PSApplication.isLandscape()) {
                if (textRect.right > edge) {
                    textRect.left = edge - maxLineWidth - figurePadding;
                }
            } else {
                if (textRect.bottom > edge) {
                    textRect.bottom = edge;
                }
            }
        } else {
            textSize = (int) (textCookie.getTextSize() * textBounds.height());
            textPaint.setTextSize(textSize);
            textScale = (float) textSize / baseTextSize;
        }

        alignment = textCookie.getAlignment();

        outlineScale = textCookie.getOutlineScale();
        setOutlineScale(outlineScale);
        outlineColor = textCookie.getOutlineColor();

        textureId = textCookie.getTextureId();
        setFrameId(textCookie.getFrameId());

        // A texture id other than -1 takes the place of the stored text colour.
        if (textureId != -1) {
            setTextureId(textureId);
        } else {
            setFillColor(textCookie.getTextColor());
        }

        figureOpacity = textCookie.getFigureOpacity();
        textAlpha = textCookie.getTextAlpha();
        backgroundAlpha = textCookie.getBackgroundAlpha();
        shadowDx = textCookie.getShadowDx();
        shadowDy = textCookie.getShadowDy();
        shadowRadius = textCookie.getShadowRadius();

        // Shadow state is restored only when a listener is set. A nonzero radius turns the shadow
        // handle back on at its saved fraction of the bounds.
        if (editorListener != null) {
            if (shadowRadius != 0) {
                editorListener.onShadowChanged(true);
                rotationMode = true;
                rotateHandle.x = textCookie.getHandleX() * textBounds.width();
                rotateHandle.y = textCookie.getHandleY() * textBounds.height();

                // On load the box has been centred again, so the handle keeps its saved offset
                // from the box corner. For example, a saved left of 100 and a handle x of 150 put
                // the handle 50 px right of the new left edge.
                if (onLoad) {
                    float shadowX = textCookie.getLeft() * textBounds.width();
                    float shadowY = textCookie.getTop() * textBounds.height();

                    shadowX = shadowX - rotateHandle.x;
                    shadowY = shadowY - rotateHandle.y;

                    rotateHandle.x = textRect.left - shadowX;
                    rotateHandle.y = textRect.top - shadowY;
                }
            } else {
                editorListener.onShadowChanged(false);
                setRotating(false);
                resetShadow();
            }
        }

        shapeType = textCookie.getShapeType();
        drawType = textCookie.getDrawType();
        figureFlag = textCookie.getFigureFlag();
        backgroundColor = textCookie.getBackgroundColor();
        shadowOpacity = textCookie.getShadowOpacity();
        invalidate();
    }

    public final void setDrawType(final DrawType drawType) {
        this.drawType = drawType;
    }

    public final void setShapeType(final ShapeType shapeType) {
        this.shapeType = shapeType;

        // Only an unrotated full width figure is laid out again and re-centred at once.
        if (this.shapeType == ShapeType.FULL_WIDTH_FIGURE && rotation == 0.0f) {
            layoutText();
            updateCenter();
        }
        invalidate();
    }

    public final void setSelectionManager(SelectionManager sm) {
        this.selectionManager = sm;
    }

    public final void setEditorListener(TextEditorListener listener) {
        editorListener = listener;
    }

    public final void setSizeListener(TextSizeListener listener) {
        sizeListener = listener;
    }

    /**
     * @param text the characters typed at the cursor
     */
    public final void insertText(final String text) {
        // A newline is inserted only when the cursor is not at the start of the text and the
        // character before it is not a newline. Leading and blank lines are dropped, but the
        // multiline callback still runs.
        if (text.equals("\n")) {
            if (cursorPos > 0 && textBuilder.length() > 0
                    && !String.valueOf(textBuilder.charAt(cursorPos - 1)).equals("\n")) {
                textBuilder.insert(cursorPos, text);
                lines = textBuilder.toString().split("\n");
                cursorX = 0.0f;
                lineIndex++;
                refreshText();

                // The new line is empty, so the cursor is placed where the alignment starts that
                // line: at the right edge for opposite alignment, in the middle for centred.
                if (alignment == StaticLayout.Alignment.ALIGN_OPPOSITE) {
                    if (lineIndex < lines.length) {
                        cursorX = (int) (textLayout.getWidth() - textPaint.measureText(lines[lineIndex]));
                    } else {
                        cursorX = textLayout.getWidth();
                    }
                } else if (alignment == StaticLayout.Alignment.ALIGN_CENTER) {
                    if (lineIndex < lines.length) {
                        cursorX = (int) ((textLayout.getWidth() - textPaint.measureText(lines[lineIndex])) / 2.0f);
                    } else {
                        cursorX = textLayout.getWidth() / 2;
                    }
                }

                // cursorPos steps over the newline, then updateCursorOffset(0) sets it to the
                // start of the new line from lineIndex.
                cursorPos++;
                updateCursorOffset(0);
            }

            if (editorListener != null && hasMultipleLines()) {
                editorListener.onMultilineChanged(true);
            }
        } else if (alignment == StaticLayout.Alignment.ALIGN_NORMAL) {
            // With normal alignment the line never shifts, so cursorX advances by the width of the
            // inserted text and cursorPos by its length.
            textBuilder.insert(cursorPos, text);
            lines = textBuilder.toString().split("\n");
            cursorX += textPaint.measureText(text);
            cursorPos += text.length();
        } else {
            textBuilder.insert(cursorPos, text);
            lines = textBuilder.toString().split("\n");
            // The layout is redone before placing the cursor, because the line's starting offset
            // depends on the new layout width.
            refreshText();
            updateCursorX(cursorPos + text.length());
            cursorPos += text.length();
        }

        refreshText();
        invalidate();
    }

    public final void setRotating(final boolean value) {
        if (value) {
            // Puts the shadow handle one icon height straight above the box centre.
            rotateHandle.x = textRect.centerX();
            rotateHandle.y = textRect.centerY() - rotateIcon.getHeight();
            updateShadow();
        }

        rotationMode = value;
        invalidate();
    }

    /**
     * @param helper the gesture helper
     */
    @Override
    public final boolean rotateBy(RotationGestureHelper helper) {
        moving = false;

        // The helper's angle is taken away from the current rotation.
        final float newRotation = rotation - helper.getAngle();

        setRotationAngle(newRotation);
        refreshText();
        layoutText();
        updateCenter();
        invalidate();
        return true;
    }

    @Override
    public final int[] renderPixels(Bitmap bitmap, Object cookie) {
        // Copies the bitmap into an int array, runs TextRenderer on that array with the cookie on
        // the calling thread, and returns the array.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        new TextRenderer(pixels, bitmap.getWidth(), bitmap.getHeight(), null, (TextCookie) cookie).run();
        return pixels;
    }

    @Override
    public final ComponentType getComponentType() {
        return ComponentType.TEXT;
    }

    /**
     * @param angle the rotation angle of the text
     */

    public final void setRotationAngle(final float angle) {
        if (rotation != angle) {
            // The shadow handle turns with the box by the change in angle, around the box centre,
            // and the shadow offset is worked out again.
            rotateHandle = rotatePoint(rotateHandle, angle - rotation);
            updateShadow();
        }

        rotation = angle;
        // bodyQuad uses textRect grown by outlineWidth on all sides, so touches on the outline
        // count as touching the text.
        final RectF outlineBounds = new RectF(textRect);
        final float outlineScale = this.outlineWidth;

        outlineBounds.left -= outlineScale;
        outlineBounds.top -= outlineScale;
        outlineBounds.right += outlineScale;
        outlineBounds.bottom += outlineScale;

        bodyQuad.setRect(outlineBounds);
        bodyQuad.setPivot(centerX, centerY);

        handleQuad.setBounds(textRect.left - handleBitmap.getHeight(),
                textRect.top - handleBitmap.getHeight(),
                textRect.left,
                textRect.top);
        // handleQuad turns around the centre of textRect, while bodyQuad and innerQuad turn around
        // centerX and centerY.
        handleQuad.setPivot(textRect.left + (textRect.right - textRect.left) / 2,
                textRect.top + (textRect.bottom - textRect.top) / 2);

        bodyQuad.setAngle(rotation);
        handleQuad.setAngle(rotation);

        innerQuad.setBounds(textRect.left + figurePadding,
                textRect.top + figurePadding,
                textRect.right - figurePadding,
                textRect.bottom - figurePadding);
        innerQuad.setPivot(centerX, centerY);
        innerQuad.setAngle(rotation);

        // The code reads points 0-1, 2-3, 4-5 and 6-7 of bodyQuad as the top left, top right,
        // bottom right and bottom left corners. Each hit square is twice the handle bitmap height
        // on a side.
        topLeftHandle.set(bodyQuad.getPoints()[0] - handleBitmap.getHeight(),
                bodyQuad.getPoints()[1] - handleBitmap.getHeight(),
                bodyQuad.getPoints()[0] + handleBitmap.getHeight(),
                bodyQuad.getPoints()[1] + handleBitmap.getHeight());

        topRightHandle.set(bodyQuad.getPoints()[2] - handleBitmap.getHeight(),
                bodyQuad.getPoints()[3] - handleBitmap.getHeight(),
                bodyQuad.getPoints()[2] + handleBitmap.getHeight(),
                bodyQuad.getPoints()[3] + handleBitmap.getHeight());

        bottomLeftHandle.set(bodyQuad.getPoints()[6] - handleBitmap.getHeight(),
                bodyQuad.getPoints()[7] - handleBitmap.getHeight(),
                bodyQuad.getPoints()[6] + handleBitmap.getHeight(),
                bodyQuad.getPoints()[7] + handleBitmap.getHeight());

        bottomRightHandle.set(bodyQuad.getPoints()[4] - handleBitmap.getHeight(),
                bodyQuad.getPoints()[5] - handleBitmap.getHeight(),
                bodyQuad.getPoints()[4] + handleBitmap.getHeight(),
                bodyQuad.getPoints()[5] + handleBitmap.getHeight());

        // The middle handles sit at the midpoints of the bottom edge, points 6 and 4, and the top
        // edge, points 0 and 2.
        float pointX = bodyQuad.getPoints()[6] + (bodyQuad.getPoints()[4] - bodyQuad.getPoints()[6]) / 2;
        float pointY = bodyQuad.getPoints()[7] + (bodyQuad.getPoints()[5] - bodyQuad.getPoints()[7]) / 2;

        bottomMidHandle.set(pointX - handleBitmap.getHeight(),
                pointY - handleBitmap.getHeight(),
                pointX + handleBitmap.getHeight(),
                pointY + handleBitmap.getHeight());

        pointX = bodyQuad.getPoints()[0] + (bodyQuad.getPoints()[2] - bodyQuad.getPoints()[0]) / 2;
        pointY = bodyQuad.getPoints()[1] + (bodyQuad.getPoints()[3] - bodyQuad.getPoints()[1]) / 2;

        topMidHandle.set(pointX - handleBitmap.getHeight(),
                pointY - handleBitmap.getHeight(),
                pointX + handleBitmap.getHeight(),
                pointY + handleBitmap.getHeight());
    }


    public final void setFigureOpacity(final int opacity) {
        figureOpacity = opacity;
    }

    /**
     * @param bounds the rectangle to hold the text view's bounds
     */

    public final void setBounds(final Rect bounds) {
        // Unlike setTextBounds, only the bounds are replaced. textRect and the shadow handle stay
        // as they are.
        textBounds = bounds == null ? defaultBounds() : bounds;
    }

    /**
     * @param showControls the flag determining if the control handles should be drawn in the
     *                     {@link View#onDraw} method.
     */

    public final void setShowControls(final boolean showControls) {
        this.showControls = showControls;
        invalidate();
    }

    public final float getOutlineScale() {
        return outlineScale;
    }

    /**
     * @param touchEnabled the flag indicating whether touch interaction with the text object is enabled
     */

    public final void setTouchEnabled(final boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * @param bottom the coordinate represeting the bottom of the component
     */

    public final void setBottomEdge(float bottom) {
        // Moves the box so its bottom sits at the given value, keeping its height. The old bottom
        // is saved for restoreBounds.
        keyboardAdjusted = true;
        savedBottom = textRect.bottom;
        textRect.set(textRect.left, bottom - textRect.height(), textRect.right, bottom);
        updateCenter();
    }

    public final void setOutlineColor(final int outlineColor) {
        this.outlineColor = outlineColor;
    }

    /**
     * UnLocks the component
     */

    public final void unlock() {
        locked = false;
    }

    /**
     * @param left the coordinate represeting the left edge of the component
     */

    public final void setLeftEdge(float left) {
        // The given value becomes the right edge of the box, keeping its width. The old left and
        // bottom are saved for restoreBounds.
        keyboardAdjusted = true;
        savedBottom = textRect.bottom;
        savedLeft = textRect.left;
        textRect.set(left - textRect.width(), textRect.top, left, textRect.bottom);
        updateCenter();
    }

    /**
     * @param count the number of characters deleted.
     */

    public final void deleteChars(final int count) {
        StringBuilder lastLine;

        // Each pass works like one backspace at cursorPos. At the very start of the text the
        // cursor is moved forward one place first, so the first character is removed.
        for (int ignored = 0; ignored < count; ignored++) {

            if (textBuilder.length() > 0) {
                if (cursorPos == 0) {
                    cursorPos++;

                    if (lineIndex == 0 && String.valueOf(textBuilder.charAt(cursorPos - 1))
                            .equals("\n")) lineIndex++;
                }

                // Removing a newline joins the cursor's line to the one above it.
                if (String.valueOf(textBuilder.charAt(cursorPos - 1)).equals("\n")) {
                    cursorPos--;
                    textBuilder.deleteCharAt(cursorPos);
                    lineIndex--;
                    lines = textBuilder.toString().split("\n");
                    updateCursorX(cursorPos);
                } else {
                    cursorPos--;
                    textBuilder.deleteCharAt(cursorPos);

                    // If the removal leaves a newline right before the cursor, that newline goes
                    // too, so emptying a line removes it. For example, "ab\nc" with the cursor
                    // after "c" becomes "ab", with cursorPos 2 and lineIndex 0.
                    if (textBuilder.length() > 0 && cursorPos > 0) {
                        lastLine = textBuilder;

                        if (String.valueOf(lastLine.charAt(cursorPos - 1)).equals("\n")) {
                            cursorPos--;
                            lastLine.deleteCharAt(cursorPos);
                            lineIndex--;
                        }
                    }

                    layoutText();
                    updateCursorX(cursorPos);
                }
            }
        }

        if (editorListener != null) {

            if (!hasMultipleLines()) {
                editorListener.onMultilineChanged(false);
            }
        }

        refreshText();
        invalidate();
    }

    /**
     * Lock the component
     */

    public final void lock() {
        locked = true;
    }

    /**
     * @param value the new text scale
     */

    public final void setTextScale(final int value) {
        // The value is a percent where 100 gives 8.0. A value of zero or below keeps the current
        // scale, but it is still passed to scaleHandler.
        if (value > 0) {
            textScale = (8.0f * (float) value) / 100.0f;
        }

        scaleHandler.setScale(textScale);
    }

    public final int getFigureOpacity() {
        return figureOpacity;
    }

    public final void setFillColor(final int fillColor) {
        this.fillColor = fillColor;
        shader = null;
        textPaint.setColor(fillColor);
        invalidate();
    }

    public final int getOutlineColor() {
        return outlineColor;
    }

    /**
     * @param value the alignment value
     */

    public final void setAlignment(final int value) {
        // An unknown code keeps the previous alignment, but it is still written to preferences.
        switch (value) {
            case alignmentNormal:
                alignment = StaticLayout.Alignment.ALIGN_NORMAL;
                break;
            case alignmentOpposite:
                alignment = StaticLayout.Alignment.ALIGN_OPPOSITE;
                break;
            case alignmentCenter:
                alignment = StaticLayout.Alignment.ALIGN_CENTER;
                break;
        }

        updateCursorX(cursorPos);
        PSApplication.getInstance().getPreferences().putString("TEXT_EDITOR_FONT_ALIGN", String.valueOf(value));
        invalidate();
    }

    /**
     * @param frameId the texture id of the frame drawn around the text
     */

    public final void setFrameId(final int frameId) {
        this.frameId = frameId;

        if (this.frameId != -1) {
            frameBitmap = TextureManager.getInstance().getTextureBitmap(this.frameId);
        } else {
            frameBitmap = null;
        }
    }

    /**
     * @return Whether or not the text has multiple lines of text.
     */

    public final boolean hasMultipleLines() {
        // One stored line with lineIndex above zero means the text ends in a newline that split
        // dropped. For example, "ab\n" gives lines ["ab"] with lineIndex 1.
        return (lines.length > 1) || ((lines.length == 1) && (lineIndex > 0));
    }

    public final int getTextScalePercent() {
        return Math.round(((textScale * 100.0f) / 8.0f));
    }

    public final void setShadowOpacity(int opacity) {
        shadowOpacity = opacity;
    }

    /**
     * Starts editing the text of this component.
     */

    public final void startEditing() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            // Focus goes to the hidden field at once, and the keyboard is asked for 200 ms later.
            editText.requestFocus();

            postDelayed(new Runnable() {
                public void run() {
                    inputMethodManager.showSoftInput(editText,
                            2);
                }
            }, 200L);
        }

        editing = true;
        moving = false;

        // At most one blink timer runs. It starts after 100 ms and then switches every 500 ms.
        // Each tick runs off the UI thread and posts invalidate back to it.
        if (cursorTimer == null) {
            cursorTimer = new Timer();
            cursorTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    cursorVisible = !cursorVisible;
                    post(new Runnable() {

                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
            }, 100, 500);
        }
    }

    /**
     * @param value text alpha value
     */

    public final void setTextAlpha(final int value) {
        textAlpha = value;
    }

    /**
     * Stops the cursor timer and turn off edit mode.
     */

    public final void stopEditing() {
        if (cursorTimer != null) {
            try {
                cursorTimer.cancel();
            } catch (Exception ignored) {
            } finally {
                cursorTimer = null;
            }
        }

        // The keyboard is hidden and the keyboard shift undone only when the input service is
        // available.
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            editText.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            restoreBounds();
        }

        editing = false;
        invalidate();
    }

    public final void setBackgroundAlpha(final int alpha) {
        backgroundAlpha = alpha;
    }

    public final void updateShadow() {
        if (rotationMode) {
            // Works in unrotated space. The offset is the handle's distance from the centre as a
            // fraction of the box size, times 0.1. For example, a box 400 wide with the handle 100
            // px left of centre gives dx = 0.025, which onDraw multiplies by a layout width of 360
            // to get 9 px.
            final PointF unrotatedHandle = rotatePoint(rotateHandle, -rotation);
            shadowDx = (textRect.centerX() - unrotatedHandle.x) / textRect.width() * 0.1f;
            shadowDy = (textRect.centerY() - unrotatedHandle.y) / textRect.height() * 0.1f;
        } else {
            resetShadow();
        }
    }

    public final void setShadowColor(final int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public final void setShadowTint(final int value) {
        shadowTint = value;
    }

    public final boolean hasContent() {
        // A rotated component counts as having content even with no text.
        return (rotation != 0.0f) || textLayout.getText().length() > 0;
    }

    public final String getText() {
        // The cast holds because layoutText passes textBuilder.subSequence, which for
        // StringBuilder returns a String.
        return (String) textLayout.getText();
    }

    public final void restoreBounds() {
        // A saved bottom is put back before a saved left. The flag is cleared once either of them
        // has been checked.
        if (keyboardAdjusted) {
            if (savedBottom != textRect.bottom) {
                textRect.set(textRect.left, savedBottom - textRect.height(), textRect.right, savedBottom);
                updateCenter();
            } else if (savedLeft != textRect.left) {
                textRect.set(savedLeft, textRect.top, savedLeft + textRect.width(), textRect.bottom);
                updateCenter();
                savedLeft = textRect.left;
            }

            keyboardAdjusted = !keyboardAdjusted;
            invalidate();
        }
    }

    //////////////////////////////////////////////////////////////
    //          Overridden methods
    //////////////////////////////////////////////////////////////

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        // The input connection belongs to this view, with a TYPE_NULL input type and the next
        // action.
        final InputConnection inputConnection = new TextInputConnection(this, this);
        outAttrs.actionLabel = null;
        outAttrs.inputType = EditorInfo.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;

        return inputConnection;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopEditing();
        // The hidden input field leaves the window's root after the detach pass and is put back
        // when the view is attached again.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (getWindowToken() == null && editText.getParent() instanceof ViewGroup) {
                    ((ViewGroup) editText.getParent()).removeView(editText);
                }
            }
        });
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hidden field is added back only if the detach step took it out.
        if (editText.getParent() == null && this.context instanceof Activity) {
            ((ViewGroup) ((Activity) this.context).getWindow().getDecorView().getRootView()).addView(editText);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout and quads are recomputed on every frame, so state changed without a refresh still
        // shows up.
        refreshText();
        canvas.clipRect(textBounds);

        // Nothing is drawn for an empty box unless editing.
        if (!editing && textRect.isEmpty()) {
            return;
        }

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.0f);

        final boolean hasHandles = selectionManager.isSelected();

        if (hasHandles && showControls) {
            canvas.drawRect(textBounds, dimPaint);
        }

        // Everything until the matching rotate below is drawn in the box's unrotated coordinates.
        canvas.rotate(rotation, centerX, centerY);

        if (hasHandles && showControls) {
            canvas.drawRect(textRect, clearPaint);
        }

        // The figure background is left out while editing and also while the box is being dragged.
        if (shapeType != ShapeType.NONE && !editing) {
            figureRect.set(textRect.left, textRect.top, textRect.right, textRect.bottom);

            if (!moving) {
                DrawFigureBgHelper.setLayoutHeight(textBounds.height());
                DrawFigureBgHelper.setShapeHeight(textBounds.height());
                DrawFigureBgHelper.draw(canvas, shapeType,
                        figureBitmap, figureRect, textBounds, rotation, centerX, centerY, drawType, frameBitmap, figureFlag, backgroundColor, shadowOpacity);
            }
        }

        // While editing, a 1 px black frame with a white frame just outside it. Otherwise, a 7 px
        // frame in the handle colour when controls are shown.
        if (editing) {
            borderPaint.setColor(Color.BLACK);
            canvas.drawRect((textRect.left), (textRect.top),
                    (textRect.right), textRect.bottom, borderPaint);
            borderPaint.setColor(Color.WHITE);
            canvas.drawRect((textRect.left - 1), (textRect.top - 1),
                    (textRect.right + 1), textRect.bottom + 1, borderPaint);
        } else if (showControls) {
            borderPaint.setColor(handleColor);
            borderPaint.setStrokeWidth(7.0f);
            canvas.drawRect((textRect.left - 1), (textRect.top - 1),
                    (textRect.right + 1), textRect.bottom + 1, borderPaint);
        }

        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // Moves to the text origin inside the padding, pulled back by outlineWidth. The next
        // translate adds back the rounded outline width.
        canvas.translate(textRect.left + figurePadding - outlineWidth,
                textRect.top + figurePadding - outlineWidth);

        final TextPaint paint = textLayout.getPaint();
        // A stroked copy of the text paint for the outline. The stroke is zero while dragging so
        // moving stays cheap.
        final TextPaint outlinePaint = new TextPaint(paint);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);

        if (outlineScale > 0.0f && !moving) {
            outlinePaint.setColor(outlineColor);
            outlinePaint.setStrokeWidth(paint.getTextSize() * outlineScale);
        } else {
            outlinePaint.setStrokeWidth(0.0f);
        }

        final StaticLayout outlineLayout = new StaticLayout(textLayout.getText(), outlinePaint,
                textLayout.getEllipsizedWidth(), textLayout.getAlignment(), 1.0f, 0.0f, false);

        if (rotationMode) {
            // The shadow layer is set on the shared text paint, with its offset in pixels from the
            // fractions in shadowDx and shadowDy. shadowRadius is worked out from that offset and
            // saved by toCookie.
            paint.setShadowLayer(10.0f, shadowDx * textLayout.getWidth(), shadowDy * textLayout.getHeight(), Color.BLACK);
            shadowRadius = (shadowDy != 0.0f ? shadowDy * textLayout.getHeight() : shadowDx * textLayout.getWidth()) / 10.0f;
        }

        final int inset = Math.round(outlineWidth);
        canvas.translate(inset, inset);
        // Layer big enough for the outline and the shadow offset
        canvas.saveLayer(-inset + (shadowDx < 0.0f ? shadowDx : 0.0f) * outlineLayout.getWidth(),
                -inset + (shadowDy < 0.0f ? shadowDy : 0.0f) * outlineLayout.getHeight(),
                textLayout.getWidth() + inset * 2 + (shadowDx > 0.0f ? shadowDx : 0.0f) * outlineLayout.getWidth(),
                textLayout.getHeight() + inset * 2 + (shadowDy > 0.0f ? shadowDy : 0.0f) * outlineLayout.getHeight(),
                null, Canvas.MATRIX_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
        // The outline is drawn into the layer made above, and restore composites that layer onto
        // the canvas.
        TextRenderer.drawOutline(canvas, textLayout, outlineLayout);
        canvas.restore();

        if (shader == null) {
            // Plain text is left out when its colour is fully transparent.
            if (Color.alpha(textLayout.getPaint().getColor()) != 0) {
                textLayout.draw(canvas);
            }
        } else {
            final TextPaint texturePaint = textLayout.getPaint();
            final int savedAlpha = texturePaint.getAlpha();
            final Shader savedShader = texturePaint.getShader();
            // The texture is drawn with figureOpacity as alpha, for example 50 gives 127. Alpha
            // and shader are put back afterwards, so the paint keeps its plain colour state.
            texturePaint.setAlpha((int) (figureOpacity / 100.0 * 255.0));
            texturePaint.setShader(shader);
            textLayout.draw(canvas);
            texturePaint.setAlpha(savedAlpha);
            texturePaint.setShader(savedShader);
        }

        canvas.translate(outlineWidth, outlineWidth);

        if (editing && cursorVisible) {
            // The cursor is drawn on the baseline of the cursor's line, and negative positions are
            // clamped to zero.
            cursorLine = lineIndex;

            if (cursorX < 0) {
                cursorX = 0;
            }

            canvas.drawText(cursorChar, cursorX - cursorWidth / 2, textLayout.getLineBaseline(cursorLine), textPaint);
        }

        // Restore undoes the text translations, so the corner handles are drawn in rotated box
        // coordinates.
        canvas.restore();

        if (!editing && showControls) {
            canvas.drawBitmap(handleBitmap,
                    textRect.left - (handleBitmap.getWidth() / 2),
                    textRect.top - (handleBitmap.getHeight() / 2), borderPaint);

            canvas.drawBitmap(handleBitmap,
                    textRect.right - (handleBitmap.getWidth() / 2),
                    textRect.top - (handleBitmap.getHeight() / 2), borderPaint);

            canvas.drawBitmap(handleBitmap,
                    textRect.left - (handleBitmap.getWidth() / 2),
                    textRect.bottom - (handleBitmap.getHeight() / 2), borderPaint);

            canvas.drawBitmap(handleBitmap,
                    textRect.right - (handleBitmap.getWidth() / 2),
                    textRect.bottom - (handleBitmap.getHeight() / 2), borderPaint);
        }

        // Undoes the box rotation. The shadow handle is kept in screen coordinates, so it is drawn
        // after this.
        canvas.rotate(-rotation, centerX, centerY);

        if (showControls && hasHandles && rotationMode) {
            canvas.drawBitmap(rotateIcon, rotateHandle.x - (rotateIcon.getWidth() / 2),
                    rotateHandle.y - (rotateIcon.getHeight() / 2), rotateHandlePaint);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            // BACK leaves editing. With text present it also sets suppressTap, which stops
            // layoutText from centring the box and stops a later drag from starting an edit on
            // release.
            editing = false;

            if (textBuilder.length() != 0) {
                suppressTap = true;
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean result = false;

        if (touchEnabled) {

            // Both gesture detectors get every event before the action switch.
            rotationHelper.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);

            if (event.getPointerCount() == 2) {
                multiTouch = true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    pressed = false;

                    // A long press timer is started only during editing and only if none is
                    // pending. ACTION_UP and the start of a move cancel it.
                    if (editing && longPressTimer == null) {
                        longPressTimer = new Timer();
                        longPressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (editorListener != null) {
                                            editorListener.onLongPress();
                                        }
                                    }
                                });
                            }
                        }, longPressDelay);
                    }

                    if (event.getPointerCount() == 1) {
                        // A press within 50 px of the shadow handle on both axes drags the handle
                        // instead of the text.
                        if (rotationMode &&
                                (rotateHandle.x - 50) < event.getX() && event.getX() < (rotateHandle.x + 50) &&
                                (rotateHandle.y - 50) < event.getY() && event.getY() < (rotateHandle.y + 50)) {
                            draggingRotate = true;
                        } else {
                            draggingRotate = false;
                        }

                        if (!draggingRotate) {

                            if (bodyQuad.contains(event.getX(), event.getY())) {
                                startX = event.getX();
                                startY = event.getY();
                                pressed = true;
                                // Picks the touched line from the y position measured from the
                                // text top inside the padding, then places the cursor.
                                findLineAt((int) (startY - (textRect.top + figurePadding)));
                                cursorVisible = true;
                                invalidate();
                                cursorX = 0.0f;
                                String currentLine = "";
                                int lineOffset;

                                if (lineIndex < lines.length) {
                                    currentLine = lines[lineIndex];
                                }

                                // lineOffset is where the touched line starts for its alignment,
                                // the same rule updateCursorX uses.
                                if (alignment == StaticLayout.Alignment.ALIGN_OPPOSITE) {

                                    if (lineIndex < lines.length) {
                                        lineOffset = (int) (textLayout.getWidth()
                                                - textPaint.measureText(currentLine));
                                    } else {
                                        lineOffset = (int) (textLayout.getWidth() - cursorWidth);
                                    }

                                } else if (alignment == StaticLayout.Alignment.ALIGN_CENTER) {
                                    lineOffset = (int) ((textLayout.getWidth()
                                            - textPaint.measureText(currentLine)) / 2);
                                } else {
                                    lineOffset = 0;
                                }

                                cursorX = lineOffset;
                                int locationX = (int) (startX - textRect.left);

                                // Touches within 20 px of the line start, or on an empty line, put
                                // the cursor at the start of the line. Other touches search the
                                // characters, with the padding taken off the x position.
                                if (locationX > lineOffset + 20 && currentLine.length() != 0) {
                                    placeCursorAt(locationX - figurePadding, lineOffset);
                                } else {
                                    updateCursorOffset(0);
                                }
                            }

                            // A press on the text when not editing starts a move. A press outside
                            // the text while editing ends editing. Any other press, such as one
                            // inside the text while editing or one off the text, is checked
                            // against the corner squares to start a resize.
                            if (!editing && bodyQuad.contains(event.getX(), event.getY())) {
                                moving = true;
                                touchPoint.x = event.getX();
                                touchPoint.y = event.getY();
                                downX = event.getX();
                                downY = event.getY();
                            } else if (editing && !bodyQuad.contains(event.getX(), event.getY())) {
                                stopEditing();
                            } else {
                                suppressTap = false;

                                if (topLeftHandle.contains(event.getX(), event.getY()) ||
                                        topRightHandle.contains(event.getX(), event.getY())
                                        || bottomLeftHandle.contains(event.getX(), event.getY())
                                        || bottomRightHandle.contains(event.getX(), event.getY())) {
                                    resizing = true;
                                    startX = event.getX();
                                    startY = event.getY();
                                }
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    cancelLongPress();
                    // The current rotation and scale become the base for the next corner drag.
                    savedRotation = rotation;
                    savedScale = textScale;
                    rotating = false;

                    if (!multiTouch) {
                        // A release outside the text while editing ends editing and skips the tap
                        // logic below.
                        if (!bodyQuad.contains(event.getX(), event.getY()) && editing) {
                            stopEditing();
                            invalidate();
                            break;
                        }

                        // Releasing within tapSlop clears suppressTap, so a real tap can still
                        // start editing.
                        if (Math.abs(event.getX() - downX) < tapSlop
                                && Math.abs(event.getY() - downY) < tapSlop) {
                            if (suppressTap) {
                                suppressTap = false;
                            }
                        }

                        if (!suppressTap && !locked && !resizing) {
                            // With text, a tap on the text edits it only if the component is
                            // already selected. With no text, the box is reset to the cursor
                            // height and a tap inside it starts editing.
                            if (textBuilder.length() > 0) {

                                if (bodyQuad.contains(event.getX(), event.getY())) {
                                    if (selectionManager.isSelected()) {
                                        startEditing();
                                        editorListener.onEditStarted();
                                        editorListener.onEditExistingText();
                                    }
                                }
                            } else {
                                cursorLayout = new StaticLayout(cursorChar.subSequence(0, 1), textPaint,
                                        layoutWidth, alignment, 1.0f, 0, false);
                                textRect.bottom = textRect.top + cursorLayout.getHeight()
                                        + figurePadding * 2;

                                if (textRect.contains(event.getX(), event.getY())) {
                                    startEditing();
                                    editorListener.onEditStarted();
                                }
                            }

                            refreshText();
                        }
                    }

                    multiTouch = false;
                    resizing = false;
                    moving = false;
                    pressed = false;
                    touchPoint.negate();
                    moving = false;
                    pressed = false;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    // A move starts only when both axes pass moveSlop, so a purely horizontal or
                    // vertical drag never sets moving. Starting to move while editing ends editing
                    // and keeps the current position as the one to restore.
                    if ((Math.abs(event.getX() - startX) > moveSlop &&
                            Math.abs(event.getY() - startY) > moveSlop) && !moving) {
                        if (editing) {
                            savedBottom = textRect.bottom;
                            savedLeft = textRect.left;
                            stopEditing();
                        }
                        moving = true;
                        touchPoint.x = event.getX();
                        touchPoint.y = event.getY();
                        cancelLongPress();
                    }

                    if (event.getPointerCount() == 1) {
                        if (draggingRotate) {
                            rotateHandle.x = event.getX();
                            rotateHandle.y = event.getY();
                            updateShadow();
                            invalidate();
                        } else {

                            if (resizing) {

                                // A corner drag both rotates and scales. The angle comes from the
                                // lines from the centre to the start point and to the current
                                // point, measured against savedRotation. The scale comes from the
                                // change in distance to the centre.
                                if (Math.abs(event.getX() - startX) > moveSlop &&
                                        Math.abs(event.getY() - startY) > moveSlop) {

                                    float rotationDelta = RotationGestureHelper.angleBetweenLines(centerX, centerY, startX, startY,
                                            centerX, centerY, event.getX(), event.getY());

                                    setRotationAngle(-(rotationDelta - savedRotation));
                                    refreshText();
                                    layoutText();
                                    updateCenter();
                                    updateScale(event.getX(), event.getY());
                                }
                            } else {

                                if (rotating) {
                                    updateScale(event.getX(), event.getY());
                                } else {
                                    suppressTap = true;

                                    // Box, pivot and shadow handle all move by the same finger
                                    // step, so the shadow offset stays the same while dragging.
                                    if (moving && !multiTouch) {
                                        textRect.left += (event.getX() - touchPoint.x);
                                        textRect.right += (event.getX() - touchPoint.x);
                                        textRect.top += (event.getY() - touchPoint.y);
                                        textRect.bottom += (event.getY() - touchPoint.y);
                                        centerX += (event.getX() - touchPoint.x);
                                        centerY += (event.getY() - touchPoint.y);

                                        applyTransform();

                                        rotateHandle.x += (event.getX() - touchPoint.x);
                                        rotateHandle.y += (event.getY() - touchPoint.y);

                                        touchPoint.x = event.getX();
                                        touchPoint.y = event.getY();

                                        savedBottom = textRect.bottom;
                                        savedLeft = textRect.left;

                                        updateShadow();
                                        invalidate();
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }

            // The event is consumed when the press hit the text, a corner or the shadow handle. On
            // ACTION_DOWN that also selects this component. Otherwise the result is whether it is
            // already selected.
            if (pressed || resizing || draggingRotate) {
                result = true;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (!selectionManager.isSelected()) {
                        selectionManager.select(getId());
                    }
                }
            } else {
                result = selectionManager.isSelected();
            }
        }

        return result;
    }

    public final void updateCenter() {
        // Must be called after every change to textRect, because drawing and two of the quads turn
        // around this point and not around textRect itself.
        centerX = textRect.left + textRect.width() / 2;
        centerY = textRect.top + textRect.height() / 2;
    }

    public final int getTextBottom() {
        return (int) textRect.bottom;
    }

    public final int getTextRight() {
        return (int) textRect.right;
    }

    public final int getTextTop() {
        return (int) textRect.top;
    }

    @Override
    public void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final int getTextLeft() {
        return (int) textRect.left;
    }

    public final int getBoundsLeft() {
        return textBounds.left;
    }

    public final boolean isEditing() {
        return editing;
    }

    public final void resetShadow() {
        shadowDx = 0f;
        shadowDy = 0f;
        shadowRadius = 0f;
    }

    public final ShapeType getShapeType() {
        return shapeType;
    }

    public final void centerHorizontally() {

        // Falls back to the default bounds, so centring works before any bounds are set.
        if (textBounds == null) {
            textBounds = defaultBounds();
        }

        float textWidth = textRect.width();

        // Keeps the width and moves the box so its centre is on the bounds centre, then lays it
        // out and rebuilds the quads.
        textRect.left = (textBounds.left + (textBounds.width() / 2)) - textWidth / 2;
        textRect.right = textRect.left + textWidth;
        layoutText();
        updateCenter();
        setRotationAngle(rotation);
        invalidate();
    }

    public final void centerVertically() {

        if (textBounds == null) {
            textBounds = defaultBounds();
        }

        // Keeps the height and moves the box to the vertical centre of the bounds. layoutText then
        // sets the height again from the bottom edge.
        float textHeight = textRect.height();

        textRect.top = (textBounds.top + (textBounds.height() / 2)) - textHeight / 2;
        textRect.bottom = textRect.top + textHeight;
        layoutText();
        updateCenter();
        setRotationAngle(rotation);
        invalidate();
    }

}
