/*
 * Builds an export options dialog inside a DialogFragment. The Builder packs titles, formats, size
 * and duration choices, file name and path into the fragment arguments. onCreateDialog inflates a
 * container and appends one row for each supplied option in a fixed order. User actions on the
 * rows are forwarded to an ExportListener, and the host reads the choices back through the getters
 * or updates rows through the setters while the dialog is open. The current path, name, rewrite
 * flag and indexes are written to the saved-state bundle so a recreated dialog shows them again.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.adapter.FormatAdapter;
import com.google.android.gms.common.util.ArrayUtils;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.Format;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.videoeffects.data.db.YeGD.KdanPdtTM;
import logging.Logger2;

public class ExportDialog extends DialogFragment {
    /**
     * Tag under which show adds the fragment to the support fragment manager.
     */
    public static final String TAG = "e5";
    /**
     * Keys prefixed ARG_ hold the Builder's arguments, and the unprefixed keys below hold values
     * written by onSaveInstanceState; ARG_DURATION_INDEX is used for both.
     */
    private static final String ARG_FILE_NAME = "ARG_FILE_NAME";
    private static final String ARG_FILE_PATH = "ARG_FILE_PATH";
    private static final String ARG_FORMAT_INDEX = "ARG_FORMAT_INDEX";
    private static final String ARG_FORMAT_ITEMS = "ARG_FORMAT_ITEMS";
    private static final String ARG_NEGATIVE_BTN_TITLE = "ARG_NEGATIVE_BTN_TITLE";
    private static final String ARG_POSITIVE_BTN_TITLE = "ARG_POSITIVE_BTN_TITLE";
    private static final String ARG_REWRITE_CHECK_TITLE = "ARG_REWRITE_CHECK_TITLE";
    private static final String ARG_SIZE_TITLE = "ARG_SIZE_TITLE";
    private static final String ARG_SIZE_ITEMS = "ARG_SIZE_ITEMS";
    private static final String ARG_SIZE_INDEX = "ARG_SIZE_INDEX";
    private static final String ARG_DURATION_TITLE = "ARG_DURATION_TITLE";
    private static final String ARG_DURATION_LIST = "ARG_DURATION_LIST";
    private static final String ARG_DURATION_INDEX = "ARG_DURATION_INDEX";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String FILE_NAME = "FILE_NAME";
    private static final String FILE_PATH = "FILE_PATH";
    private static final String IS_REWRITE = "IS_REWRITE";
    private static final String FORMAT_INDEX = "FORMAT_INDEX";
    private static final String SIZE_INDEX = "SIZE_INDEX";
    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private LinearLayout container;
    private InputMethodManager inputMethodManager;

    /**
     * Format choices read from the arguments; null when withFormats was not called, in which case
     * no format list is built and getFormat returns null.
     */
    private Format[] formats;
    /**
     * Position in formats of the selected entry; taken from saved state, otherwise set by
     * addFormatList, and updated on each list click.
     */
    private int formatIndex;
    private View nameRow;
    private View pathRow;
    private View rewriteRow;
    private View sizeRow;
    private View durationRow;
    private EditText nameInput;
    private EditText pathInput;
    /**
     * Raw path as last set; the path row shows it after conversion by FileIOTools.getRealPath when
     * it is set through setFilePath.
     */
    private String filePath;
    /**
     * Restored rewrite flag; it is only read while the rewrite row is being built.
     */
    private boolean rewrite;
    private ExportListener listener;

    private View dirRow;
    private EditText dirInput;
    /**
     * Current spinner positions; when a row is not built they keep their initial value of 0.
     */
    private int sizeIndex;
    private int durationIndex;
    private CheckBox rewriteCheck;

    /**
     * Callbacks for user actions, each invoked from the matching private handler; onShow is called
     * while the dialog is still being created, before it appears on screen.
     */
    public interface ExportListener {
        void onDirClick();

        void onPathIconClick();

        void onNegativeClick();

        void onNameClick();

        void onNameIconClick();

        void onSizeSelected(int index);

        void onFormatSelected(Format format);

        void onPositiveClick();

        void onShow();

        void onDurationSelected(int duration);

        void onPathClick();

        void onRewriteChanged(boolean checked);
    }

    /**
     * Title arguments are string resource ids; a title that is never set reads back as 0, and
     * onCreateDialog then leaves out that title, row or button.
     */
    public static class Builder {
        private final Bundle args;

        public Builder() {
            args = new Bundle();
        }

        public ExportDialog build() {
            ExportDialog dialog = new ExportDialog();
            dialog.setArguments(args);
            return dialog;
        }

        public Builder withTitle(int title) {
            args.putInt(ARG_TITLE, title);
            return this;
        }

        public Builder withNegativeTitle(int title) {
            args.putInt(ARG_NEGATIVE_BTN_TITLE, title);
            return this;
        }

        public Builder withPositiveTitle(int title) {
            args.putInt(ARG_POSITIVE_BTN_TITLE, title);
            return this;
        }

        public Builder withRewriteTitle(int title) {
            args.putInt(ARG_REWRITE_CHECK_TITLE, title);
            return this;
        }

        public Builder withFilePath(String path) {
            args.putString(ARG_FILE_PATH, path);
            return this;
        }

        public Builder withFileName(String name) {
            args.putString(ARG_FILE_NAME, name);
            return this;
        }

        /**
         * An index that is not below items.length is replaced by 0 when the list is built, and a
         * single item makes the list ignore touches.
         */
        public Builder withFormats(Format[] items, int index) {
            args.putInt(ARG_FORMAT_INDEX, index);
            args.putSerializable(ARG_FORMAT_ITEMS, items);
            return this;
        }

        public Builder withSize(int title, String[] items, int index) {
            args.putInt(ARG_SIZE_TITLE, title);
            args.putInt(ARG_SIZE_INDEX, index);
            args.putStringArray(ARG_SIZE_ITEMS, items);
            return this;
        }

        /**
         * Each value is shown through the sec_template string; the listener later receives the
         * chosen value itself, not its position.
         */
        public Builder withDuration(int title, int[] items, int index) {
            args.putInt(ARG_DURATION_TITLE, title);
            args.putInt(ARG_DURATION_INDEX, index);
            args.putIntArray(ARG_DURATION_LIST, items);
            return this;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = requireContext();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        builder = new AlertDialog.Builder(context);

        View root = View.inflate(context, R.layout.dialog_main, null);
        container = root.findViewById(R.id.container);
        builder.setView(root);

        String fileName;
        // -1 means nothing was restored, telling the add methods to read the starting index from
        // the arguments instead.
        int formatIndex = -1;
        int sizeIndex = -1;
        int durationIndex = -1;
        // On recreation the saved values take precedence over the original arguments; formats are
        // always read from the arguments because they are not saved.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString(FILE_PATH);
            fileName = savedInstanceState.getString(KdanPdtTM.pGftc);
            rewrite = savedInstanceState.getBoolean(IS_REWRITE);
            formatIndex = savedInstanceState.getInt(FORMAT_INDEX);
            this.formatIndex = formatIndex;
            sizeIndex = savedInstanceState.getInt(SIZE_INDEX);
            durationIndex = savedInstanceState.getInt(ARG_DURATION_INDEX);
            this.durationIndex = durationIndex;
        } else {
            filePath = requireArguments().getString(ARG_FILE_PATH);
            fileName = requireArguments().getString(ARG_FILE_NAME);
        }

        formats = (Format[]) requireArguments().getSerializable(ARG_FORMAT_ITEMS);

        // Rows are appended to container in call order, which is their on-screen order;
        // addRewriteRow must run after addFormatList, which sets formatIndex, and after addNameRow
        // and addPathRow, because it may hide those rows and fill them from the session.
        addTitle();
        addFormatList(formatIndex);

        addSaveStateRow(AppCore.getPreferences().getBooleanWithDefault("SAVE_PROJECT_STATE", true));
        // The folder row is offered only after the first run and only when a root directory URI
        // has been stored.
        if (!isFirstRun() && !AppCore.getPreferences().getStringWithDefault("PROJECTS_ROOT_DIR_URI", "").isEmpty()) {
            String dir = AppCore.getPreferences().getStringWithDefault("PROJECTS_ROOT_DIR_URI", "");
            String realDir = FileIOTools.getRealPath(dir);
            addDirRow(realDir);
        }

        addSizeRow(sizeIndex);
        addDurationRow(durationIndex);
        addNameRow(fileName);
        addPathRow(filePath);
        addRewriteRow();

        // Buttons are registered on the builder, so they have to be added before create is called.
        addPositiveButton();
        addNegativeButton();

        dialog = builder.create();
        // listener.onShow runs synchronously here, so setListener must be called before the
        // fragment creates its dialog; the window refit waits for the real show event.
        dialog.setOnShowListener(this::onDialogShown);
        listener.onShow();

        return dialog;
    }

    private void addTitle() {
        int title = requireArguments().getInt(ARG_TITLE);
        // A missing title argument leaves the AlertDialog without a custom title.
        if (title == 0) {
            return;
        }

        TextView titleView = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        titleView.setText(title);
        titleView.setTextColor(ResourceUtils.resolveThemeAttr(context, R.attr.colorWhite));
        builder.setCustomTitle(titleView);
    }

    private void addFormatList(int index) {
        if (formats == null) {
            return;
        }

        // -1 means no restored index, so the Builder's index is used.
        if (index == -1) {
            index = requireArguments().getInt(ARG_FORMAT_INDEX);
        }
        formatIndex = index;
        // An index past the end falls back to the first format; for example index 4 with 3 formats
        // selects index 0.
        if (index >= formats.length) {
            formatIndex = 0;
        }

        // The list gets a fixed height of one dimension per item rather than scrolling; 3 formats
        // with a 40 px dimension give 120 px.
        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.small_btn_title_font_size);
        int height = formats.length * itemHeight;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, height);
        FormatAdapter adapter = new FormatAdapter(context, formats);

        ListView listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setSelector(R.drawable.exif_item_selector);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, v, position, id) -> onFormatSelected(adapter, parent, v, position, id));

        // The adapter highlight and the ListView checked state are set together so both show the
        // same entry from the start.
        adapter.select(formatIndex);
        listView.setItemChecked(formatIndex, true);
        listView.setEnabled(formats.length > 1);
        container.addView(listView, params);
    }

    /**
     * Reads and edits the SAVE_PROJECT_STATE preference directly; a toggle is stored immediately
     * rather than on the positive button.
     */
    private void addSaveStateRow(boolean value) {
        View root = View.inflate(context, R.layout.drop_item_with_checkbox, null);

        TextView title = root.findViewById(R.id.title);
        title.setText(R.string.save_project_state);

        CheckBox checkBox = root.findViewById(R.id.check_box);
        checkBox.setChecked(value);
        checkBox.setOnCheckedChangeListener(this::onSaveStateChecked);

        container.addView(root);
    }

    private void addDirRow(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            return;
        }

        dirRow = View.inflate(context, R.layout.slider_without_text_field, null);

        TextView title = dirRow.findViewById(R.id.title);
        title.setText(getString(R.string.save_folder));

        dirInput = dirRow.findViewById(R.id.text_view);
        // Saving is disabled so Android does not put stale view text over the value set here; the
        // field is not editable, and taps on it or the arrow go to onDirClick.
        dirInput.setSaveEnabled(false);
        dirInput.setEnabled(false);
        dirInput.setText(dirName);
        dirInput.setBackgroundResource(0);
        dirInput.setOnClickListener(this::onDirEditClick);

        ImageView arrowIcon = dirRow.findViewById(R.id.arrow_icon);
        arrowIcon.setOnClickListener(this::onDirIconClick);

        container.addView(dirRow);
        // The folder row follows the save-state setting: hidden while saving the project state is
        // off, and onSaveStateChecked toggles it later.
        int visibility = AppCore.getPreferences().getBooleanWithDefault("SAVE_PROJECT_STATE", true) ? View.VISIBLE : View.GONE;
        dirRow.setVisibility(visibility);
    }

    private void addSizeRow(int index) {
        int sizeTitle = requireArguments().getInt(ARG_SIZE_TITLE);
        // The row needs both a title and an item array; without either, sizeRow stays null and
        // setSizeVisible does nothing.
        if (sizeTitle == 0) {
            return;
        }
        String[] sizeItems = requireArguments().getStringArray(ARG_SIZE_ITEMS);
        if (sizeItems == null) {
            return;
        }

        sizeIndex = index == -1 ? requireArguments().getInt(ARG_SIZE_INDEX) : index;
        sizeRow = View.inflate(context, R.layout.export_spinner_row, null);

        TextView title = sizeRow.findViewById(R.id.title);
        title.setText(sizeTitle);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_spinner, sizeItems);
        Spinner spinner = sizeRow.findViewById(R.id.export_row_spinner);
        spinner.setAdapter(adapter);
        spinner.setSelection(sizeIndex);
        // The selection listener is attached only after the first layout, so the initial selection is not reported
        spinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A zero width means the spinner has not been measured yet, so the observer stays
                // registered; on the first pass with a width it removes itself, making the setup
                // run once.
                if (spinner.getWidth() == 0) {
                    return;
                }

                spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The field keeps the position so getSizeIndex and onSaveInstanceState see
                        // the user's choice.
                        sizeIndex = position;
                        listener.onSizeSelected(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        container.addView(sizeRow);
    }

    private void addDurationRow(int index) {
        int durationTitle = requireArguments().getInt(ARG_DURATION_TITLE);
        if (durationTitle == 0) {
            return;
        }
        Integer[] durations = ArrayUtils.toWrapperArray(requireArguments().getIntArray(ARG_DURATION_LIST));
        if (durations == null) {
            return;
        }

        durationIndex = index == -1 ? requireArguments().getInt(ARG_DURATION_INDEX) : index;
        durationRow = View.inflate(context, R.layout.export_spinner_row, null);

        TextView title = durationRow.findViewById(R.id.title);
        title.setText(durationTitle);

        // Labels are built from sec_template, while the adapter also keeps the raw values to
        // decide bold styling.
        String[] items = new String[durations.length];
        for (int i = 0; i < durations.length; i++) {
            items[i] = getString(R.string.sec_template, durations[i]);
        }
        DurationAdapter adapter = new DurationAdapter(context, R.layout.item_spinner, items, durations);
        Spinner spinner = durationRow.findViewById(R.id.export_row_spinner);
        spinner.setAdapter(adapter);
        // Unlike the size row, the listener is attached before setSelection, so the starting
        // selection can also reach onDurationSelected.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                durationIndex = position;
                listener.onDurationSelected(durations[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setSelection(durationIndex);

        container.addView(durationRow);
    }

    /**
     * Spinner adapter that changes only the drop-down entries; the closed spinner uses the plain
     * item view.
     */
    private static class DurationAdapter extends ArrayAdapter<String> {
        private final Integer[] durations;

        public DurationAdapter(Context context, int resource, String[] objects, Integer[] durations) {
            super(context, resource, objects);
            this.durations = durations;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            // Multiples of the first duration are shown in bold
            boolean useBoldStyle = durations[position] % durations[0] == 0;
            view.setTypeface(null, useBoldStyle ? Typeface.BOLD : Typeface.NORMAL);
            return view;
        }
    }

    private void addNameRow(String fileName) {
        // A null name leaves the row out; an empty string still builds it.
        if (fileName == null) {
            return;
        }

        nameRow = View.inflate(context, R.layout.slider_without_text_field, null);
        TextView title = nameRow.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.name));

        nameInput = nameRow.findViewById(R.id.text_view);
        // As in the folder row, view state saving is off and the field starts disabled, so focus
        // shows the keyboard only once something enables the field.
        nameInput.setSaveEnabled(false);
        nameInput.setEnabled(false);
        nameInput.setText(fileName);
        nameInput.setBackgroundResource(0);
        // The Done action closes the keyboard.
        nameInput.setOnEditorActionListener(this::onNameEditorAction);

        InputFilter[] filters = new InputFilter[1];
        // Every insertion into the name passes through filterName.
        filters[0] = this::filterName;
        nameInput.setFilters(filters);

        nameInput.setOnClickListener(this::onNameClick);
        nameInput.setOnFocusChangeListener(this::onNameFocusChange);

        ImageView arrowIcon = nameRow.findViewById(R.id.arrow_icon);
        arrowIcon.setOnClickListener(this::onNameIconClick);

        container.addView(nameRow);
    }

    private void addPathRow(String filePath) {
        if (filePath == null) {
            return;
        }

        pathRow = View.inflate(context, R.layout.slider_without_text_field, null);
        TextView title = pathRow.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.path));

        pathInput = pathRow.findViewById(R.id.text_view);
        pathInput.setSaveEnabled(false);
        pathInput.setEnabled(false);
        pathInput.setText(filePath);
        pathInput.setBackgroundResource(0);
        pathInput.setOnClickListener(this::onPathClick);

        ImageView arrowIcon = pathRow.findViewById(R.id.arrow_icon);
        arrowIcon.setOnClickListener(this::onPathIconClick);

        container.addView(pathRow);
    }

    private void addRewriteRow() {
        int rewriteCheckTitle = requireArguments().getInt(ARG_REWRITE_CHECK_TITLE);
        if (rewriteCheckTitle == 0) {
            return;
        }

        rewriteRow = View.inflate(context, R.layout.drop_item_with_checkbox, null);

        TextView title = rewriteRow.findViewById(R.id.title);
        title.setText(rewriteCheckTitle);

        rewriteCheck = rewriteRow.findViewById(R.id.check_box);
        rewriteCheck.setChecked(rewrite);
        rewriteCheck.setOnCheckedChangeListener(this::onRewriteChecked);
        container.addView(rewriteRow);

        // With rewrite restored as on, the name and path rows are hidden and filled from the
        // current session's file name and directory.
        if (rewrite) {
            setNameAndPathVisible(false, false);
            setName(PSApplication.getSession().getFileName());
            setFilePath(PSApplication.getSession().getDirectory());
        }

        // The rewrite row is shown only when the session format equals the selected format's text,
        // ignoring case; without formats the comparison uses "JPG", so a session format "jpg" and
        // selection "JPG" both make it visible.
        Format[] formats = (Format[]) requireArguments().getSerializable(ARG_FORMAT_ITEMS);
        String format = formats != null ? formats[formatIndex].getText() : "JPG";
        setRewriteVisible(PSApplication.getSession().getFormat().equalsIgnoreCase(format));
    }

    private void addPositiveButton() {
        int title = requireArguments().getInt(ARG_POSITIVE_BTN_TITLE);
        // A missing title means the dialog has no positive button.
        if (title == 0) {
            return;
        }
        builder.setPositiveButton(title, this::onPositiveClick);
    }

    private void addNegativeButton() {
        int title = requireArguments().getInt(ARG_NEGATIVE_BTN_TITLE);
        if (title == 0) {
            return;
        }
        builder.setNegativeButton(title, this::onNegativeClick);
    }

    // Fits the dialog window height to the measured content after the next layout pass
    private void resizeWindow() {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so each call handles exactly one layout pass.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                boolean isRewriteVisible = rewriteRow != null && rewriteRow.getVisibility() == View.VISIBLE;
                int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_normal);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_normal);

                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // margin_normal is read for both padding and margin; 400 px of content with a 16
                // px margin gives 432 px, or 448 px while the rewrite row is visible.
                params.height = container.getMeasuredHeight() + padding + margin + (isRewriteVisible ? margin : 0);
                dialog.getWindow().setAttributes(params);
            }
        });
        // Requesting layout makes a pass happen, so the listener above fires.
        container.requestLayout();
    }

    private boolean isFirstRun() {
        // Defaults to true when the SAVE_FIRST_RUN preference has never been stored.
        return AppCore.getPreferences().getBooleanWithDefault("SAVE_FIRST_RUN", true);
    }

    private boolean onNameEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is consumed; other actions continue to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            return true;
        }
        return false;
    }

    // Allows only letters, digits and '_' in the name; a line break closes the keyboard
    private CharSequence filterName(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A typed line break closes the keyboard and rewrites the field without line breaks, with
        // the caret at the end.
        if (source.equals("\n")) {
            hideKeyboard();
            String text = nameInput.getText().toString().replace("\n", "");
            nameInput.setText(text);
            nameInput.setSelection(text.length());
            return null;
        }

        // Under the InputFilter contract, null keeps the insertion and "" drops it; one bad
        // character rejects the whole insertion, so pasting "ab-c" inserts nothing while "ab_c" is
        // accepted.
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '_') {
                return "";
            }
        }
        return null;
    }

    public void setName(String name) {
        if (nameInput != null) {
            nameInput.setText(name);
        }
    }

    public void setFilePath(String filePath) {
        // The raw value is stored and returned by getFilePath, while the row shows the converted
        // form.
        this.filePath = filePath;
        if (pathInput != null) {
            pathInput.setText(FileIOTools.getRealPath(filePath));
        }
    }

    /**
     * Either row may not exist, and a missing row is skipped.
     */
    public void setNameAndPathVisible(boolean isNameVisible, boolean isPathVisible) {
        if (pathRow != null) {
            pathRow.setVisibility(isPathVisible ? View.VISIBLE : View.GONE);
        }
        if (nameRow != null) {
            nameRow.setVisibility(isNameVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRewriteVisible(boolean isVisible) {
        if (rewriteRow == null) {
            return;
        }
        rewriteRow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        listener.onPositiveClick();
    }

    private void onNameClick(View v) {
        listener.onNameClick();
    }

    private void onNameFocusChange(View v, boolean hasFocus) {
        // The keyboard is forced only for an enabled field, and the caret moves to the end of the
        // name.
        if (hasFocus && v.isEnabled()) {
            inputMethodManager.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
            nameInput.setSelection(nameInput.length());
        } else {
            hideKeyboard();
        }
    }

    private void onNameIconClick(View v) {
        listener.onNameIconClick();
    }

    private void onDirIconClick(View v) {
        listener.onDirClick();
    }

    private void onDirEditClick(View v) {
        listener.onDirClick();
    }

    private void onPathClick(View v) {
        listener.onPathClick();
    }

    private void onPathIconClick(View v) {
        listener.onPathIconClick();
    }

    private void onFormatSelected(FormatAdapter adapter, AdapterView parent, View v, int position, long id) {
        // The index is updated before the callback, so getSelectedFormat called from
        // onFormatSelected already returns the new format.
        formatIndex = position;
        listener.onFormatSelected(formats[position]);
        adapter.select(position);
        // The window is refitted only when the application turns on dialog resizing.
        if (PSApplication.getInstance().shouldResizeDialogs()) {
            resizeWindow();
        }
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        listener.onNegativeClick();
    }

    private void onRewriteChecked(CompoundButton buttonView, boolean isChecked) {
        // The checkbox state itself is read later through isRewriteChecked or saved state; here it
        // is only reported.
        listener.onRewriteChanged(isChecked);
        if (PSApplication.getInstance().shouldResizeDialogs()) {
            resizeWindow();
        }
    }

    private void onDialogShown(DialogInterface dialog) {
        if (PSApplication.getInstance().shouldResizeDialogs()) {
            resizeWindow();
        }
    }

    /**
     * Stores the preference at once and shows or hides the folder row; no listener callback is
     * made.
     */
    private void onSaveStateChecked(CompoundButton buttonView, boolean isChecked) {
        AppCore.getPreferences().putBoolean("SAVE_PROJECT_STATE", isChecked);
        if (dirRow != null) {
            dirRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must be called before the fragment creates its dialog, because onCreateDialog calls onShow
     * without a null check.
     */
    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    public void setSizeVisible(boolean isVisible) {
        if (sizeRow != null) {
            sizeRow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDurationVisible(boolean isVisible) {
        if (durationRow != null) {
            durationRow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * commitAllowingStateLoss lets the add proceed even after the activity has saved its state;
     * any exception, including a ClassCastException for an activity that is not an
     * AppCompatActivity, is logged and the dialog is not shown.
     */
    public void show(Activity activity) {
        try {
            ((AppCompatActivity) activity).getSupportFragmentManager()
                    .beginTransaction()
                    .add(this, TAG)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Does nothing when the folder row was not built; the text is shown in converted form.
     */
    public void setDirName(String dirName) {
        if (dirInput != null) {
            dirInput.setText(FileIOTools.getRealPath(dirName));
        }
    }

    public String getFileName() {
        // Reads the original argument, so edits made in the name row are not reflected here.
        String fileName = requireArguments().getString(ARG_FILE_NAME);
        if (TextUtils.isEmpty(fileName)) {
            // The result is based on the argument, not the edited text. A null or empty name gives
            // "telmelix_" followed by the current epoch milliseconds.
            return "telmelix_" + System.currentTimeMillis();
        }
        return fileName;
    }

    public String getNameText() {
        // Returns the edited text, or null when no name row exists.
        return nameInput != null ? nameInput.getText().toString() : null;
    }

    public EditText getNameInput() {
        return nameInput;
    }

    public String getFilePath() {
        return filePath;
    }

    public EditText getPathInput() {
        return pathInput;
    }

    public Format getSelectedFormat() {
        return getFormat(formatIndex);
    }

    /**
     * Returns null without formats; otherwise the index must be within the array.
     */
    public Format getFormat(int index) {
        return formats != null ? formats[index] : null;
    }

    public boolean isRewriteChecked() {
        // Reports false when no rewrite row was built.
        if (getRewriteCheck() != null) {
            return getRewriteCheck().isChecked();
        }
        return false;
    }

    public CheckBox getRewriteCheck() {
        return rewriteCheck;
    }

    /**
     * Last position chosen by the user, otherwise the starting index, or 0 when no size row
     * exists.
     */
    public int getSizeIndex() {
        return sizeIndex;
    }

    public void hideKeyboard() {
        // Does nothing when there is no name row.
        if (nameInput != null) {
            inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Values come from the live widgets where they exist; IS_REWRITE is written only when the
        // rewrite row exists, so a restore without it reads false.
        outState.putString(FILE_PATH, filePath);
        outState.putString(FILE_NAME, getNameText());

        if (rewriteCheck != null) {
            outState.putBoolean(IS_REWRITE, rewriteCheck.isChecked());
        }

        outState.putInt(FORMAT_INDEX, formatIndex);
        outState.putInt(SIZE_INDEX, sizeIndex);
        // Saved under ARG_DURATION_INDEX, the same key onCreateDialog reads back.
        outState.putInt(ARG_DURATION_INDEX, durationIndex);
    }
}
