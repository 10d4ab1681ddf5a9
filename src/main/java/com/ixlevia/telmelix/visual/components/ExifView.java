/*
 * Shows one labelled EXIF value that can be swapped for an inline EditText or a Spinner. Editing
 * runs in a loop: setEditTextVisible(true) focuses the field, focus opens the keyboard, Done or
 * Enter hides the keyboard and clears focus, and losing focus copies the text into the value view
 * and hides the field again. getValue always reads the value view, so an edit counts only once
 * focus has left the field. Clicks on the value are reported with this whole view as the source.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlevia.telmelix.R;

public class ExifView extends LinearLayout {

    private TextView labelView;
    private TextView valueView;
    private EditText editText;
    private Spinner spinner;
    private OnClickListener valueClickListener;

    public ExifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ExifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflates the item layout into this view; the child lookups below depend on its ids.
        inflate(getContext(), R.layout.f_exif_item, this);
        setOrientation(VERTICAL);

        int padding = getResources().getDimensionPixelSize(R.dimen.large_padding);
        setPadding(0, padding, 0, padding);

        labelView = (TextView) findViewById(R.id.exif_label_text_view);
        valueView = (TextView) findViewById(R.id.exif_value_text_view);

        editText = (EditText) findViewById(R.id.exif_value_edit_text);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is shown and the cursor moved to the end only when the input
                // manager is available.
                if (hasFocus) {
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                        editText.setSelection(editText.length());
                    }
                } else {
                    // An empty field is committed as the text "Unknown" rather than left blank.
                    if (!"".equals(editText.getText().toString())) {
                        valueView.setText(editText.getText().toString());
                    } else {
                        valueView.setText("Unknown");
                    }
                    setEditTextVisible(false);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the IME Done action or a hardware Enter key-down; every other action is
                // passed on by returning false.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Clearing focus here triggers the focus-loss branch above, which commits the
                    // text and hides the field.
                    hideKeyboard(editText);
                    return true;
                } else {
                    return false;
                }
            }
        });

        spinner = (Spinner) findViewById(R.id.exif_value_spinner);
    }

    @Override
    public void clearFocus() {
        // Clearing this view's focus also clears the field's focus, which commits any pending
        // edit.
        super.clearFocus();
        hideKeyboard(editText);
    }

    public void hideKeyboard(View view) {
        // Focus is cleared before the keyboard is hidden; the keyboard is hidden through the given
        // view's window token.
        view.clearFocus();

        InputMethodManager in =  (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (in != null) {
            in.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setSpinnerAdapter(BaseAdapter adapter, int selected) {
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    public void setEditTextInputType(int type) {
        editText.setInputType(type);
    }

    public void setEditTextVisible(boolean visible) {
        // The value text and the edit field are never both visible.
        valueView.setVisibility(visible ? GONE : VISIBLE);
        editText.setVisibility(visible ? VISIBLE : GONE);

        if (visible) {
            // Requesting focus fires the focus listener, which opens the keyboard.
            editText.requestFocus();
        }
    }

    public void setLabel(int resId) {
        labelView.setText(resId);
    }

    public void setSpinnerOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    public void setSpinnerVisible(boolean visible) {
        // Unlike the edit field, showing the spinner does not move focus.
        valueView.setVisibility(visible ? GONE : VISIBLE);
        spinner.setVisibility(visible ? VISIBLE : GONE);

    }

    public void setValue(String value) {
        valueView.setText(value);
        // Blank or "Unknown" values are not copied into the field, so the field keeps its previous
        // contents.
        if (!"".equals(value) && !"Unknown".equals(value)) {
            editText.setText(value);
        }
    }

    public void setValueOnClickListener(OnClickListener listener) {
        // The listener is kept in a field and wrapped so it receives this ExifView rather than the
        // inner TextView; calling again replaces it.
        valueClickListener = listener;
        valueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                valueClickListener.onClick(ExifView.this);
            }
        });
    }
}
