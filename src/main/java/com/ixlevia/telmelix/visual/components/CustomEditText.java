/*
 * An EditText that sends a back-key release to a listener while the keyboard is showing, and
 * reports paste menu actions. Each constructor schedules a check of the host context 50 ms later,
 * and a context implementing the back listener is then installed. Without a listener, releasing
 * back clears focus and falls through to the default handling.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;

public class CustomEditText extends EditText {

    public interface OnEditTextBackPressedListener {
        void onBackPressed2();
    }

    public interface OnPasteListener {
        void onPaste();
    }

    private OnEditTextBackPressedListener backPressedListener;

    private OnPasteListener pasteListener;

    /**
     * Keeps every watcher passed to addTextChangedListener, in the order added.
     */
    private ArrayList<TextWatcher> textWatchers = new ArrayList<>();

    public CustomEditText(Context context) {
        super(context);
        attachContextListener();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachContextListener();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attachContextListener();
    }

    private void attachContextListener() {
        // The context is checked 50 ms later. A context that implements OnEditTextBackPressedListener then
        // replaces any listener set before that.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() instanceof OnEditTextBackPressedListener) {
                    attachBackListener(CustomEditText.this, (OnEditTextBackPressedListener) getContext());
                }
            }
        }, 50);
    }

    static void attachBackListener(CustomEditText editText, OnEditTextBackPressedListener listener) {
        editText.setOnEditTextBackPressedListener(listener);
    }

    public void setOnEditTextBackPressedListener(OnEditTextBackPressedListener listener) {
        backPressedListener = listener;
    }

    public void setOnPasteListener(OnPasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        textWatchers.add(watcher);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is handled here; the down event always goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (backPressedListener != null) {
                    // Returning true consumes the event, so the default back handling does not
                    // run.
                    backPressedListener.onBackPressed2();
                    return true;
                } else {
                    clearFocus();
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // super runs first, so pasted text is already inserted when onPaste fires; its result is
        // returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste && pasteListener != null) {
            pasteListener.onPaste();
        }
        return consumed;
    }
}
