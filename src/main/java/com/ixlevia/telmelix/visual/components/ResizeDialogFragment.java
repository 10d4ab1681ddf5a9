/*
 * Shows a dialog for picking a new width and height for the current photo, either typed into two
 * fields or chosen from preset divisors on a scroll bar, with a checkbox that keeps the sides in
 * the original proportion. onCreateDialog works out the original size, fills the fields from a
 * recorded type-7 operation if one exists or from that size otherwise, and attaches watchers that
 * keep the fields in step. On OK the keyboard is hidden and, 100 ms later, applyResize scales the
 * bitmap, records or rewrites the type-7 operation in the operations manager, and notifies the
 * hosting activity through ResizeListener. operationPosition decides which operation list is read
 * and where a new operation goes.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.UiConstants;

import java.util.Vector;

import listeners.CustomScrollBarListener;
import listeners.FragmentCallbackC;

/**
 * Serves as its own scroll bar listener, so moving the bar rewrites both size fields through
 * onProgressChanged.
 */
public class ResizeDialogFragment extends DialogFragment implements FragmentCallbackC, CustomScrollBarListener {
    public static final String TAG = ResizeDialogFragment.class.getSimpleName();

    /**
     * The hosting activity must implement this, because onCreateDialog casts getActivity() to it;
     * an activity without it fails with ClassCastException when the dialog is built.
     */
    public interface ResizeListener {
        void onResizeApplied();
    }

    /**
     * Original photo size, with the sides swapped when the current bitmap's orientation is
     * opposite to the original's; every proportion and preset calculation divides by these two
     * values.
     */
    private int originalWidth;
    private int originalHeight;

    private CustomScrollBar scrollBar;
    /**
     * -1 means the current step list is searched and a new resize is appended; any other value
     * searches the full history and is the index at which a new resize is inserted.
     */
    private int operationPosition;
    private ResizeListener listener;
    private AppCompatCheckBox proportionalCheckBox;
    private EditText widthEditText;
    private EditText heightEditText;
    /**
     * While true, typing in one field rewrites the other from the original aspect. It is set from
     * an existing operation's cookie, from the checkbox, and forced on by any scroll bar move.
     */
    private boolean proportional = true;

    /**
     * Stores the position that hasResizeOperation, onCreateDialog and applyResize read later.
     */
    public static ResizeDialogFragment newInstance(int position) {
        ResizeDialogFragment resizeDialogFragment = new ResizeDialogFragment();
        resizeDialogFragment.setOperationPosition(position);
        return resizeDialogFragment;
    }

    public void setOperationPosition(int operationPosition) {
        this.operationPosition = operationPosition;
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the activity has saved
     * its state does not throw; any exception from the transaction is logged to Crashlytics
     * instead of propagating.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws ClassCastException if the activity does not implement ResizeListener.
        listener = (ResizeListener) getActivity();

        scrollBar = new CustomScrollBar(getContext());
        scrollBar.setLabels(UiConstants.ratioLabels);
        scrollBar.setLabelsValues(UiConstants.ratioValues);
        int viewHeight = getResources().getDimensionPixelSize(R.dimen.menu_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);

        EditableImage photo = PSApplication.getEditableImage();
        // The original's size turned as the photo now stands: a photo turned a quarter from the
        // original's shape has its sides swapped. Cookies keep this order (see applyResize).
        Bitmap present = photo.getBitmap();
        // Example: an original of 4000x3000 with a current bitmap of 3000x4000 gives signums +1
        // and -1, so the sides swap to 3000x4000. A square current bitmap with a non-square
        // original gives 0 against ±1 and keeps the original order.
        if (Integer.signum(present.getWidth() - present.getHeight()) == -Integer.signum(photo.getOriginalWidth() - photo.getOriginalHeight())) {
            originalHeight = photo.getOriginalWidth();
            originalWidth = photo.getOriginalHeight();
        } else {
            originalWidth = photo.getOriginalWidth();
            originalHeight = photo.getOriginalHeight();
        }

        scrollBar.setLayoutParams(params);
        scrollBar.setOnProgressChangeListener(this);
        scrollBar.setCustomScrollBarListener(this);
        scrollBar.setOperation(7);
        scrollBar.setDrawProgress(false);
        scrollBar.setHintVisible(false);
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View alertLayout = inflater.inflate(R.layout.resize_acticity_alert, null);

        widthEditText = alertLayout.findViewById(R.id.editWidth);
        heightEditText = alertLayout.findViewById(R.id.editHeight);

        // Prefill from the selected list: each type-7 operation's cookie {width, height} is
        // written to the fields, so when several exist the last one's values remain.
        if(hasResizeOperation()) {
            Vector<Operation> operations;
            // A position of -1 selects the steps. Any other value selects the whole history, whose
            // indexes are positions.
            if (operationPosition == -1) {
                operations = AppCore.getOperationsManager().getOperations();
            } else {
                operations = AppCore.getOperationsManager().getAllOperations();
            }
            for (int i = 0; i < operations.size(); i++) {
                Operation operation = operations.elementAt(i);
                if(operation.getType() == 7) {
                    int[] cookie = (int[]) operation.getCookie();
                    widthEditText.setText(String.valueOf(cookie[0]));
                    heightEditText.setText(String.valueOf(cookie[1]));
                    scrollBar.resetToFull();
                    // Checked only if the stored height equals the stored width times the original
                    // aspect, rounded. Example: original 4000x3000 and cookie {800, 600} give
                    // round(800*0.75)=600, so the box starts checked; {800, 500} starts unchecked.
                    float aspect = (float) originalHeight / originalWidth;
                    proportional = Float.compare(Math.round(cookie[0]*aspect), cookie[1]) == 0;
                }
            }
        } else {
            // With no recorded resize, the fields start at the original size and the scroll bar at
            // its end position.
            widthEditText.setText(String.valueOf(originalWidth));
            heightEditText.setText(String.valueOf(originalHeight));
            scrollBar.setAtEnd();
        }

        TextWatcher textWatcherWidth = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String widthString= widthEditText.getText().toString();
                // Clearing the width in proportional mode sets the height to "0", which
                // applyResize treats as no resize.
                if (widthString.equals("")) {
                    if (proportional) {
                        heightEditText.setText("0");
                    }
                } else if (widthEditText.isFocused()) {
                    if(proportional) {
                        // Integer.valueOf throws NumberFormatException on text that is not a
                        // decimal int.
                        int width = Integer.valueOf(widthString);
                        float aspect = (float) originalHeight / originalWidth;
                        // Example: original 4000x3000 and a typed width of 1000 give a height of
                        // round(1000*0.75)=750.
                        heightEditText.setText(String.valueOf(Math.round(width * aspect)));
                        // The bar is reset only when the typed width and the computed height both
                        // differ from the original size divided by the bar's current point,
                        // meaning the preset no longer matches.
                        if(originalWidth / scrollBar.getPoint() != width && originalHeight / scrollBar.getPoint() != Integer.valueOf(heightEditText.getText().toString())) {
                            scrollBar.resetToFull();
                        }
                    } else {
                        // Any typing without proportion drops the preset selection.
                        scrollBar.resetToFull();
                    }
                }
            }
        };
        TextWatcher textWatcherHeight = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String heightString = heightEditText.getText().toString();
                if (heightString.equals("")) {
                    if (proportional) {
                        widthEditText.setText("0");
                    }
                } else if (heightEditText.isFocused()) {
                    if (!heightString.equals("")) {
                        if(proportional) {
                            int height = Integer.valueOf(heightString);
                            float aspect = (float) originalWidth / originalHeight;
                            widthEditText.setText(String.valueOf(Math.round(height * aspect)));
                            if (originalHeight / scrollBar.getPoint() != height && originalWidth / scrollBar.getPoint() != Integer.valueOf(widthEditText.getText().toString())) {
                                scrollBar.resetToFull();
                            }
                        } else {
                            scrollBar.resetToFull();
                        }
                    }
                }
            }
        };

        alert.setTitle(getResources().getString(R.string.resize));

        LinearLayout layout = alertLayout.findViewById(R.id.scroll_bar);
        layout.addView(scrollBar);
        
        // Five one-dp units, giving a 5dp margin on every side of the checkbox.
        int marginDp = getResources().getDimensionPixelSize(R.dimen.one_dp) * 5;
        LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        cbParams.gravity = Gravity.RIGHT;
        cbParams.setMargins(marginDp, marginDp, marginDp, marginDp);

        proportionalCheckBox = new AppCompatCheckBox(getActivity());
        proportionalCheckBox.setChecked(proportional);
        proportionalCheckBox.setText(R.string.proportional_scale);
        // Toggling only changes the flag; neither field is recomputed until the next edit or bar
        // move.
        proportionalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                proportional = isChecked;
            }
        });

        layout.addView(proportionalCheckBox, cbParams);
        alert.setView(alertLayout);

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The keyboard is hidden for whichever field has focus; dismiss is called
                        // at once while the resize runs 100 ms later on the field's handler and
                        // reads the field text as it stands then.
                        if (heightEditText.isFocused()) {
                            hideKeyboard(heightEditText);
                        } else if (widthEditText.isFocused()) {
                            hideKeyboard(widthEditText);
                        }
                        widthEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The activity is notified only when applyResize reports that it
                                // changed something.
                                if (applyResize()) {
                                    listener.onResizeApplied();
                                }
                            }
                        }, 100);
                        dialog.dismiss();
                    }
                });

        // Watchers are attached after the prefill, so the initial setText calls above do not
        // trigger them.
        widthEditText.addTextChangedListener(textWatcherWidth);
        heightEditText.addTextChangedListener(textWatcherHeight);
        // Moves the cursor to the end of the width text after 30 ms.
        widthEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                widthEditText.setSelection(widthEditText.length());
            }
        }, 30);

        return alert.create();
    }

    /**
     * Start and stop of tracking need no action; the new size is taken in onProgressChanged.
     */
    @Override
    public void onStartTracking(CustomScrollBar csb) {

    }

    @Override
    public void onStopTracking(CustomScrollBar csb) {

    }
    
    /**
     * Searches the same list onCreateDialog reads, the current steps for -1 or the full history
     * otherwise, and returns true at the first type-7 entry.
     */
    public boolean hasResizeOperation() {
        Vector<Operation> operations;
        if (operationPosition == -1) {
            operations = AppCore.getOperationsManager().getOperations();
        } else {
            operations = AppCore.getOperationsManager().getAllOperations();
        }
        for (int i = 0; i < operations.size(); i++) {
            Operation operation = operations.elementAt(i);
            if(operation.getType() == 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns true when the photo changed or an existing resize was rewritten. An empty or "0"
     * value in either field returns false and changes nothing.
     */
    private boolean applyResize() {
        EditableImage photo = PSApplication.getEditableImage();
        String widthText = widthEditText.getText().toString();
        String heightText = heightEditText.getText().toString();
        boolean result = false;

        if (!widthText.equals("") && !heightText.equals("") && !widthText.equals("0") && !heightText.equals("0")) {
            int width = Integer.valueOf(widthText);
            int height = Integer.valueOf(heightText);

            // Editing history: every type-7 operation in the full history gets the new cookie, and
            // its bitmap is rebuilt only when the aspect ratio changes. Example: {800,600} to
            // {400,300} keeps 1.333 and only the cookie changes; {800,600} to {800,800} rescales.
            if (hasResizeOperation() && operationPosition != -1) {
                result = false;
                Vector<Operation> operations = AppCore.getOperationsManager().getAllOperations();

                for (int i = 0; i < operations.size(); i++) {
                    Operation operation = operations.elementAt(i);
                    if(operation.getType() == 7) {
                        int[] cookie = (int[]) operation.getCookie();
                        int[] newCookie = new int[] {width, height};
                        operation.setCookie(newCookie);
                        
                        float originalAspectRatio = (float) cookie[0] / cookie[1];
                        float newAspectRatio = (float) width / height;

                        if (Float.compare(originalAspectRatio, newAspectRatio) != 0) {
                            // The bitmap loaded for step i is the source; it is recycled unless
                            // createScaledBitmap handed back the same object, which it does when
                            // the size already matches.
                            Bitmap source = AppCore.getOperationsManager().loadBitmap(i);
                            Bitmap scaledBmp = Bitmap.createScaledBitmap(source, width, height, true);

                            if (scaledBmp != source) {
                                source.recycle();
                            }

                            photo.setBitmap2(scaledBmp, null);
                            scaledBmp.recycle();
                        }

                        result = true;
                    }
                }
            } else if(width != originalWidth || height != originalHeight) {
                Bitmap bitmap;
                try {
                    bitmap = Bitmap.createScaledBitmap(photo.getBitmap(), width, height, true);
                } catch (OutOfMemoryError | Exception e) {
                    return false;
                }

                // The size as the photo stands when the resize is replayed after the earlier steps.
                int[] cookie = new int[] {width, height};

                Operation operation = new Operation(7, cookie);

                // -1 appends to the current steps; any other position inserts into the history at
                // that index.
                if (operationPosition == -1) {
                    AppCore.getOperationsManager().addOperation(operation, bitmap);
                } else {
                    AppCore.getOperationsManager().insert(operationPosition, operation, bitmap);
                }

                photo.setBitmap2(bitmap, null);

                // The scaled bitmap is recycled only when the photo now holds a different bitmap
                // object, so a bitmap the photo kept directly stays usable.
                if (photo.getBitmap() != bitmap) {
                    bitmap.recycle();
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * A bar move divides the original size by the chosen point and forces proportional mode; for
     * example a point of 2 on 4000x3000 gives 2000 and 1500. The setText calls fire the field
     * watchers, which act fully only on a focused field.
     */
    @Override
    public void onProgressChanged(CustomScrollBar csb) {
        float point = csb.getPoint();
        widthEditText.setText(String.valueOf(Math.round(originalWidth / point)));
        heightEditText.setText(String.valueOf(Math.round(originalHeight / point)));
        proportional = true;
        proportionalCheckBox.setChecked(true);
    }
}
