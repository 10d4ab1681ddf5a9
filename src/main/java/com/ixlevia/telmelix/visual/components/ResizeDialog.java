/*
 * Shows a dialog where the user picks a new pixel width and height for the current photo, by
 * typing into two number fields or by dragging a scroll bar of preset divisors. Both fields read
 * and write one shared PhotoSizeCalculator. Text watchers keep the other field in step while the
 * aspect ratio is locked, and input filters refuse edits that would push a side past four digits.
 * Pressing OK checks the fields, detaches the watchers, shows a progress dialog and runs the
 * resize on a background ResizeThread, which reports back through ResizeListener. If the dialog is
 * dismissed without a completed resize, cancellation is reported instead.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.utils.PhotoSizeCalculator;
import com.ixlevia.telmelix.utils.UiConstants;

import logging.Logger2;
import listeners.CustomScrollBarListener;
import listeners.FragmentCallbackC;

public class ResizeDialog extends DialogFragment implements FragmentCallbackC, CustomScrollBarListener {
    public static final String TAG = "j4";

    /**
     * Gets onResized after a successful resize and onCancelled on any other dismissal. It is
     * cleared in onDestroyView, and from then on onDismiss reports nothing.
     */
    private ResizeListener listener;

    /**
     * Set by the worker thread once model.resize succeeds. onDismiss reads it to choose between
     * sending a cancel callback and staying silent.
     */
    private boolean sizeDone;

    private CustomScrollBar scrollBar;
    private AppCompatCheckBox keepRatioBox;
    private TextView sizeLabel;
    private EditText widthField;
    private EditText heightField;

    private DelayedDialog progressDialog;
    /**
     * The most recent resize thread. A new OK press interrupts it before starting another one.
     */
    private Thread worker;

    /**
     * Holds the base, current and session sizes, the lock flag and the operation limit. Every
     * watcher, filter and the worker read these.
     */
    private final PhotoSizeCalculator model = new PhotoSizeCalculator();

    /**
     * Runs after each width edit. If the text is empty and the ratio is locked, the height goes
     * back to model.currentHeight. If the user is editing (the field is focused) and the ratio is
     * locked, height becomes round(width * baseHeight / baseWidth). On a 4000x3000 base, typing
     * 800 gives 0.75 * 800 = 600. The focus test matters: the height setText fires heightWatcher,
     * but the height field is not focused, so it does not write back and loop.
     */
    private final TextWatcher widthWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            final String text = s.toString();

            if (text.equals("")) {
                if (model.keepAspectRatio) {
                    heightField.setText(String.valueOf(model.currentHeight));
                }
            } else if (widthField.isFocused()) {
                if (model.keepAspectRatio) {
                    final int width = Integer.parseInt(text);
                    final float aspectRatio = (float) model.baseHeight / model.baseWidth;
                    heightField.setText(String.valueOf(Math.round(aspectRatio * width)));
                    // If neither side still equals base divided by the bar's point, the typed size
                    // no longer matches a preset, so the bar is moved to full.
                    if (model.baseWidth / scrollBar.getPoint() != width &&
                                model.baseHeight / scrollBar.getPoint() != Integer.parseInt(heightField.getText().toString())) {
                        scrollBar.resetToFull();
                    }
                } else {
                    scrollBar.resetToFull();
                }
            }

            // Whichever branch ran, the label is shown only when the height is a number greater
            // than model.sessionHeight. Empty text hides it before parseInt could fail, and "0"
            // hides it as well.
            final String text2 = heightField.getText().toString();
            if (TextUtils.isEmpty(text2) || "0".equals(text2)) {
                sizeLabel.setVisibility(View.GONE);
            } else {
                sizeLabel.setVisibility(Integer.parseInt(text2) > model.sessionHeight ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Mirror of widthWatcher with the axes swapped. A focused height edit under a locked ratio
     * sets width = round(height * baseWidth / baseHeight), so 600 on a 4000x3000 base gives 800.
     */
    private final TextWatcher heightWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            final String text = s.toString();

            if (text.equals("")) {
                if (model.keepAspectRatio) {
                    widthField.setText(String.valueOf(model.currentWidth));
                }
            } else if (heightField.isFocused()) {
                if (model.keepAspectRatio) {
                    final int height = Integer.parseInt(text);
                    final float aspectRatio = (float) model.baseWidth / model.baseHeight;
                    widthField.setText(String.valueOf(Math.round(aspectRatio * height)));
                    if (model.baseHeight / scrollBar.getPoint() != height &&
                            model.baseWidth / scrollBar.getPoint() != Integer.parseInt(widthField.getText().toString())) {
                        scrollBar.resetToFull();
                    }
                } else {
                    scrollBar.resetToFull();
                }
            }

            // Here the label is driven by the width field compared against model.sessionWidth.
            final String text2 = widthField.getText().toString();
            if (TextUtils.isEmpty(text2) || "0".equals(text2)) {
                sizeLabel.setVisibility(View.GONE);
            } else {
                sizeLabel.setVisibility(Integer.parseInt(text2) > model.sessionWidth ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Returning an empty string drops the insertion, and returning null keeps it as typed. Every
     * inserted character is tested.
     */
    private final InputFilter digitsFilter = (source, start, end, dest, dstart, dend) -> {
        for (int i = start; i < end; i++) {
            if (!Character.isDigit(source.charAt(i))) {
                return "";
            }
        }
        return null;
    };

    // Rejects input that would make the linked dimension longer than four digits
    private final InputFilter widthLimitFilter = new InputFilter() {
        // Scratch buffer, reused on every call, that builds the text the field would hold after
        // the edit.
        final StringBuilder builder = new StringBuilder();

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Deletions (empty source) and the first input into an empty field always pass.
            // Otherwise the candidate is dest with the range dstart..dend replaced by source.
            if (source.length() > 0 && dest.length() > 0) {
                builder.setLength(0);
                builder.append(dest);
                builder.delete(dstart, dend);
                builder.insert(dstart, source);
                final String value = builder.toString();

                // With the ratio locked, the test applies to the derived height. On a 4000x3000
                // base, a width of 13334 gives round(10000.5) = 10001, which has five digits, so
                // it is rejected. With the ratio unlocked, the width text itself must stay within
                // four characters.
                if (model.keepAspectRatio) {
                    final int width = Integer.parseInt(value);
                    final float aspectRatio = (float) model.baseHeight / model.baseWidth;
                    if (String.valueOf(Math.round(aspectRatio * width)).length() > 4) {
                        return "";
                    }
                } else if (value.length() > 4) {
                    return "";
                }
            }

            return null;
        }
    };

    /**
     * Same rule as widthLimitFilter with the axes swapped. A locked ratio tests the length of the
     * width derived from the candidate height, and an unlocked one tests the height text.
     */
    private final InputFilter heightLimitFilter = new InputFilter() {
        final StringBuilder builder = new StringBuilder();

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.length() > 0 && dest.length() > 0) {
                builder.setLength(0);
                builder.append(dest);
                builder.delete(dstart, dend);
                builder.insert(dstart, source);
                final String value = builder.toString();

                if (model.keepAspectRatio) {
                    final int height = Integer.parseInt(value);
                    final float aspectRatio = (float) model.baseWidth / model.baseHeight;
                    if (String.valueOf(Math.round(aspectRatio * height)).length() > 4) {
                        return "";
                    }
                } else if (value.length() > 4) {
                    return "";
                }
            }

            return null;
        }
    };

    /**
     * Stores the limit in the model at creation, so it is already set by the time onCreateDialog
     * runs.
     */
    public static ResizeDialog newInstance(int operationLimit) {
        ResizeDialog dialog = new ResizeDialog();
        dialog.setTargetSize(operationLimit);
        return dialog;
    }

    public void setTargetSize(int value) {
        model.operationLimit = value;
    }

    public void setListener(ResizeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDragStart(CustomScrollBar csb) {
    }

    /**
     * Sets both fields to the base size divided by the bar's point; a point of 2 on a 4000x3000
     * base gives 2000x1500. The ratio lock is then forced on, because a preset always keeps the
     * proportions.
     */
    @Override
    public void onValueChanged(CustomScrollBar csb) {
        float ratio = csb.getPoint();
        widthField.setText(String.valueOf(Math.round(model.baseWidth / ratio)));
        heightField.setText(String.valueOf(Math.round(model.baseHeight / ratio)));
        model.keepAspectRatio = true;
        // Checking the box also fires onKeepRatioChanged if the state flips, which writes the same
        // value to the model again.
        keepRatioBox.setChecked(true);
    }

    @Override
    public void onDragEnd(CustomScrollBar csb) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        progressDialog = new DelayedDialog(getActivity());

        // Runs before the fields are filled from model.baseWidth and model.baseHeight below.
        model.applyOperations();

        View content = getLayoutInflater().inflate(R.layout.dialog_resize, null);
        TextView title = content.findViewById(R.id.title_text);
        title.setText(R.string.set_size);

        scrollBar = content.findViewById(R.id.scrollBar);
        scrollBar.setLabels(null);
        scrollBar.setLabelsValues(UiConstants.ratioValues);
        scrollBar.setOnProgressChangeListener(this);
        scrollBar.setCustomScrollBarListener(this);
        scrollBar.setOperation(7);
        scrollBar.setDrawProgress(false);
        scrollBar.setHintVisible(false);

        sizeLabel = content.findViewById(R.id.favorite_label);

        widthField = content.findViewById(R.id.resize_width);
        widthField.setOnFocusChangeListener(this::onWidthFocusChanged);
        heightField = content.findViewById(R.id.resize_height);
        heightField.setOnFocusChangeListener(this::onHeightFocusChanged);

        // Filters run in array order. When digitsFilter rejects a character, the limit filter
        // receives an empty source and skips its parseInt.
        widthField.setFilters(new InputFilter[] {digitsFilter, widthLimitFilter});
        heightField.setFilters(new InputFilter[] {digitsFilter, heightLimitFilter});

        // Filled before the watchers are attached at the end of this method, so these writes
        // neither link the fields nor reset the bar. The limit filters let them through because
        // both fields are still empty.
        widthField.setText(String.valueOf(model.baseWidth));
        heightField.setText(String.valueOf(model.baseHeight));
        scrollBar.setAtEnd();

        keepRatioBox = content.findViewById(R.id.keep_ratio);
        // Synced before its listener is attached, so the initial state is not written back to the
        // model.
        keepRatioBox.setChecked(model.keepAspectRatio);
        keepRatioBox.setOnCheckedChangeListener(this::onKeepRatioChanged);

        widthField.addTextChangedListener(widthWatcher);
        heightField.addTextChangedListener(heightWatcher);

        // Layout passes that report zero width are ignored and the listener stays registered. The
        // first pass with a real width removes the listener and puts the cursor at the end of the
        // width text.
        widthField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (widthField.getWidth() == 0) {
                    return;
                }
                widthField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                widthField.setSelection(widthField.length());
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Both buttons get null listeners here. setupApplyButton later replaces the positive
        // button's click handler, which stops AlertDialog from closing by itself, so validation
        // and the progress step can run first.
        builder.setView(content)
                .setCancelable(true).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();

        // getButton only returns the button once the dialog is shown, which is why the handler is
        // installed from the show listener.
        dialog.setOnShowListener(dialogInterface -> setupApplyButton(dialog, dialogInterface));

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Detaches the watchers and drops the listener, so a dismissal after this point sends no
        // cancel callback.
        widthField.removeTextChangedListener(widthWatcher);
        heightField.removeTextChangedListener(heightWatcher);
        listener = null;
        super.onDestroyView();
    }

    private void setupApplyButton(AlertDialog alertDialog, DialogInterface dialog) {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            onApplyClicked(alertDialog, view);
        });
    }

    private void hideKeyboard(View view) {
        Context context = requireContext();
        InputMethodManager imm = ContextCompat.getSystemService(context, InputMethodManager.class);
        // Returns quietly if the input method service cannot be obtained.
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void onApplyClicked(AlertDialog alertDialog, View v) {
        if (heightField.isFocused()) {
            hideKeyboard(heightField);
        } else if (widthField.isFocused()) {
            hideKeyboard(widthField);
        }

        String widthString = widthField.getText().toString();
        String heightString = heightField.getText().toString();

        // If either field is empty or exactly "0", a toast is shown and the dialog stays open.
        if (widthString.equals("") || heightString.equals("")
                || widthString.equals("0") || heightString.equals("0")) {
            AppToast.show(requireActivity(), R.string.input_dimension, AppToast.Duration.LONG);
        } else {
            int newWidth = Integer.parseInt(widthString);
            int newHeight = Integer.parseInt(heightString);

            // Removed so that nothing rewrites the fields while the resize runs. They are not
            // reattached afterwards.
            widthField.removeTextChangedListener(widthWatcher);
            heightField.removeTextChangedListener(heightWatcher);

            progressDialog.showDelayed(0L);
            // Interrupt only sets the previous thread's interrupt flag. The new worker starts
            // regardless.
            if (worker != null) {
                worker.interrupt();
            }
            worker = new ResizeThread(this, newWidth, newHeight, alertDialog);
            worker.start();
        }
    }

    /**
     * Runs on focus gain and on focus loss. Whenever the field is empty, it is refilled with
     * model.currentWidth.
     */
    private void onWidthFocusChanged(View v, boolean hasFocus) {
        String value = widthField.getText().toString();
        if (TextUtils.isEmpty(value)) {
            widthField.setText(String.valueOf(model.currentWidth));
        }
    }

    private void onHeightFocusChanged(View v, boolean hasFocus) {
        String value = heightField.getText().toString();
        if (TextUtils.isEmpty(value)) {
            heightField.setText(String.valueOf(model.currentHeight));
        }
    }

    /**
     * Only the model flag changes. The current field values stay as they are until the next edit.
     */
    private void onKeepRatioChanged(CompoundButton view, boolean isChecked) {
        model.keepAspectRatio = isChecked;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // A resize still in progress does not count as done, so dismissing during it also sends
        // onCancelled.
        if (!sizeDone && listener != null) {
            listener.onCancelled();
        }
    }

    /**
     * Committing with state loss allowed avoids a throw when showing after the host saved its
     * state. Any exception is logged, and the dialog is then not shown.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public interface ResizeListener {
        void onResized();
        void onCancelled();
    }

    /**
     * No-op base class, so the watchers above only need to override afterTextChanged.
     */
    private static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) { }
    }

    /**
     * Inner class: besides its own fields, it uses the enclosing dialog's model, listener,
     * sizeDone and progressDialog directly.
     */
    class ResizeThread extends Thread {
        final ResizeDialog dialog;
        final int width;
        final int height;
        final AlertDialog alertDialog;

        ResizeThread(ResizeDialog dialog, int width, int height, AlertDialog alert) {
            this.dialog = dialog;
            this.width = width;
            this.height = height;
            this.alertDialog = alert;
        }

        /**
         * Runs on the main thread through postDelayed. It notifies the listener before closing the
         * progress and main dialogs, and the onDismiss that follows sees sizeDone as true.
         */
        private void finishResize(AlertDialog alertDialog) {
            if (listener != null) {
                listener.onResized();
            }
            progressDialog.dismiss();
            alertDialog.dismiss();
        }

        @Override
        public void run() {
            // model.resize runs on this worker thread. sizeDone is set before the callback is
            // posted. On failure both dialogs are dismissed here, and since sizeDone is still
            // false, onDismiss sends onCancelled.
            if (model.resize(width, height)) {
                sizeDone = true;

                // Posting through widthField's handler moves the completion onto the main thread,
                // 100 ms later.
                widthField.postDelayed(() -> finishResize(alertDialog), 100L);
            } else {
                progressDialog.dismiss();
                alertDialog.dismiss();
            }
        }
    }
}
