/*
 * A colour editor panel that keeps one selected colour in step across a preview image, a six-digit
 * hex field and three decimal red, green and blue fields. Text typed, pasted or confirmed in any
 * field is parsed by applyTextInput or applyHexText into selectedColor. That colour then goes
 * through setColor, which rewrites the preview and every field, and both listeners hear it.
 * setColor tags the channel fields while writing them so their watchers skip the change, and the
 * hex watcher fires only for edits that leave exactly six characters. Clicks and focus gains show
 * the soft keyboard and the preview; losing focus, the Done action or a back press commits the
 * field and hides the preview again.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.telmelix.utils.ResourceUtils;

import app.resources.ColorRes;
import app.resources.IdResources;
import app.resources.LayoutRes;

import colors.ColorChangeListener;

public class ColorPickerView extends ConstraintLayout implements CustomEditText.OnEditTextBackPressedListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener, CustomEditText.OnPasteListener, View.OnClickListener {

    /**
     * Told of every committed colour and called without a null check, so the constructor needs a
     * non-null listener.
     */
    private final OnColorChangedListener colorListener;
    private final Activity activity;
    private final ImageView colorPreview;
    private final CustomEditText hexEditText;
    private final CustomEditText redEditText;
    private final CustomEditText greenEditText;
    private final CustomEditText blueEditText;

    /**
     * Set once showKeyboard or showKeyboardForFocus asks the input method to show, cleared in
     * hideKeyboard; onBackPressed2 reads it to choose between closing the keyboard and passing the
     * back press on.
     */
    private boolean keyboardVisible = false;
    /**
     * The colour being edited; a channel field replaces only its own component of this value and
     * keeps the other two.
     */
    private int selectedColor;
    /** The colour the editor was opened on, which a cancel goes back to. */
    private int lastColor;
    /** Hears each committed colour besides the constructor's listener. */
    private ColorChangeListener pickListener;

    public interface OnColorChangedListener {
        void onColorChanged(@ColorInt int newColor);
    }

    /**
     * gradientFragment only chooses which layout is inflated; either must supply the hex and
     * channel field ids, while every use of the preview is null-checked.
     */
    public ColorPickerView(Activity activity, OnColorChangedListener colorListener, boolean gradientFragment) {
        super(activity);
        this.activity = activity;
        this.colorListener = colorListener;
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (gradientFragment) {
            inflater.inflate(LayoutRes.color_picker_gradient, this);
        } else {
            inflater.inflate(LayoutRes.color_picker, this);
        }

        colorPreview = findViewById(IdResources.color_preview);

        hexEditText = findViewById(IdResources.hex_edit_text);
        hexEditText.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        hexEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        hexEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Applies only when the text is exactly six characters, and not when a replacement
                // at index 0 swaps six characters for anything but five, as setColor's full
                // setText does; typing the last digit at the end (start 5, before 0, count 1,
                // length 6) does apply.
                if (start == 0 && (before != 5 || count != 6) || sequence.length() != 6) return;
                applyTextInput(hexEditText);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        hexEditText.setOnClickListener(this);
        hexEditText.setOnPasteListener(this);
        hexEditText.setOnEditorActionListener(this);
        hexEditText.setOnFocusChangeListener(this);
        // The first filter drops non-hex characters before LengthFilter caps the text at six, so
        // pasting "#12ab3Z" leaves "12ab3".
        hexEditText.setFilters(new InputFilter[] {
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Stays true only if every character in the range passes, and then returning
                    // null accepts the source unchanged.
                    boolean keepOriginal = true;
                    StringBuilder sb = new StringBuilder(end - start);
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        if (isAllowedChar(c)) {
                            sb.append(c);
                        } else {
                            keepOriginal = false;
                        }
                    }

                    if (keepOriginal) {
                        return null;
                    }
                    // A styled source keeps its spans on the filtered copy; plain text is returned
                    // as the builder.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(sb);
                        TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                        return sp;
                    } else return sb;
                }

                // Accepts digits and the letters a to f in either case.
                private boolean isAllowedChar(char c) {
                    return Character.isDigit(c) || Character.toLowerCase(c) == "a".charAt(0) || Character.toLowerCase(c) == "b".charAt(0) ||
                    Character.toLowerCase(c) == "c".charAt(0) || Character.toLowerCase(c) == "d".charAt(0) ||
                    Character.toLowerCase(c) == "e".charAt(0) || Character.toLowerCase(c) == "f".charAt(0);
                }
            },
            new InputFilter.LengthFilter(6)
        });

        redEditText = findViewById(IdResources.red_edit_text);
        greenEditText = findViewById(IdResources.green_edit_text);
        blueEditText = findViewById(IdResources.blue_edit_text);

        setupIntColorEditText(redEditText);
        setupIntColorEditText(greenEditText);
        setupIntColorEditText(blueEditText);

        // The window pans rather than resizes when the keyboard opens, and the keyboard is kept
        // hidden when the window gains focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setBackgroundColor(ResourceUtils.resolveThemeAttr(getContext(), ColorRes.picker_background));

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A layout pass can report zero height; the listener stays registered until a real
                // height arrives, then removes itself so the sizing runs once.
                if (getHeight() == 0) {
                    return;
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (colorPreview != null) {
                    // Makes the preview as wide as the panel is tall.
                    colorPreview.getLayoutParams().width = getHeight();
                    colorPreview.requestLayout();
                }
                invalidate();
            }
        });

        // initial settings
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The panel itself can hold focus and takes it before its children, which lets
        // requestFocus in hideKeyboard pull focus off a field.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

        // The four fields get their back-press listener only after 100 ms, so back presses before
        // then do not reach onBackPressed2.
        postDelayed(this::registerBackListeners, 100);
    }

    /**
     * Commits one field's text into selectedColor, then always calls setColor and both listeners;
     * for empty or unparsable text the previous colour is re-applied and announced again.
     */
    private void applyTextInput(TextView editText) {
        if (!editText.getText().toString().isEmpty()) {
            if (editText.getId() == IdResources.hex_edit_text) {
                try {
                    // Six hex digits parse as an opaque colour, e.g. "1a2b3c" gives 0xFF1A2B3C; a
                    // failure such as the five-digit "#12AB3" is printed and leaves selectedColor
                    // unchanged.
                    selectedColor = Color.parseColor("#" + editText.getText().toString().toUpperCase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int value;
                // Each channel value is clamped to 0..255, so "300" gives 255, and Color.rgb makes
                // the result fully opaque.
                if (editText.getId() == IdResources.red_edit_text) {
                    value = Integer.parseInt(editText.getText().toString());
                    if (value < 0) {
                        value = 0;
                    }

                    if (value > 255) {
                        value = 255;
                    }

                    selectedColor = Color.rgb(value, Color.green(selectedColor), Color.blue(selectedColor));
                } else if (editText.getId() == IdResources.green_edit_text) {
                    value = Integer.parseInt(editText.getText().toString());
                    if (value < 0) {
                        value = 0;
                    }

                    if (value > 255) {
                        value = 255;
                    }

                    selectedColor = Color.rgb(Color.red(selectedColor), value, Color.blue(selectedColor));
                } else if (editText.getId() == IdResources.blue_edit_text) {
                    value = Integer.parseInt(editText.getText().toString());
                    if (value < 0) {
                        value = 0;
                    }

                    if (value > 255) {
                        value = 255;
                    }

                    selectedColor = Color.rgb(Color.red(selectedColor), Color.green(selectedColor), value);
                }
            }
        }

        // The channel tags set inside setColor keep these field rewrites from re-entering
        // applyTextInput.
        setColor(selectedColor);
        colorListener.onColorChanged(selectedColor);
        if (pickListener != null) {
            pickListener.onColorPicked(selectedColor);
        }
    }

    private void registerBackListeners() {
        hexEditText.setOnEditTextBackPressedListener(this);
        redEditText.setOnEditTextBackPressedListener(this);
        greenEditText.setOnEditTextBackPressedListener(this);
        blueEditText.setOnEditTextBackPressedListener(this);
    }

    /**
     * Shows the keyboard for a clicked field, shows the preview and gives the blue field an end
     * margin equal to the panel height, the same width given to the preview; keyboardVisible is
     * set only when the input method manager exists.
     */
    private void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            if (colorPreview != null) {
                colorPreview.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) blueEditText.getLayoutParams();
                params.setMarginEnd(getHeight());
            }
            keyboardVisible = true;
        }
    }

    /**
     * Parses the hex field whichever field has focus, then applies and announces the colour as
     * applyTextInput does.
     */
    private void applyHexText() {
        try {
            selectedColor = Color.parseColor("#" + hexEditText.getText().toString().toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setColor(selectedColor);
        colorListener.onColorChanged(selectedColor);
        if (pickListener != null) {
            pickListener.onColorPicked(selectedColor);
        }
    }

    /**
     * Same steps as showKeyboard, reached when a field gains focus rather than on a click.
     */
    private void showKeyboardForFocus(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            if (colorPreview != null) {
                colorPreview.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) blueEditText.getLayoutParams();
                params.setMarginEnd(getHeight());
            }
            keyboardVisible = true;
        }
    }

    /**
     * Wires a channel field with Done as its editor action, a committing watcher, and the click,
     * editor and focus callbacks shared with the hex field.
     */
    private void setupIntColorEditText(CustomEditText editText) {
        editText.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-null tag marks text written by setColor, and skipping it stops setColor
                // from re-entering itself; empty text is ignored so clearing a field commits
                // nothing.
                if (editText.getTag() != null || s.length() == 0) return;
                applyTextInput(editText);
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        editText.setOnClickListener(this);
        editText.setOnEditorActionListener(this);
        editText.setOnFocusChangeListener(this);
    }

    /**
     * With applyInput true the focused field is committed first; with no focused field nothing is
     * hidden and keyboardVisible stays as it was.
     */
    public void hideKeyboard(boolean applyInput) {
        final EditText et = getFocusedEditText();
        if (et != null && applyInput) {
            applyTextInput(et);
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && et != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            keyboardVisible = false;
            if (colorPreview != null) {
                colorPreview.setVisibility(GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) blueEditText.getLayoutParams();
                params.setMarginEnd(0);
            }
            // Moving focus to the panel takes it off the field, which fires onFocusChange and
            // commits that field.
            requestFocus();
        }
    }

    @Override
    public void onPaste() {
        // The hex field is read 50 ms after the paste callback, not at once.
        postDelayed(this::applyHexText, 50);
    }

    public CustomEditText getFocusedEditText() {
        if (hexEditText.isFocused()) {
            return hexEditText;
        } else if (redEditText.isFocused()) {
            return redEditText;
        } else if (greenEditText.isFocused()) {
            return greenEditText;
        } else if (blueEditText.isFocused()) {
            return blueEditText;
        }
        return null;
    }

    /**
     * With the keyboard closed the back press goes to the activity; with it open the input is
     * committed, the keyboard hidden, and the activity told as well if it implements the listener.
     */
    @Override
    public void onBackPressed2() {
        if (!keyboardVisible) {
            activity.onBackPressed();
        } else {
            hideKeyboard(true);
            if (activity instanceof CustomEditText.OnEditTextBackPressedListener) {
                ((CustomEditText.OnEditTextBackPressedListener) activity).onBackPressed2();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Only field clicks act; the soft input mode is reset and the keyboard shown on a later
        // message.
        if (v instanceof CustomEditText) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            post(() -> showKeyboard(v));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done commits the field and hides the preview and the blue field's margin, but leaves
        // keyboardVisible unchanged.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            applyTextInput(v);
            if (colorPreview != null) {
                colorPreview.setVisibility(GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) blueEditText.getLayoutParams();
                params.setMarginEnd(0);
            }
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus commits the field that lost it; gaining focus shows the keyboard on a later
        // message, as a click does.
        if (!hasFocus) {
            if (v instanceof TextView) {
                applyTextInput((TextView) v);
            }
        } else if (v instanceof CustomEditText) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            post(() -> showKeyboardForFocus(v));
        }
    }

    /**
     * Replaces any earlier second listener; null turns it off, since every call is null-checked.
     */
    public void setColorListener(ColorChangeListener listener) {
        pickListener = listener;
    }

    public void setLastColor(@ColorInt int lastColor) {
        this.lastColor = lastColor;
    }

    public int getLastColor() {
        return lastColor;
    }

    /**
     * Updates the preview and all four fields but notifies no listener, so code can set the colour
     * without announcing it.
     */
    public void setColor(@ColorInt int selectedColor) {
        this.selectedColor = selectedColor;
        if (colorPreview != null) {
            colorPreview.setImageDrawable(new ColorDrawable(selectedColor));
        }
        // Masking drops alpha before formatting, so 0x8012AB34 becomes "12AB34".
        String hex = String.format("%06X", 0xFFFFFF & selectedColor);
        hexEditText.setText(hex);
        // Each channel field is tagged while its text is written so its watcher returns early,
        // then untagged so typing commits again.
        redEditText.setTag("change from code");
        redEditText.setText(String.valueOf(Color.red(selectedColor)));
        redEditText.setTag(null);
        greenEditText.setTag("change from code");
        greenEditText.setText(String.valueOf(Color.green(selectedColor)));
        greenEditText.setTag(null);
        blueEditText.setTag("change from code");
        blueEditText.setText(String.valueOf(Color.blue(selectedColor)));
        blueEditText.setTag(null);

        // Keeps the cursor at the end of whichever field has focus after its text was replaced.
        EditText focusedEditText = getFocusedEditText();
        if (focusedEditText != null) {
            focusedEditText.setSelection(focusedEditText.getText().length());
        }
    }
}
